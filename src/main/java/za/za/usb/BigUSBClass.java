/*
 * Starts and stops a USB camera monitor, and runs USB camera events on a handler. If the device
 * lacks USB host support, the constructor only posts the caller's runnable. Otherwise it calls
 * UVCCamera.load_usb_japan_Ifneed and schedules creation of a MyMonitor. The static me field
 * routes Postmes calls onto the instance handler, where Show_Scr dispatches by message code:
 * camera permission, USB connect or disconnect, or a throttled manufacturer warning dialog.
 * myUSB_monitor_destroy releases the monitor and clears me, so later Postmes calls do nothing.
 */
package za.za.usb;

import am.am.archive.ApPlay;
import am.am.archive.CallDialogClas;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;

import com.serenegiant.usb.MyMonitor;
import com.serenegiant.usb.UVCCamera;

import net.peltanex.usby8.R;

import za.za.core.AA;
import za.za.core.InterClas;
import za.za.core.MUR;
import za.za.core.MainActivity;
import za.za.core.NewCam;

public class BigUSBClass {

    /**
     * Message codes handled by Show_Scr; a message with any other code runs nothing.
     */
    public static final int mes_camera_pemission_request = 10;
    public static final int mes_USB_DEVICE_CONNECTED = 20;
    public static final int mes_USB_DEVICE_ZAPRET = 30;

    /**
     * The most recently constructed instance, set in the constructor and cleared by
     * myUSB_monitor_destroy; Postmes drops messages while it is null.
     */
    public static BigUSBClass me = null;
    static int err = 0;
    Context mcontext;
    final Handler mHandler = new Handler();
    MyMonitor myUSB_monitor= null;
    /**
     * Time in ms of the last warning attempt, used to drop repeats within 4200 ms; 0 means there
     * has been none yet.
     */
    long t_last_dialog = 0;
    InterClas aObj;

    public BigUSBClass(InterClas aa, Context context, Handler _mHandler, Runnable runnable_imHandler) {

        mcontext = context;
        me = this;
        aObj = aa;

        // Without USB host support the monitor is never started, and the caller's runnable is
        // posted only when both it and its handler are non-null.
        if (hasSystemFeature(context, null) == false) {
            if ((_mHandler != null) && (runnable_imHandler != null))
                _mHandler.post(runnable_imHandler);
            return;
        }


        UVCCamera.load_usb_japan_Ifneed();
        start_myUSB_monitor();
    }



    public void start_myUSB_monitor() {

        Runnable sta = new Runnable() {
            @Override
            public void run() {
                // Not after myUSB_monitor_destroy, which clears me.
                if (me == BigUSBClass.this) myUSB_monitor = new MyMonitor(mcontext);
            }
        };
        mHandler.postDelayed(sta, 98);
    }


    /**
     * Returns true only if a monitor existed and on_Destroy did not throw; in every case the
     * monitor and me are cleared afterward.
     */
    public boolean myUSB_monitor_destroy() {
        boolean was = false;
        try {
            if (myUSB_monitor != null) {
                myUSB_monitor.on_Destroy();
                was = true;
            }
        } catch (Exception ex) {
        }
        myUSB_monitor = null;
        me = null;

        return was;
    }

    public static boolean check_ACTION_USB_ATACHED(String actio) {
        return (UsbManager.ACTION_USB_DEVICE_ATTACHED.equalsIgnoreCase(actio));
    }


    /**
     * True when some camera is not USB (e.g. 3 cameras in all, 2 of them USB) or when
     * MUR.can_use_ip_cams_ONLY holds; the hasSystemFeature result is discarded.
     */
    public static boolean can_refresh_screen(Context context) {
        int amount_usb = InterClas.amount_usb_cams();
        int amount_all = InterClas.amount_all_cams();

        hasSystemFeature(context, null);

        return ((amount_all != amount_usb) || (MUR.can_use_ip_cams_ONLY()));
    }

    /**
     * Drops the message when no instance exists; otherwise posts it with no delay and an empty
     * second string.
     */
    public static void Postmes(int code_message, int par, int par2, int par3, int par4, String sparam, Object oo) {
        try {
            BigUSBClass usb = me;
            if (usb == null) return;
            usb.postmes(code_message, par, par2, par3, par4, sparam, "", 0, oo);
        } catch (Exception ex) {
        }
    }


    private void postmes(final int code_message, final int par, final int par2, final int par3, final int par4, final String s_param, final String s_param2, int _delay, final Object oo) {
        try {

            Runnable sta = new Runnable() {
                @Override
                public void run() {
                    Show_Scr(code_message, par, par2, par3, par4, s_param, s_param2, oo);
                }
            };


            // Negative delays are clamped to 0 before posting.
            if (_delay < 0) _delay = 0;

            mHandler.postDelayed(sta, _delay);
        } catch (Exception ex) {
        }
    }

    final Runnable runn_after_CAMERA = new Runnable() {
        @Override
        public void run() {

            if (MyMonitor.me != null) MyMonitor.me.getDeviceList();
        }
    };

