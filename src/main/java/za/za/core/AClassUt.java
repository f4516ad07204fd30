/*
 * Builds the title strings for camera pages and label fragments from the camera list in InterClas.
 * When there are no cameras it falls back to OTG text or the app name. It also offers two small
 * helpers: a Wi-Fi check that can show a notice, and a lookup of the current activity context.
 * get_title_of_label_fragment indexes the instance's aObj list, while getPageTitle indexes
 * InterClas.me, so each needs its own list populated to return a camera-specific title.
 */
package za.za.core;

import am.am.archive.MeSettingsActivity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import net.peltanex.usby8.R;

import za.za.usb.BigUSBClass;

public class AClassUt
{
    final static public int  Counter_all_probes_finding=1;
    InterClas aObj;
    Context mcontext;
    static int err=0;
    public AClassUt(   InterClas _aObj, Context _context)
    {
        aObj=_aObj; mcontext=_context;
    }

    public String get_title_of_label_fragment(int CurItem, int resonz )
    {
        String result=null;
        int  all_cams=InterClas.amount_all_cams();

        // Code 1030 returns before any camera check, so the purchase text comes back even while
        // probing is unfinished.
        if (resonz==1030) return(MUR.s(mcontext,R.string.buy_app2));
        // While the Onvif probe is unfinished or no cameras are counted, the method returns two
        // messages joined by "#". It uses the OTG-missing pair when the device lacks the OTG
        // feature and the OTG-supported pair otherwise.
        if ((!InterClas.Onvif_probe_finished())||(all_cams==0))
        {
            String a1= MUR.s(mcontext, R.string.it_support_otg);
            String a2= MUR.s(mcontext,R.string.it_support_otg2);
            if (!BigUSBClass.hasSystemFeature(mcontext, null))
                result = MUR.s(mcontext,R.string.otg_not_found) + "#" + MUR.s(mcontext,R.string.otg_not_found2);
            else result = a1 + "#" + a2;
            return(result);
        }

        // The count comes from InterClas.amount_all_cams, but the lookup uses aObj.all_cams_list,
        // so the size check against that list is what guards the get.
        if ((all_cams!=0)&&(CurItem<aObj.all_cams_list.size()))
        {
              NewCam camera = aObj.all_cams_list.get(CurItem);
              int CurStatus = camera.ok_draw_frame;

              // A nonzero draw status replaces the caller's code, so a camera status of
              // STATUS_Break_connection also takes the branch below.
              if (CurStatus == 0)
              {
                  if (resonz!= -1) {err=0;}
              }
              else resonz=CurStatus;

              if (resonz == NewCam.STATUS_Break_connection) {
                  MUR.can_use_ip_cams_ONLY();
                  err=0; result="";
              }
          }
        // Stays null when the index is at or past the list size, or when the final code is not
        // STATUS_Break_connection.
        return result;
    } //get_title_of_label_fragment

    public static String getPageTitle(Context _context, int position) {
        String result="";
          int all_cams=InterClas.amount_all_cams();
          if (all_cams!=0) {
              // The placeholder uses position plus one. 1+position is an int sum before "" is
              // appended, so position 2 gives "Camera 3". It is replaced by the extracted address
              // when the position is below the count.
              result = "Camera " + (1+position+"");
              if (position < InterClas.amount_all_cams()) {
                  NewCam camera = InterClas.me.all_cams_list.get(position);
                  result = MUR.extract_ip_addr_only(_context, camera.rtsp_uri, camera.serial , false);
              }
              else {
                  err=0;
                  return result;
              }
          }
          else
          {
              // With no cameras the title stays empty unless can_refresh_screen returns false, in
              // which case it is the app name.
              if ( !BigUSBClass.can_refresh_screen(_context))
                  result=get_title_connect_ip_usb_camera2025(_context);
          }
          return result;
    } ///getPageTitle

    public static String get_title_connect_ip_usb_camera(Context _context) {
        String result= MUR.s(_context, R.string.connect_ip_usb_camera);
        if (!BigUSBClass.hasSystemFeature(_context, null))
            result=MUR.s(_context, R.string.connect_ip_usb_camera_no_otg);
        return(result);
    }
    public static String get_title_connect_ip_usb_camera2025(Context _context)
    {
        String result= MUR.s(_context, R.string.app_name);
        return(result);
    }
    public static boolean check_no_wifi(Context _context, Handler encoderH, boolean show_info) {
        boolean result=true;
        // Any exception during the lookup, such as a failed cast or a null service, counts as
        // Wi-Fi off, so the method returns true.
        try {
            WifiManager wifi = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
            result=!wifi.isWifiEnabled();
        } catch (Exception e) { result=true;}
        if (result) {
            // The notice appears only when show_info is set and MainActivity.me is non-null. The
            // result is the same whether or not it is shown.
            if (show_info)
                if (MainActivity.me!=null)
                    MeSettingsActivity.show_info(  _context,
                        MUR.s(_context, R.string.no_wifi),
                        encoderH, null,  null, null, 0);
        }
        return(result);
    }//check_no_wifi

    public static Context get_activity_context() {
         // Prefers the settings activity whenever it exists and falls back to the main activity.
         // It returns null when both are null.
         Context _context= MainActivity.me;
         if( MeSettingsActivity.me!=null)
          _context= MeSettingsActivity.me;
         return(_context);
    } //get_activity_context
}
