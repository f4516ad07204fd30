/*
 * Watches USB attach, connect and disconnect events through a USBMonitor and keeps at most one
 * opened UVCCamera, reporting changes to BigUSBClass through Postmes. Creating it makes it the
 * static me and registers the monitor. getDeviceList requests permission for each attached device
 * with subclass 2, provided the CAMERA permission is held on API 28 and up. When the monitor
 * reports a connect, onConnect opens a UVCCamera and posts mes_USB_DEVICE_CONNECTED with par 1,
 * and onDisconnect closes it and posts the same code with par -1. The monitor and camera list are
 * touched under m_Sync, and on_Destroy unregisters and destroys the monitor, clears the lists and
 * resets me.
 */
package com.serenegiant.usb;

import android.Manifest;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import net.zenlalix.encoder.Logs;

import za.za.core.AA;
import za.za.core.MUR;
import za.za.usb.BigUSBClass;

public class MyMonitor
{
    /**
     * Set by the constructor and cleared by on_Destroy; getDeviceList and on_Destroy check it to
     * tell whether the monitor is still live.
     */
    public static MyMonitor me;

    /**
     * Holds at most one opened camera, because AddItem_to_usb_cam_List clears it before each add;
     * entries are matched by device name.
     */
    ArrayList<UVCCamera> usb_cam_List = new ArrayList<>();
    /**
     * Gets one device per camera added; only Init_usb_cam_List empties it, not the removal of a
     * single camera.
     */
    ArrayList<UsbDevice> usb_dev_List = new ArrayList<>();
    //------------------------------------------------------------------------

    private final Object m_Sync = new Object();
    Context context = null;
    /**
     * Created and registered in On_create_USBMonitor; on_Destroy unregisters it, destroys it and
     * sets it to null.
     */
    public USBMonitor m_USBMonitor = null;

    public MyMonitor(Context frm)
    {
        me=this;

        context = frm;

        // The listener field is already set here because field initializers run before the
        // constructor body, and me and context are assigned first since registration uses them.
        On_create_USBMonitor();
        start_prepare = 0; Logs.save(0);
    }

    /**
     * Static flag that is 1 while the monitor is being built and after each posted message, and 0
     * once the constructor finishes.
     */
    public static int start_prepare;
    //------------------------------------------------------------------------
    public void postMessage(int code_message,int par,String path, Object obj)
    {
        start_prepare = 1;
        Logs.save(1);
        // Hands the code, par, path and obj to BigUSBClass.Postmes, with the three middle integer
        // arguments fixed at 0.
        BigUSBClass.Postmes(code_message, par, 0, 0, 0, path, obj);
    }

    //------------------------------------------------------------------------
    private void On_create_USBMonitor()
    {
        start_prepare = 1; Logs.save(1);

        // A failure to build or register the monitor is caught, leaving m_USBMonitor null or
        // unregistered; the camera lists are still reset below.
        try
        {
            synchronized (m_Sync)
            {
                m_USBMonitor = new USBMonitor(context, mOnDeviceConnectListener, this);
                m_USBMonitor.register();
            }
        }
        catch (Exception ex){
        }
        Logs.save(-start_prepare);

        Init_usb_cam_List();
    }

    //------------------------------------------------------------------------
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener()
    {
        // called when device attached
        @Override
        public void onAttach(final UsbDevice device)
        {
            Logs.save(3);
            // Each attach starts a full rescan, so permission can be requested again for cameras
            // that are already known.
            getDeviceList();
            Logs.save(-3);
        }

        // called when device opened, after permission was requested in getDeviceList()
        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew)
        {
            if(device == null)
                return;

            boolean isCamera;

            Logs.save(1);
            // Non-camera devices reach this callback too, but nothing below runs for them.
            isCamera = it_cam_device(device);
            Logs.save(-1);
            //-------------------------------------------------

            try {
                synchronized (m_Sync)
                {
                    if(isCamera)
                    {
                        // A camera already listed under the same device name is closed and removed
                        // before a new one is opened, so a repeated connect doesn't leave two
                        // handles.
                        if( GetIndexOf_usb_cam_List(ctrlBlock) != null)
                            DeleteItem_from_usb_cam_List(null, ctrlBlock);

                        int item_index; String deviceName;
                        final UVCCamera n_uvcCamera = new UVCCamera();

                        n_uvcCamera.open(ctrlBlock);

                        Logs.save(3);
                        AddItem_to_usb_cam_List(n_uvcCamera, device);

                        // The list is cleared before each add, so item_index is always 1 here.
                        item_index= usb_cam_List.size();
                        deviceName = ctrlBlock.getDeviceName();
                        Logs.save(-2);
                        postMessage(BigUSBClass.mes_USB_DEVICE_CONNECTED, item_index, deviceName, n_uvcCamera);
                    }
                }
            }
            catch (Exception ex){
            }
        }

