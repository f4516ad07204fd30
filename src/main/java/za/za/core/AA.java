/*
 * Holds process-wide constants and mutable settings as static fields of one class, read and
 * written directly as AA.name, with no instances and no methods. The final fields are compile-time
 * constants: file extensions, separators, message codes, camera-operation codes and seekbar
 * identifiers. The non-final fields start at the values shown, and any code in the process can
 * overwrite them, so what a reader sees depends on what ran before. The String fields with no
 * initializer start as null, not empty. Nothing here synchronizes access between threads.
 */
package za.za.core;

public class AA
   {
    final static public boolean YES_USE_SimpleAppWidget=false;

    final static public int  MAX_ALL_CAMERAS=16;
    final static public String asset_for_android="file:///android_asset";
    /**
     * The three display selectors are negative and distinct from each other, so none of them can
     * equal a non-negative value such as a channel number.
     */
    final static public int  Display_what_mic=-1;
    final static public int  Display_what_speaker=-2;
    final static public int  Display_what_stereo=-3;
     //// дисплей волн сигнала - показать только одно что хочешь mic , speker или один из каналов
    public static int  zoom_factor=0;
    public static int camera_0_duration_sec=0;
    public static int  detector_smartness=0;
    final static public int  VIDERORECORDMODE_ON_BUTTON=2;
    static public boolean enable_live_audio=false;
    static public boolean enable_live_usb_audio=false;///for usb audio
    static public boolean enable_schedule=false;
    static public boolean enable_zoom=false;
    static public boolean enable_audio=false;
    static public boolean show_motion=false;
    static public boolean yes_USB_DEVICE_CONNECTED=false;
    static public boolean was_show_live_usb_audio_info=false;
    static public int  was_show_warning_bad_manufactirer=0;
    static public boolean leg_INA=false;
    static public boolean use_android_camera=false;
    static public boolean record_usb_audio=false;
    static public boolean record_wired_audio=false;
    static public boolean record_bluetooth_audio=false;

    static public boolean flag_show_review_goog_market=false;
    static public boolean dialog_aborted =false;
    static public boolean camera_smart_connect_dialog_aborted =false;
    static public boolean find_ip_addrs_dialog_aborted =false;
    static public int  my_louder_seek_position=0;

    static public int  my_louder_seek_position_logar=0;
    static public int  my_filter_position=0;
    static public int  camera_usb_duration_sec=0;
    static public int  MAX_cn_invoke_HD_capture2=2;
    static public int  HD_capture_phone=0;
    static public int  rotate_index=0;

    static public int  HD_capture=0;
    static public int  sound_bitrate=0;

   public static String  Pref_public_path;
    public static int  Preferred_speaker =0;

    public static int usb_cam_prod_id=0;
    public static long The_ALARM_PASSED_SECONDS_0_CAMERA_FR=90000;//for global recording
    public static int The_ALARM_PASSED_SECONDS_0_USB_CAMERA_FR_init=1680;
    /**
     * Evaluated at compile time as 1680/2 = 840, half of the initial USB camera value. Because it
     * is a fixed constant, changing The_ALARM_PASSED_SECONDS_0_USB_CAMERA_FR_init at run time does
     * not change it.
     */
    public static final int FREE_PASSED_SECONDS_0_USB_CAMERA_FR_after_ads=1680/2;//for recording without advertising
    /**
     * A separate variable that starts at the same 1680 as the _init field, so writing one leaves
     * the other unchanged.
     */
    public static int The_ALARM_PASSED_SECONDS_0_USB_CAMERA_FR=1680;
    public static int The_ALARM_PASSED_SECONDS_FR=2800;//for global recording
    public static int The_ALARM_SHOW_BUTTON_ADV_SEC=1200;
    public static String THE_FILE_SEPAR="/";
    public static  String THE_PROBEL=" ";
    public static  String THE_DOT=".";
    public static final String   propusk_beetw_time_and_duration="___";
    public static final String   propusk_beetw_date_time="  ";
    /**
     * JPEG_EXT and MP4_EXT are not final, unlike HTM_EXT, so their current value depends on
     * earlier writes.
     */
    public static String   JPEG_EXT=".jpg";
    public static final String   HTM_EXT=".html";
    public static final String   SEPAR_SYMBOL= "#";
    public static String   MP4_EXT=".mp4";
    /**
     * A pattern in SimpleDateFormat letters: yyyy is a four-digit year, MM a two-digit month and
     * dd a two-digit day. Lowercase mm would mean minutes instead of month.
     */
    public static   String My_DateFormat= "yyyy-MM-dd";

    /**
     * These three start as empty strings rather than null, so calling a method on them before
     * assignment does not throw.
     */
    public static String  stroka_all_serial="";
    public static String  telegram_ID="";
    public static String  Usb_cam_ProductName="";

    public static int  sound_bitrate_bps=0;//audio bits per sec
    public static int  channels_mono_stereo=0;
    public static int  result_of_camera_connection=0;

    /**
     * There is no initializer, so sd_folder and the other String fields declared here stay null
     * until some code assigns them.
     */
    public static String  sd_folder;
    public static String  old_Result_EditText;
    public static String  old_Schedule_EditText;
    public static String  sd_folder_nonpublic;
    public static final String  sub_folder_nonpublic="Movies";
    public static final String USB_camera="USB camera";
    public static final String Android_camera="Smartphone Camera";
    public static int  Max_long_video_file_Index=1;
    public static long  Max_long_video_file_sec=0;
    public static int  use_FRAME_FORMAT_MJPEG=0;
    public static int  The_NUM_CAM_ENABLED_FR=5;
    public static int  The_MIN_camera_0_duration_sec_TO_SHOW_RATE=2400;
    public static int  The_MIN_CAMERA_WORKING_FR_sec=30;
    public static int  The_MIN_camera_usb_duration_sec_TO_SHOW_RATE=600;
    public static boolean  now_unlegal_camera =false;
    public static long  STABIL=0;
    /**
     * 512 equals 1 << 9, so multiplying an int by Gain_Amplitue_Factor gives the same result as
     * shifting it left by Gain_Amplitue_Factor_shl when no overflow occurs. Changing one of the
     * two without the other breaks that equivalence.
     */
    public static int Gain_Amplitue_Factor=512;
    public static int Gain_Amplitue_Factor_shl=9;
    /**
     * Starts at the same 512 as Gain_Amplitue_Factor, which is 1 << 9.
     */
    public static int cur_Gain_Amplitue_100=512;
    static public float MAX_LOUDER_SIGNAL_LEVEL=80;
    static public int  targetSdk=0;

    /**
     * The three operation codes 0, 1 and 2 are distinct, so a single int can select among them.
     */
    final static public int  OPER_DELETE_CAM =0;
    final static public int  OPER_ADD_CAM =1;
    final static public int  OPER_REFRESH =2;
    /**
     * The service codes 111, 112 and 113 are distinct from each other and from 0, which stands for
     * not started. None of them is final, so a write elsewhere can change a value.
     */
    public static int  STOP_service_code=112;
    public static int  start_service_code=0; //0 means not started

    public static int  start_service_code_BACK_GROUND=111;
    public static int  start_service_code_W_OLD_CAMERAS=113;
    public static int  cur_index_camera=0;
    final static public int  SEEKBAR_louder=10;
    final static public int  SEEKBAR_logarithm =11;
    final static public int  SEEKBAR_filter =21;

    public static int   Saturation=0;
    public static int   Sharpness=0;
    public static int   Hue=0;

    public static int    disk_space_allocation_index=0;
    public final static String SHORT="Short";
    public final static String LONG="Long";

    public static int  display_height=0;
    public static int  display_width=0;
    public static boolean  exists_HD=false;
    public static boolean  exists_FHD=false;
    public static boolean  exists_4K=false;

   static public int  Max_duration_when_no_motion_sec=14;
   public static int  interval_by_scedule_sec=0;
   public static int  photo_or_video=0;//0=video

    /**
     * No two message codes in this class share a value. The small ones lie between 10 and 91, and
     * the discovery and view-lifecycle codes are multiples of 1000.
     */
    public static final int  mes_cloud=35;

    public static final int  mes_common_info=36;
    public static final int  mes_free_codec=61;
    public static final int  mes_show_ad=37;
    public static final int  mes_restart_usbcam=38;

      public static final int  mess_audio_devs=39;

    public static final int  mes_media_encorder=31;
    public static final int  mes_motion_detected_changed=30;

    public static final int  mes_start_camera=32;
    public static final int  mes_OnvifFound=1000;
    public static final int  mes_OnvifFound_finished=2000;

    public static final int  mes_onCreateViewFragment=3000;
    public static final int  mes_onSurfaceTextureDestroyed=4000;
    public static final int  mes_onSurfaceTextureAvailable=5000;

    /**
     * Fields ending in _ms or _msec hold milliseconds, and those ending in _sec hold seconds.
     */
    public static int  The_Interval_check_Timer_for_Fr_ms=2105;
    public static int  The_DiscoveryTimeout_ms=2700;
    public static int  WAITE_ALL_ONVIF_CAMS_GET_STREAMS_ms=16001;
    public static int  The_Before_Start_Service_Background_delay_ms=6500;
    public static int  The_Ffmpeg_timeout_msec=8510;
    /**
     * The sum is folded into 2310 milliseconds.
     */
    public static int  The_Ffmpeg_timeout_testing_msec=1300+1010;//usb_cam
    public static int  The_usbcam_timeout_msec=9205;
    public static int  PERIOD_repeat_DevicesFound_sec=9;

    public static boolean  landscape=false;
    public static int  PAUSE_BEFORE_CALLING_PERMISSION_ms=1350;
    public static String A_NAME="";

    public static final int   mess_connect_monitor=34;
    public static final int   mess_ip_addr=33;
    public static final int  mess_update_uri_index=71;
    public static final int  mess_change_cam_status=81;

    public static final int  mess_change_menu_status=10;
    public static final int  mess_information=91;
}