    /**
     * With CAMERA granted, device listing is posted at once; otherwise permission is requested
     * through MainActivity, passing runn_after_CAMERA in both runnable slots, or a restart message
     * is shown when no activity exists.
     */
    private void on_mes_camera_pemission_request() {
        boolean has = MUR.permission_exists(mcontext, Manifest.permission.CAMERA);
        if (has) {
            mHandler.postDelayed(runn_after_CAMERA, 0);
            return;
        }

        MainActivity mi = MainActivity.me;
        if (mi != null) {
            MainActivity.check_android_permission(mi, mHandler, Manifest.permission.CAMERA, runn_after_CAMERA, runn_after_CAMERA, 0);
        } else {
            String mess = MUR.s(mcontext, R.string.pls_restart_app);
            MUR.show_mess(mcontext, mess, 51, mHandler);
        }
    }


    /**
     * A null feature means FEATURE_USB_HOST; a null context yields false.
     */
    public static boolean hasSystemFeature(Context context, String system_feature) {
        boolean res = false;
        if (system_feature == null) system_feature = PackageManager.FEATURE_USB_HOST;

        if (context == null) return res;

        res = context.getPackageManager().hasSystemFeature(system_feature);

        return res;
    }

    /**
     * A serial that MUR.S_empty reports as empty becomes AA.USB_camera alone; a serial without
     * "USB ", "usb " or "Usb " gets AA.USB_camera and a space prefixed, e.g. "cam1" becomes
     * AA.USB_camera + " cam1".
     */
    public static String Set_legal_serial(Context context, String serial) {
        String ss = AA.USB_camera + " ";
        if (MUR.S_empty(serial)) serial = AA.USB_camera;
        else if ((serial.contains("USB ") == false)
                && (serial.contains("usb ") == false)
                && (serial.contains("Usb ") == false)

        ) serial = ss + serial;

        return serial;
    }


    private void Show_Scr(int code_message, int par, int par2, int par3, int par4, String s_param, String s_param2, Object oo) {
        UVCCamera camera = null;

        try {
            switch (code_message) {

                case mes_camera_pemission_request:
                    on_mes_camera_pemission_request();
                    break;

                case mes_USB_DEVICE_CONNECTED:
                    if (oo != null)
                        camera = (UVCCamera) oo;

                    // A par of 0 or below means disconnection, keyed by s_param; a positive par
                    // starts the USB camera with the UVCCamera from oo, if one was given.
                    if (par <= 0) on_disconnected_camera_usb(s_param);
                    else {
                        if (aObj != null)
                            aObj.start_camera_usb(s_param, camera);
                    }
                    break;

                case mes_USB_DEVICE_ZAPRET:
                    on_mes_USB_DEVICE_ZAPRET();
                    break;
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Matches the first USB camera whose rtsp_uri equals the argument, ignoring case; with no
     * match nothing happens.
     */
    private void on_disconnected_camera_usb(String crypted_uri) {
        try {
            if (aObj == null) return;

            NewCam is_normal_camera = null;

            for (NewCam ss : aObj.all_cams_list) {
                if ((ss.it_usb_cam) && (ss.rtsp_uri.equalsIgnoreCase(crypted_uri))) {
                    is_normal_camera = ss;
                    break;
                }
            }

            if (is_normal_camera == null) return;

            ApPlay.vibrate(mcontext, 400);

            // The UVCCamera reference is taken before stop_camera and then removed from
            // usb_cams_list if it is present.
            UVCCamera U = is_normal_camera.mUVCCamera;
            is_normal_camera.stop_camera();

            if ((U != null) && (aObj.usb_cams_list.indexOf(U) != -1)) {
                aObj.usb_cams_list.remove(U);
            }

            InterClas.delete_camera(is_normal_camera.serial);

            aObj.refresh_all_pages_after_add_del_cams(mHandler, 2, 0);
        } catch (Exception ex) {
        }
    }


    // Returns the device manufacturer, or null for Samsung devices
    private String check_MANUFACTURER() {
        String res = null;
        try {
            res = Build.MANUFACTURER;
        } catch (Exception ex) {
        }

        // The comparison ignores case, and "SAMSUNG_2" also maps to null.
        return (res != null && (!res.toUpperCase().equalsIgnoreCase("SAMSUNG") && !res.toUpperCase().equalsIgnoreCase("SAMSUNG_2")) ? res : null);
    }


    private void on_mes_USB_DEVICE_ZAPRET() {

        long now = System.currentTimeMillis();
        // E.g. a call 3000 ms after the last attempt returns at once; one 5000 ms after it
        // proceeds and records the new time, even if no dialog is then shown.
        if ((t_last_dialog != 0) && (now - t_last_dialog <= 4200)) return;
        t_last_dialog = now;


        String manufacturer_bad_phone = check_MANUFACTURER();
        // A dialog needs a non-Samsung manufacturer, a warning count below 3 and a live
        // MainActivity.
        if (manufacturer_bad_phone != null) if (AA.was_show_warning_bad_manufactirer < 3)  if (MainActivity.me != null) {

            String how_to_call = MUR.s(mcontext, R.string.was_showen_warning_bad_manufactirer) + "\n";
            String s01 = MUR.s(mcontext, R.string.fix_android10_problem);
            String s02 = MUR.s(mcontext, R.string.Cancel);


            Runnable runn_fix = new Runnable() {
                @Override
                public void run() {
                    String URL = "https://vendor.example/guide";
                    MUR.call_link_bro(mcontext, URL);
                }
            };

            // Passes the manufacturer name, runn_fix, the message and the two button labels; the
            // remaining slots are null or -1.
            new CallDialogClas(mcontext, manufacturer_bad_phone, mHandler
                    , runn_fix
                    , null
                    , how_to_call
                    , s01
                    , s02
                    , null, null, null, -1, null, -1, null);
        }


    }


}
