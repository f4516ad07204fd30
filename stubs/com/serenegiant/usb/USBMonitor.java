// Stand-in for the USB camera library's USBMonitor (not on any registry here; it drives a real
// device). It works through Android's UsbManager as on a phone: the devices attached there are
// the ones reported, permission is asked and granted through UsbManager, a granted device is
// connected.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class USBMonitor {
    static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);
        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);
        void onDettach(UsbDevice device);
        void onCancel(UsbDevice device);
    }

    /** An opened device. */
    public static class UsbControlBlock {
        final UsbDevice device;
        final UsbDeviceConnection connection;

        UsbControlBlock(UsbDevice device0, UsbDeviceConnection connection0) {
            device = device0;
            connection = connection0;
        }

        public String getDeviceName() { return device.getDeviceName(); }
    }

    final Context context;
    final UsbManager manager;
    final OnDeviceConnectListener listener;
    final HashMap<String, UsbControlBlock> blocks = new HashMap<>();
    boolean registered = false;

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) return;
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) || manager.hasPermission(device))
                    connect(device);
                else listener.onCancel(device);
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                listener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbControlBlock block = blocks.remove(device.getDeviceName());
                if (block != null) {
                    listener.onDisconnect(device, block);
                    if (block.connection != null) block.connection.close();
                }
                listener.onDettach(device);
            }
        }
    };

    public USBMonitor(Context context0, OnDeviceConnectListener listener0, MyMonitor monitor) {
        context = context0.getApplicationContext();
        manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        listener = listener0;
    }

    public void register() {
        if (registered) return;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(receiver, filter);
        registered = true;
        // the devices already attached are reported after register() returns, as the library does
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registered) for (UsbDevice d : getDeviceList()) listener.onAttach(d);
        });
    }

    public void unregister() {
        if (!registered) return;
        registered = false;
        context.unregisterReceiver(receiver);
    }

    public void destroy() {
        unregister();
        for (UsbControlBlock b : blocks.values()) if (b.connection != null) b.connection.close();
        blocks.clear();
    }

    public int getDeviceCount() { return getDeviceList().size(); }

    public List<UsbDevice> getDeviceList() {
        return manager == null ? new ArrayList<>() : new ArrayList<>(manager.getDeviceList().values());
    }

    public void requestPermission(UsbDevice device) {
        if (manager.hasPermission(device)) {
            connect(device);
            return;
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
    }

    void connect(UsbDevice device) {
        // The library keeps the control block it already holds for a device and reports it with
        // createNew false, but this stub opens the device again and puts a new block in its place.
        boolean createNew = !blocks.containsKey(device.getDeviceName());
        UsbControlBlock block = new UsbControlBlock(device, manager.openDevice(device));
        blocks.put(device.getDeviceName(), block);
        listener.onConnect(device, block, createNew);
    }
}