        // called when USB device is disconnected
        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock)
        {
            if(device == null)
                return;

            Logs.save(1);
            boolean isCamera = it_cam_device(device);

            //------------------------------------------------
            synchronized (m_Sync)
            {
                if(isCamera)
                {
                    try {
                        Logs.save(-1);

                        // Only a camera found in usb_cam_List by device name leads to a message;
                        // any other disconnect is ignored.
                        final UVCCamera n_uvcCamera = GetIndexOf_usb_cam_List(ctrlBlock);
                        if(n_uvcCamera != null)
                        {
                            // par is -1 here and 1 on connect, under the same message code.
                            int item_index =-1;
                            String deviceName = ctrlBlock.getDeviceName();

                            // The camera is closed and destroyed before it is posted, so the
                            // receiver gets an object that is already shut down.
                            DeleteItem_from_usb_cam_List(n_uvcCamera, ctrlBlock);

                            Logs.save(1);
                            // Closes any camera still listed and empties both lists.
                            Destroy_usb_cam_List();
                            Logs.save(-1);

                            //------------------------
                            AA.yes_USB_DEVICE_CONNECTED = false;
                            //------------------------

                            postMessage(BigUSBClass.mes_USB_DEVICE_CONNECTED, item_index, deviceName, n_uvcCamera);
                        }
                    }
                    catch (Exception ex){
                    }
                }
            }

        }

        @Override
        public void onDettach(UsbDevice device) {
            // Detach and cancel events leave the lists alone; cameras are cleaned up in
            // onDisconnect.
            Logs.save(0);
        }

        @Override
        public void onCancel(UsbDevice device) {
            Logs.save(0);
        }

    };

    //----------------------------------------------
    private boolean it_cam_device(final UsbDevice device)
    {
        // A null device counts as a camera; otherwise only USB device subclass 2 does.
        Logs.save(2);
        boolean isCamera = false;

        //--------------------
        if(device == null)
            return true;

        // device subclass:
        int devSubClass = 0;
        devSubClass = device.getDeviceSubclass();
        Logs.save(-1);

        isCamera = (devSubClass == 2);
        Logs.save(-1);

        return isCamera;
    }

    //------------------------------------------------------------------------
    public void getDeviceList()
    {
        // Does nothing once on_Destroy has cleared me.
        if(me==null)
            return;

        int item_index=0;
        try
        {
            Logs.save(1);
            boolean has_devices= m_USBMonitor.getDeviceCount() > 0;

            // On API 28 and up, a missing CAMERA permission stops the scan and posts
            // mes_camera_pemission_request with an empty name instead.
            boolean no_camera_permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
            // Below API 28 the permission check is skipped and the scan always goes ahead.
            if(no_camera_permission)
                no_camera_permission= !MUR.permission_exists(context, Manifest.permission.CAMERA);
            Logs.save(-1);

            if(no_camera_permission) // camera permission still missing
            {
                item_index= 0;
                String deviceName="";

                postMessage(BigUSBClass.mes_camera_pemission_request, item_index, deviceName, null);
                return;
            }

            Logs.save(1);
            if(has_devices)
            {
                List<UsbDevice> devList = m_USBMonitor.getDeviceList();
                Logs.save(-1);

                // Only devices with subclass 2 get a permission request; the outcome arrives later
                // through the listener above.
                for(int i=0; i<devList.size(); i++)
                {
                    //-----------------------------
                    UsbDevice dev= devList.get(i); if(dev==null) continue;

                    Logs.save(1);
                    boolean isCamera = it_cam_device(dev);
                    Logs.save(-1);

                    if(!isCamera) continue;
                    //-----------------------------

                    m_USBMonitor.requestPermission(dev);
                }
            }
        }
        catch (Exception ex){
        }
        Logs.save(0);
    }

    // ###############################
    //------------------------------------------------------------------------
    public void on_Destroy()
    {
        // With no live instance only the lists are cleared, and the monitor is left alone.
        if(me == null)
        {
            Logs.save(1);
            Init_usb_cam_List();
            Logs.save(-1);
            return;
        }

        try {
            synchronized (m_Sync)
            {
                try {
                    Logs.save(3);
                    // unregister has its own try, so a failure there still lets destroy run below.
                    m_USBMonitor.unregister();
                }
                catch (Exception ex){
                }

                try {
                    if(m_USBMonitor != null)
                    {
                        Logs.save(-2);
                        m_USBMonitor.destroy();
                        m_USBMonitor = null;
                    }
                }
                catch (Exception ex){
                }
            }
        }
        catch (Exception ex){
        }

        try{
            Logs.save(-1);
            // Resets UVCCamera's static was_Loaded to 0, then clears the lists and drops me.
            UVCCamera.was_Loaded=0;
            Init_usb_cam_List();
            me=null;
        }
        catch (Exception ex){
        }
    }

    //------------------------------------------------------------------------
    private void Init_usb_cam_List()
    {
        // Clears both lists without closing any camera that is still in usb_cam_List.
        Logs.save(4);
        usb_dev_List.clear();

        Logs.save(-3);
        usb_cam_List.clear();
        Logs.save(-1);

    }

    /**
     * Searches from the end for the camera whose control block has the same device name, compared
     * without regard to case; returns null when none matches or when any step throws, for example
     * with a null devSig.
     */
    private UVCCamera GetIndexOf_usb_cam_List(USBMonitor.UsbControlBlock devSig)
    {
        try
        {
            for(int i = usb_cam_List.size()-1; i>=0; i--)
            {
                Logs.save(2);
                UVCCamera cam = usb_cam_List.get(i);

                USBMonitor.UsbControlBlock curr_devSig= cam.mCtrlBlock;
                Logs.save(-1);
                boolean sameName = curr_devSig.getDeviceName().equalsIgnoreCase( devSig.getDeviceName() );
                Logs.save(-1);
                if( sameName )
                {
                    return cam;
                }
            }
        }
        catch (Exception ex){
        }
        return null;
    }

    //------------------------------------------------------------------------
    private void DeleteItem_from_usb_cam_List(UVCCamera n_uvcCamera,USBMonitor.UsbControlBlock devSig)
    {
        try
        {
            Logs.save(2);

            // With a null camera, devSig is used to look it up; a found camera is taken out of the
            // list before it is closed and destroyed.
            if(n_uvcCamera==null)
                n_uvcCamera = GetIndexOf_usb_cam_List(devSig);

            Logs.save(-1);
            if(n_uvcCamera != null) {
                usb_cam_List.remove(n_uvcCamera);

                Logs.save(-1);
                n_uvcCamera.close();
                n_uvcCamera.destroy();
            }
        }
        catch (Exception ex){
        }
    }

    //------------------------------------------------------------------------
    private String AddItem_to_usb_cam_List(UVCCamera n_uvcCamera, UsbDevice dev)
    {
        Logs.save(2);
        // Clearing first keeps only the newest camera, while usb_dev_List keeps growing until
        // Init_usb_cam_List runs.
        usb_cam_List.clear(); // clear first
        Logs.save(-1);
        usb_dev_List.add(dev);
        Logs.save(-1);
        usb_cam_List.add(n_uvcCamera);
        // Always returns null; the caller ignores the result.
        return null;
    }

    //------------------------------------------------------------------------
    private void Destroy_usb_cam_List()
    {
        try
        {
            Logs.save(5);
            // Walks backwards because each DeleteItem call removes the entry at i, so lower
            // indices stay valid.
            for(int i = usb_cam_List.size()-1; i>=0; i--) {
                Logs.save(-2);
                UVCCamera n_uvcCamera = usb_cam_List.get(i);
                if(n_uvcCamera != null) {
                    DeleteItem_from_usb_cam_List(n_uvcCamera, null);
                    Logs.save(-1);
                }
            }
        }
        catch (Exception ex){
        }
        Logs.save(0);

        // Clears both lists even when a delete has failed, so no camera stays recorded afterwards.
        Init_usb_cam_List();
    }

}
