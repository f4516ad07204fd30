/*
 * Runs one camera slot (an IP stream, a USB UVC camera or an Android camera) on its own worker
 * thread. The caller hands over the camera object, then calls start_netcam and start_thread;
 * my_run negotiates a USB preview size, builds buffers and loops over frames, passing each one to
 * on_process_frame. on_process_frame fills a grey plane for the motion detector and colour filter,
 * fills a YUV frame for the encoder, decides whether recording should start or stop, and draws a
 * cropped bitmap on the slot's TextureView surface, either inline or on a HandlerThread.
 * Main-thread Handler timers catch frozen capture, add camera-0 running time towards the alarm
 * that blocks detection and recording, and take scheduled photos. Teardown goes through
 * stop_camera and free_codec, which drop every pending timer.
 */
package za.za.core;

import am.am.archive.MeSaturationClass;
import am.am.archive.MeSettingsActivity;
import am.am.archive.ReadIniFile;
import am.am.cloud.MeCloud;
import am.am.cloud.MeRequest;
import am.am.cloud.TelegramUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.Image;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.serenegiant.usb.UVCCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.zenlalix.android_camera.AndroidCameraClas;
import net.zenlalix.android_camera.CameraService;
import net.zenlalix.android_camera.DtcClas;
import net.zenlalix.encoder.EncoderClas;
import net.zenlalix.encoder.Media_VideoBuf_Encoder;
import net.peltanex.usby8.R;

import tech.lanvovel.cam.audio.AudioFeeder;
import tech.lanvovel.cam.audio.StartStopAudio;

import za.za.colorfilter.MainColorFilter;
import za.za.rotate.ImageRotateClas;
import za.za.usb.BigUSBClass;

public class NewCam {
	public static final int MAX_Long_audio_buffer_sec = 6;
	/**
	 * Only alarms with this reason can produce a Telegram message in send_alarm_message_IfCan.
	 */
	public static final int    REASON_DTC=1;
	/**
	 * Status codes are stored in ok_draw_frame and posted with mess_change_cam_status. A negative
	 * previous status makes my_run stop an IP camera early with STATUS_Need_refresh_screen.
	 */
	public static final int STATUS_NO_AVAILABLE_STREAM  = -40; // нет уже доступных потоков для сеанса с камерой
	public static final int STATUS_Bad_initialization = -20; //  начальной инициализации внутри ffmpeg
	public static final int STATUS_Break_connection = -30; // обрыв соединения с камерой
	public static final int STATUS_exit_thread = 1000;
	public static final int STATUS_TESTING = 1010;				// тестовая
	public static final int STATUS_NO_ONVIF_CAMS_DETECTED = 1020;
	public static final int STATUS_CHECK_LEGAL_0_CAMERA =1030;
	public static final int STATUS_Need_refresh_screen =1040;
	public static final int STATUS_CHECK_LEGAL = 990;

	/**
	 * Per-pass time budget of the capture loop. A USB pass that took 20 ms is then slept for the
	 * remaining 13 ms, so the loop runs at most about 30 passes a second.
	 */
	final int Max_frame_capture_ms = 33;

	/**
	 * Passed to the MainColorFilter constructor as its inter-frame delay.
	 */
	int COLOR_FILTER_inter_frame_delay_ms = 60;

	/**
	 * Frame rate handed to DtcClas when the detector is created in do_on_start_camera.
	 */
	int dtc_fps = 7;

	public  boolean it_android_camera = false;
	int SAMPLE_RATE = 22050;
	/**
	 * The channel mask and SAMPLES_PER_FRAME are the arguments of
	 * mainEncoder.create_audio_recorder.
	 */
	int CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_MONO;
	int SAMPLES_PER_FRAME = 2048;

	/**
	 * Guards the zoom window shared with Me_multitouch; do_full_update reads the pending window
	 * under this lock.
	 */
	private final Object mSync = new Object();
	/**
	 * Guards myCloud, which get_my_cloud_from_list replaces while frame code reads it.
	 */
	private final Object mSync_cloud = new Object();
	 /**
	  * Serialises the body of check_timerIfNeed.
	  */
	 private final Object mSync_ads = new Object();
	/**
	 * When true, it_leg returns false, which turns off the motion detector and blocks every
	 * recording request.
	 */
	boolean alarm = false; // для измерения длительности отсутствия записи с 0 камеры - для запроса проверки лицензии
	MeCloud myCloud =null;
	/**
	 * Each alarm_* flag has a show_* partner so that its message is posted only once until the
	 * partner is cleared.
	 */
	boolean alarm_adv = false;
	public boolean show_alarm_adv = false;
	boolean exists_usb_camera_in_app = false;
	static int err;
	static String s_err;
	Me_multitouch multitouch = new Me_multitouch(mSync);
	/**
	 * audio_stream is reset to -1 for USB and Android sources in my_run, and is sent as the menu
	 * status.
	 */
	public int audio_stream=-1,audio_samplerate=-1,audiochannels=-1,audioformatisplanar=-1;
	public String  sampleformat="";

	/**
	 * When 1, drawing is queued on mBackgroundHandler. start_netcam sets it to 0 for USB cameras,
	 * so their frames are drawn on the capture thread.
	 */
	int Use_BackgroundThread=1;
	private HandlerThread mBackgroundThread=null;
	private Handler       mBackgroundHandler=null;

	int frames_counter = 0;

	long msec_start_fps = 0;
	public int fps =0;

	public String  rtsp_uri = null;
	String cur_rtsp_uri = null;
	public int camindex=0;
	/**
	 * Working copy of uri_index; on_Cannot_open_cam steps it to the neighbouring media profile.
	 */
	int cur_uri_index;
	public boolean exists_stream;
	boolean is_landscape;

	int pic_format = 0;
	int preview_format = ImageFormat.NV21;
	int out_pix_format = 27;

	   /**
	    * Stop handshake: free_ffmpeg sets signal_stop_ffmpeg, the capture loop checks it on every
	    * pass and breaks, and running_ffmpeg is cleared once the run ends.
	    */
	   boolean signal_stop_ffmpeg = false;
      public boolean running_ffmpeg = false;
	int surfHeight =0 ,surfWidth =0;

	/**
	 * Sized by create_buffers from the negotiated frame size.
	 */
	byte[] yuv420_mBuffer = null,yuy2_mBuffer = null,yuy2_mBuffer2 = null,yuv_data_portrait = null,bw_mBuffer = null;
	byte[] audio_data = null;
	/**
	 * rect_in_surface is computed when the surface is obtained; rect_in_surface2 is recomputed on
	 * every portrait draw from the resized bitmap.
	 */
	public Rect rect_in_surface = null,rect_in_surface2 = null;// where to draw frame
	public Surface surface=null;
	/**
	 * 0 until a frame is drawn, 1 after do_full_update, otherwise one of the STATUS_ codes.
	 */
	public int ok_draw_frame = 0,ok_draw_frame2 = 0;
	/**
	 * -1 means no media-profile list was supplied.
	 */
	public int uri_index = -1;
	public boolean it_non_onvif_cam = false;
	public List<String> uri_mediaProfiles = null;
	/**
	 * Created on the constructing thread and bound to its Looper; every timer and callback of this
	 * class is posted here.
	 */
	final Handler mHandler =  new Handler();
	public InterClas aObj;

	 DtcClas dtc_Obj=null;
	 int old_motion_detected = 0;
	/**
	 * Set before the encoder starts; cleared again if MP4_start_recording reports -1.
	 */
	boolean now_writing=false; // процесс записи камеры
	public boolean signal_by_button=false;
	/**
	 * Both values are epoch milliseconds. start_when_no_motion_ms stays 0 while no no-motion
	 * period is being timed.
	 */
	long start_video_recording_ms =0,start_when_no_motion_ms=0;

	/**
	 * Raw USB capture (MJPEG bytes or YUYV) or Android image data. Its length is YUY2_Buffer_zise.
	 */
	byte[]  mBuffer=null;
	EncoderClas mainEncoder=null;

	 boolean enable_record_audio = false, enable_record_audio_usb = false;
	 int audio_data_size_lib=0;
	 Context mcontext=null;

	 boolean old_is_visible_page =false;
	    long tick_start_camera =0;
	 public boolean show_warn_0_camera = false;
	Runnable after_connection_runn = null;
	boolean detector_surface_started = false;
	int old_ok_draw_frame = 0;
	int real_or_test_connection = 0; // connection test

	boolean cam_was_freezed = false;
	/**
	 * Shift used twice in create_buffers, so each step quarters the YUV buffer. Both start paths
	 * set it to 0.
	 */
	int frame_size_shr=0;

	 public  boolean it_usb_cam=false;
	 public  UVCCamera mUVCCamera = null;
	 /**
	  * Byte count returned by MyFrameCapture. It is used to decode the JPEG and as the MJPEG photo
	  * length.
	  */
	 int mjpeg_frame_size=0;
	/**
	 * Holds whichever format setPreviewSize accepted, MJPEG or YUYV.
	 */
	int UVCCamera_FRAME_FORMAT_MJPEG;
	int frame_counter = 0;
	/**
	 * Photo request pair: make_photo and the schedule set the request, and on_process_frame
	 * consumes it once done is true.
	 */
	boolean zapros_make_photo = false;
	boolean zapros_make_photo_done  = false;
	boolean waite_when_camera_start = false;
	int cur_width_frame,cur_height_frame;
	int  bw_zise;
	/**
	 * Rebuilt by Utils.set_look_up_table only while zapros_change_logarithm_look_up_table is set.
	 */
	byte[] logarithm_look_up_table = new byte[256];
	boolean zapros_change_logarithm_look_up_table = true;
	AndroidCameraClas androidCamera = null;
	final int frame_index = 0;
	boolean aborted=false;
	int framesize = 0;
	/**
	 * JPEG of the latest Android-camera photo, encoded inside on_process_frame and read by
	 * exec_make_photo.
	 */
	ByteArrayOutputStream my_JpegOutput = new ByteArrayOutputStream();
	public String serial;
	 /**
	  * Re-entry guard. A frame arriving while the previous one is still being processed is
	  * dropped, though it is still counted in cn_all_frames.
	  */
	 boolean now_processing = false;
	 int YUY2_Buffer_zise=0;
	 boolean yes_on_process_frame = false;
	 /**
	  * Reset in my_run. Zero means no frame ever reached on_process_frame, and check_go_restart
	  * uses that to restart a frozen USB camera.
	  */
	 int cn_all_frames=0;
	/**
	 * Keeps at most one delayed check_live_audio_usb pending.
	 */
	boolean was_post_check_live_audio_usb = false;
	 boolean was_post_check_started_UsbAudio=false;

	 public boolean it_hdmi_dev = false;
	 String ProductName=null;

    /**
     * Becomes true for HDMI capture devices once a surface exists. The camera then draws the
     * preview itself and full_update returns early.
     */
    boolean use_display_preview = false;
    int pa_ap = 0;
    public  boolean the_HD_resolution_is_640 = false; // когда для Android_Premium HD-разрешение возвращается как 640х480

	MainColorFilter colorFilter =null;
	boolean androidCamera_was_started=false;
	long limit_camera_0_passed_sec = 0;

	Thread my_thread;

	 /**
	  * Only stores its arguments. set_usb_cam or set_android_cam must be called before
	  * start_netcam, because start_netcam derives the camera kind from those objects.
	  */
	 public NewCam(InterClas aObj, Context mcontext) {  // constructor
		this.aObj = aObj;
		this.mcontext = mcontext;
	}

	public void start_netcam(String rtsp_uri0, String serial,
	                  int camindex,
	                  Runnable after_connection_runn0, 	int real_or_test_connection0   ) {
		rtsp_uri = rtsp_uri0;
		cur_rtsp_uri = rtsp_uri;
		this.camindex = camindex;// номер текущей камеры сверху вниз
		this.serial = serial;
		this.after_connection_runn =after_connection_runn0;
		this.real_or_test_connection = real_or_test_connection0;
		// The camera kind is taken from whichever camera object was set, not from the URI.
		it_usb_cam = mUVCCamera!=null;
		it_android_camera = androidCamera != null;
		pa_ap = MUR.pa_ap();
		if (!it_android_camera) it_non_onvif_cam=MUR.Check_non_onvif_cam(serial);
		// USB cameras replace the serial with one built from the device product name and id, and
		// draw without the background thread.
		if (it_usb_cam) {
			Use_BackgroundThread = 0;
			this.serial = get_legal_serial_for_usbcam();
			check_the_same_ProductName( ProductName);
		}  else {
			Use_BackgroundThread = 1;
		}
	}

	public void set_android_cam(AndroidCameraClas  androidCamera) {
		this.androidCamera = androidCamera;
	}

	public void set_usb_cam(UVCCamera mUVCCamera) {
		this.mUVCCamera = mUVCCamera;
	}

	/**
	 * Acts only when the product name differs from the one last saved, or none is saved. It then
	 * saves the new name, enables zoom only for non-HDMI devices, persists that choice and, for
	 * HDMI devices, asks MainActivity to hide a button. Exceptions are swallowed.
	 */
	private void  check_the_same_ProductName(String ProductName2) {
		try {
			if (AA.Usb_cam_ProductName == null ||
					(
							!AA.Usb_cam_ProductName.equalsIgnoreCase(ProductName2)
					)) {
				AA.Usb_cam_ProductName = ProductName2;
				ReadIniFile.Save_str_preferences(null,MUR.s(mcontext, R.string.fix_android10_problem), ProductName2  );
				AA.enable_zoom = !it_hdmi_dev;
				ReadIniFile.Save_bool_pref(null, MUR.s(mcontext,R.string.enable_zoom),  AA.enable_zoom );
				if (it_hdmi_dev) {
					if (MainActivity.me!=null) MainActivity.me.yes_hide_button = true;
				}
			}
		}catch(Exception  ex2) {;}
	}

	private String get_legal_serial_for_usbcam() {
		String result = rtsp_uri;

		if (mUVCCamera!=null) {
			AA.usb_cam_prod_id=0;
			try {
				if (mUVCCamera.getDevice()!=null) AA.usb_cam_prod_id = mUVCCamera.getDevice().getProductId();
			}catch(Exception  ex10_10) {
			}
			// The HDMI test runs on the bare product name, before the product id suffix is
			// appended.
			ProductName = mUVCCamera.getDevice().getProductName();
			it_hdmi_dev = check_hdmi_dev(ProductName)  ;
			// For example, name "Cam" with product id 2304 becomes "Cam-2304". That string is what
			// check_the_same_ProductName saves.
			ProductName +="-"+AA.usb_cam_prod_id;
			result = BigUSBClass.Set_legal_serial(mcontext, ProductName);

		}
		return result;
	}



	/**
	 * Case-insensitive. The name must contain " capture" with its leading space, plus one of usb3,
	 * usb2, "usb 3" or "usb 2". "USB3 Video Capture" passes; "Capture USB3" fails because
	 * "capture" has no space before it.
	 */
	private boolean check_hdmi_dev(String nm) {
		if (nm==null) return false;
		String nm2 = nm.toLowerCase();
		 boolean result = nm2.contains(" capture");
         if (!result) return false;
         result =nm2.contains("usb3")  ||  nm2.contains("usb2")  ||  nm2.contains("usb 3")  ||  nm2.contains("usb 2");
         return result;
	}

	/**
	 * Stores a new list holding the same strings, so later changes to the caller's list have no
	 * effect; a null list gives an empty one. Also resets cur_uri_index.
	 */
	public void set_uri_mediaProfiles(int uri_index0,List<String>  uri_mediaProfiles0) {
		uri_index = uri_index0;
		uri_mediaProfiles  = new ArrayList<>();
		if (uri_mediaProfiles0!=null)  for (String val:uri_mediaProfiles0)    uri_mediaProfiles.add(val);
		cur_uri_index = uri_index;
	}


/**
 * Builds the thread every time, but starts it only when rtsp_uri is non-empty. Otherwise it only
 * posts STATUS_NO_AVAILABLE_STREAM.
 */
public void start_thread(int old_ok_draw_frame0,
						 boolean waite_when_camera_start0) {
	waite_when_camera_start = waite_when_camera_start0;

 	old_ok_draw_frame = old_ok_draw_frame0;
	my_thread = new Thread(new Runnable() {
		@Override
		public void run() {
			my_run();
		}});
 	exists_stream  = !MUR.S_empty(rtsp_uri);
	if (exists_stream) my_thread.start(); else {
	    ok_draw_frame = STATUS_NO_AVAILABLE_STREAM;
		postmes(AA.mess_change_cam_status, STATUS_NO_AVAILABLE_STREAM, camindex, 0,0,serial, "",0,null);
 	}

}


	/**
	 * In test-connection mode (a callback was supplied) it reports result 1 and runs the callback
	 * on mHandler. Otherwise it posts a bad-initialisation status.
	 */
	private void when_no_good_stream()
	{
		if (after_connection_runn!=null) {
			AA.result_of_camera_connection = 1;
			mHandler.post(after_connection_runn);
		}else {

			ok_draw_frame = STATUS_Bad_initialization;
			postmes(AA.mess_change_cam_status, STATUS_Bad_initialization, camindex, 0,0,serial, "",0,null);
		}

	}

	/**
	 * A USB camera that never produced a frame is restarted by check_go_restart instead. Otherwise
	 * all resources are freed; non-USB cameras also report a broken connection and go back to the
	 * first media profile.
	 */
	private void when_Break_connection() {
		cam_was_freezed = true;
		if (check_go_restart()) return;
	    stop_camera();
		free_codec();
		if (!it_usb_cam) {
			ok_draw_frame = STATUS_Break_connection;
			postmes(AA.mess_change_cam_status, STATUS_Break_connection, camindex, 0,0,serial, "",10,null);
			uri_index=0;
		}
	}

	/**
	 * Restarts a USB camera that froze before a single frame reached on_process_frame, unless a
	 * stop was requested or 1920x1080 capture is selected. Returns true when mes_restart_usbcam
	 * was posted, and the caller must then skip its own teardown.
	 */
	private boolean check_go_restart() {
		int HD_capture = AA.HD_capture;

		boolean go_restart = (cn_all_frames==0)&&(it_usb_cam)&&(!signal_stop_ffmpeg) && (HD_capture!=2);
		if (go_restart) {
			cam_was_freezed = true;
			postmes(AA.mes_restart_usbcam, 0, camindex, 0,0,serial, "",100,null);
			stop_camera();
			free_codec();
		}
		return  go_restart;
	} // end check_go_restart

	private void get_real_frame_size_IfCan() {
		Runnable runn = new Runnable() {
			@Override
			public void run() {
				do_get_real_frame_size_IfCan();
			}};
		mHandler.post(runn);

	}

	private void do_get_real_frame_size_IfCan() {


	}

	/**
	 * Worked sizes for a 1280x720 USB camera: grey plane 921600 bytes, YUV 1382400 (3/2), YUY2 and
	 * mBuffer 1843200 (2 per pixel). For IP cameras the YUV size is 0, and so mBuffer has length 0
	 * too.
	 */
	private void create_buffers() {
		bw_zise = cur_width_frame*cur_height_frame;
		bw_mBuffer = new byte[bw_zise];
		int yuv_zise = (it_usb_cam  || it_android_camera)? bw_zise*3/2 :0;
		yuv420_mBuffer = new byte[yuv_zise>>(frame_size_shr +frame_size_shr)];
		if (it_android_camera) yuv_data_portrait = new byte[yuv420_mBuffer.length];
		YUY2_Buffer_zise = yuv420_mBuffer.length;
		if (it_usb_cam) {
			YUY2_Buffer_zise = bw_zise * 2;
			yuy2_mBuffer = new byte[YUY2_Buffer_zise];
			yuy2_mBuffer2 = new byte[YUY2_Buffer_zise];
		}
		mBuffer = new byte[YUY2_Buffer_zise];
		is_any_ip_cam();
		// Android cameras skip zoom setup, so their multitouch window is never set up here.
		if (!it_android_camera) setup_multitouch();

	}

	/**
	 * Resets both the current and the pending zoom window to the whole frame at zoom 1.0.
	 */
	public void setup_multitouch() {
		multitouch.set_MAX_N_ZOOM_from_index();
		multitouch.set_frame_size(cur_width_frame,cur_height_frame);
		multitouch.set_window(0,0, cur_width_frame,cur_height_frame,1.0f);
		multitouch.set_new_window(0,0, cur_width_frame,cur_height_frame,1.0f);
	}



	/**
	 * Maps the capture level to a target size: 2 gives 1920x1080, 1 gives 1280x720, 3 gives
	 * 2047x1200. Any other value gives a height of 480 and a width of 720 when AA.STABIL is at
	 * least 1, else 640.
	 */
	private static Point get_usb_frame_size(final int HD_capture ) {
		int new_cur_width_frame = (AA.STABIL >=1) ? 720: 640,new_cur_height_frame = 720;
		if (HD_capture==2) {
			new_cur_width_frame = 1920;
			new_cur_height_frame = 1080;
		}else if (HD_capture==1) {
			new_cur_width_frame = 1280;
			new_cur_height_frame = 720;
		} else if (HD_capture==3) {
			new_cur_width_frame = 2047;
			new_cur_height_frame = 1200;
		} else {
			new_cur_height_frame = 480;
		}
		return new Point(new_cur_width_frame, new_cur_height_frame);
	}



	/**
	 * Returns false when there is no camera or no format accepts a size. On success the frame size
	 * and format are fixed, the buffers are built (real connections only) and the camera
	 * parameters are applied.
	 */
	private boolean setup_usb_camera() {
		UVCCamera_FRAME_FORMAT_MJPEG=UVCCamera.FRAME_FORMAT_MJPEG;
		int[] ZA_UVCCamera_FRAME_FORMATS = new int[] { UVCCamera.FRAME_FORMAT_MJPEG, UVCCamera.FRAME_FORMAT_YUYV }; // MJPEG first, then uncompressed
		if (mUVCCamera==null) return false;

		Point p2 = get_usb_frame_size(AA.HD_capture);
		int new_cur_width_frame = p2.x;
		int new_cur_height_frame = p2.y;
		// The three HD levels use transfer parameter 4; the default level uses 8. The fallback
		// below drops it to 2.
		int MyTransferParam = (AA.HD_capture==2  || AA.HD_capture==1 || AA.HD_capture==3)?4:8;
		String mSupportedSize = mUVCCamera.mSupportedSize;
		// The display size steers the size choice only without CameraService and only on a
		// landscape display with a known height. Otherwise -1,-1 is passed.
		boolean __adjust_frame_size = !(aObj.use_CameraService) && (AA.display_width > AA.display_height) && (AA.display_height != 0);
		// which of the HD, FHD and 4K sizes the camera supports
		int[] ZA_all_capture = new int[] { 1,2,3};
		// Probe of levels 1 to 3 against both formats. A level counts as available when, for
		// either format, the best candidate reaches its target width or height. The result sets
		// AA.exists_HD, exists_FHD and exists_4K.
		for (int capture:ZA_all_capture)
		{

			Point p = get_usb_frame_size(capture);
			int frame_w = p.x;
			int frame_h = p.y;
			boolean yes_frame = false;
			for (int ZA_UVCCamera_FRAME_FORMAT : ZA_UVCCamera_FRAME_FORMATS) {
				boolean Check_MJPEG = ZA_UVCCamera_FRAME_FORMAT == UVCCamera.FRAME_FORMAT_MJPEG;
				UVCCamera.XYt xyt = new UVCCamera.XYt(frame_w,frame_h, ZA_UVCCamera_FRAME_FORMAT);
				xyt.create_all_avail_sizes_list(mSupportedSize, Check_MJPEG);
				UVCCamera.XYt optimal = xyt.Get_optimal_frame_sizes(xyt, frame_w, frame_h);
				int optimal_w = optimal.x;
				int optimal_h = optimal.y;
				if (!yes_frame) yes_frame = (optimal_w >= frame_w) || (optimal_h >= frame_h);
			} // end for
			if (capture==1)  AA.exists_HD = yes_frame;
			else if (capture==2)  AA.exists_FHD = yes_frame;
			else if (capture==3)  AA.exists_4K = yes_frame;
		} //end for

		int size_not_set = 1;
		// Tries MJPEG first, then YUYV, and stops at the first format whose preview size is
		// accepted.
		for (int i = 0; i < ZA_UVCCamera_FRAME_FORMATS.length && size_not_set != 0; i++) {
				UVCCamera_FRAME_FORMAT_MJPEG = ZA_UVCCamera_FRAME_FORMATS[i];
				boolean Check_MJPEG = UVCCamera_FRAME_FORMAT_MJPEG == UVCCamera.FRAME_FORMAT_MJPEG;
				UVCCamera.XYt xyt = new UVCCamera.XYt(new_cur_width_frame,new_cur_height_frame, UVCCamera_FRAME_FORMAT_MJPEG);
				xyt.create_all_avail_sizes_list(mSupportedSize, Check_MJPEG);

				//запрос наилучшей пары
				int MyDisplayWidth = -1, MyDisplayHeight = -1;
				if (__adjust_frame_size) {
					MyDisplayWidth = AA.display_width;
					MyDisplayHeight = AA.display_height;
				}
				UVCCamera.XYt mWHarray = xyt.Get_optimal_frame_sizes(xyt,MyDisplayWidth, MyDisplayHeight);
				int index = mWHarray.index_in_list;
				// A negative x from Get_optimal_frame_sizes means that format has no usable size.
				size_not_set = mWHarray.x < 0 ? 1 : 0;

				if (size_not_set == 0)
				{
					UVCCamera_FRAME_FORMAT_MJPEG = mWHarray.f;
					cur_width_frame = mWHarray.x;
					cur_height_frame = mWHarray.y;
					int prev_cur_width_frame = 0;
					// Retry loop. Each rejected size moves to the next candidate by index. When
					// the list runs out it tries 640x480 with transfer parameter 2, and if that
					// also fails the format is given up.
					for (; ; ) {
						mUVCCamera.MyTransferParamSet(MyTransferParam);

						try {
							mUVCCamera.setPreviewSize(cur_width_frame, cur_height_frame, UVCCamera_FRAME_FORMAT_MJPEG, 1.0f);
						} catch (final Exception e) {
							size_not_set = 1;
						}
						if (size_not_set == 0) break;
						//  при надобности высчитываю следующее наилучшее предпочтительное сочетание
						index++;
						UVCCamera.XYt optimal1 = xyt.Get_optimal_frame_sizes(index, xyt);
						if (optimal1 != null) {
							cur_width_frame = optimal1.x;
							cur_height_frame = optimal1.y;
						} else {
							// Trace: the list is exhausted, so 640x480 with parameter 2 is tried
							// and prev becomes 640. If that fails and the list is still exhausted,
							// prev is 640 and the parameter is 2, so the loop breaks with
							// size_not_set 1.
							cur_width_frame = 640;
							cur_height_frame = 480;
							if (prev_cur_width_frame == 640 && MyTransferParam == 2) {
								size_not_set = 1;
								break;
							}
							MyTransferParam = 2;
						}
						prev_cur_width_frame = cur_width_frame;
						size_not_set = 0;
					} // end for(;;)
				}
			} // end for
		 if (size_not_set != 0) return false;

		 	// Marks an HD request that ended up below 1000 pixels wide. exec_make_photo then
		 	// upscales photos.
		 	the_HD_resolution_is_640 = MUR.IsPAA()  && (AA.HD_capture==1 && cur_width_frame<1000);

		mUVCCamera.setframe_size(cur_width_frame,cur_height_frame);
		frame_size_shr = 0;
		// Test connections skip buffers and start-up work; my_run returns right after the camera
		// connects.
		if (real_or_test_connection == 0)
		{ create_buffers();
	    on_start_camera(); }

		mUVCCamera.updateCameraParams();
		MeSaturationClass.update_satur_brit_hue_all();

		return true;
	} // end  setup_usb_camera()


	/**
	 * Called with the preview size once the Android camera runs. Buffers and start-up work follow
	 * that size. Exceptions are ignored.
	 */
	public void on_start_android_camera(Size size0) {

		try {
			cur_width_frame=size0.getWidth();
			cur_height_frame=size0.getHeight();
			frame_size_shr=0;
			create_buffers();
			on_start_camera();
			if (MainActivity.me!=null)
			    MainActivity.me.set_controls_hd_video(camindex,true);

		}catch (Exception e){

		}

	}

 /**
  * Body of the camera thread. It starts the source, runs the capture loop until stop, disconnect,
  * freeze or interrupt, then frees the codec and sets STATUS_exit_thread.
  */
 public void my_run() {

	 androidCamera_was_started = false;
		surfHeight =0;surfWidth =0;ok_draw_frame=0;ok_draw_frame2=0;running_ffmpeg = false; audio_data = null;
	 exists_usb_camera_in_app = false;
		if (aObj!=null)  exists_usb_camera_in_app = aObj.Find_usb_camera()>=0;
		try {
			System.gc();
		cur_uri_index = uri_index;
		cur_rtsp_uri = rtsp_uri;
		cn_all_frames = 0;
		// The timeout is AA.The_Ffmpeg_timeout_msec by default. Test connections replace it, and
		// USB cameras replace both.
		int tmp_Ffmpeg_timeout =  AA.The_Ffmpeg_timeout_msec;
		if (real_or_test_connection!=0) tmp_Ffmpeg_timeout = AA.The_Ffmpeg_timeout_testing_msec;
		if (it_usb_cam) tmp_Ffmpeg_timeout = AA.The_usbcam_timeout_msec;
			boolean yes_ip_cam=is_any_ip_cam();
		if (yes_ip_cam) {
			MUR.extract_ip_addr_only(mcontext, rtsp_uri, serial, false);
			s_err = "tcp";
			err = 0;
			cam_was_freezed = false;
			 // The watchdog posted here is removed again at once, so no freeze watchdog is pending
			 // for IP cameras.
			 mHandler.postDelayed(when_freeze_runn,tmp_Ffmpeg_timeout-101);
			mHandler.removeCallbacks(when_freeze_runn);
		  }else if (it_usb_cam) {
				// A size negotiation failure ends the run through when_no_good_stream.
				if (!setup_usb_camera()) {
					when_no_good_stream();
					return;
				}
				// For a USB test connection the camera is reported as connected. running_ffmpeg is
				// set so that free_codec does its full cleanup instead of returning early.
				if (real_or_test_connection!=0)  {
					aObj.after_good_connect_usb_camera(this);
					running_ffmpeg = true;
					  free_codec();
					return;
				}

		}else {
		if (!aObj.use_CameraService)  get_TextureView();
		}// end else.
		// IP test connection: reports result 2, loads only the cloud settings, cleans up and runs
		// the callback instead of streaming.
		if (after_connection_runn!=null
				&& is_any_ip_cam()
		)
			 {
			AA.result_of_camera_connection = 2;
			if (it_non_onvif_cam) serial = rtsp_uri;
			do_on_start_camera(true);
			running_ffmpeg = true;
			free_codec();
			 mHandler.post(after_connection_runn);
			 return;
		 }
		if (cur_uri_index!=uri_index && uri_index!=-1 && is_any_ip_cam()) { // для онвиф-камер
     		postmes(AA.mess_update_uri_index, cur_uri_index,camindex,0,0, serial, "",0,null);
		}
		// An IP camera whose previous run ended with a negative status stops here and asks for a
		// screen refresh.
		if (ok_draw_frame==0 && old_ok_draw_frame< 0 && is_any_ip_cam()) {
			ok_draw_frame = STATUS_Need_refresh_screen;
			running_ffmpeg = true;
			free_codec();
			return;
		}
		postmes(AA.mess_change_cam_status, ok_draw_frame,camindex, old_ok_draw_frame,0,serial, "",0,null);
		if (!is_any_ip_cam()) {
		audio_stream = -1;
		}
		update_controls(true);

		surface=null;
		// The stop signal is cleared and running_ffmpeg set before the loop, so a free_ffmpeg
		// issued from now on is seen by the loop.
		signal_stop_ffmpeg = false;
		running_ffmpeg = true;
		check_timerIfNeed();
		boolean ok_fr=false;
		// Does nothing for USB cameras, whose Use_BackgroundThread is 0.
		startBackgroundThreadIfNeed(Use_BackgroundThread);
		compute_fps(true);
		cam_was_freezed = false;
		if (it_usb_cam) {
			// USB freeze watchdog. Each completed capture removes it, and it is re-armed after
			// each pass. A capture that blocks longer than the timeout lets when_freeze_runn set
			// cam_was_freezed, and the loop breaks.
			mHandler.postDelayed(when_freeze_runn, tmp_Ffmpeg_timeout);
			mUVCCamera.My_Start_Capture();
		}
		if (it_android_camera) {
			if (aObj.use_CameraService) {

				androidCamera_was_started = true;
				// With CameraService the Android camera starts without a view. Otherwise the loop
				// starts it once the TextureView surface is available.
				androidCamera.start_camera(null, AA.cur_index_camera  , false);
			}
		}
		 frame_counter = 0;
		// Cleared elsewhere when the USB device goes away, which ends the loop for USB cameras.
		AA.yes_USB_DEVICE_CONNECTED = true;
			for (;;) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				if (((it_usb_cam && AA.yes_USB_DEVICE_CONNECTED) || (!it_usb_cam))) {} else  {
					break;
				}
				if (cam_was_freezed) break;
				frame_counter++;
				long frame_start_msec = System.currentTimeMillis();
				do_check_live_audio_usb();
				int bytes;
					try {
						// IP and Android sources get a placeholder count of 1; only USB cameras
						// capture inside this loop.
						if (is_any_ip_cam() || !it_usb_cam) {
							bytes = 1;
						} else {
							mjpeg_frame_size = mUVCCamera.MyFrameCapture(mBuffer);
							mHandler.removeCallbacks(when_freeze_runn);
							bytes = mjpeg_frame_size;
							// A zero-byte capture counts as a failure, as does an exception.
							if (bytes==0) bytes=-1;
						}
					} catch (Exception e) {
						bytes = -1;
					}

				aborted = (signal_stop_ffmpeg);
				if (aborted) {
					break;
				}
				// A failed capture tears the camera down and leaves my_run without the final
				// status lines.
				if (bytes < 0) {
					when_Break_connection();
					return;
				}
				// Android frames reach on_process_frame from the camera's own callback. This loop
				// only starts that camera, then skips the rest of the pass.
				if (it_android_camera) {
					if (!androidCamera_was_started && get_TextureView_sizes(camindex) != null) {
						TextureView mTextureView = get_TextureView();
						androidCamera.start_camera(mTextureView, AA.cur_index_camera, true);
						androidCamera_was_started = true;
					}
					continue;
				}
					if (it_usb_cam) mHandler.postDelayed(when_freeze_runn, tmp_Ffmpeg_timeout);
					// A count of 1000 from a non-USB source would mean no frame.
					boolean it_no_frame = (bytes == 1000) && (!it_usb_cam);
					ok_fr = (bytes > 0) && (!it_no_frame);
					check_ActivePage();
					if (ok_fr) on_process_frame(null);
					// Remaining budget, at least 1 ms. For example, a 40 ms pass gives -7, which
					// becomes 1.
					int how_long_msec =  Max_frame_capture_ms-(int)( System. currentTimeMillis()-frame_start_msec);
					if (how_long_msec<=0) how_long_msec=1;
					// HDMI capture devices are never slept here.
					if (it_usb_cam && (!it_hdmi_dev))  MUR.sleep(how_long_msec);

			} //end  for(;;)

		free_codec();
		} catch (Exception ex) {
		}
		running_ffmpeg=false;
		ok_draw_frame = STATUS_exit_thread;

	} // end my_run


 public void on_process_frame(final Image image) {
	 // The frame is counted before the re-entry guard, so check_go_restart sees frames even when
	 // they are dropped.
	 yes_on_process_frame = true;
	 cn_all_frames++;
     if (now_processing) return;
	 now_processing = true;
 		    try {
				boolean its_active_page = check_ActivePage();
				int logar_or_usb3_8bit0_yes1_no2 = 0;
				byte[] yuy2_data=null;
				int format_shr = 0;
				int fo2 = 0;
					if (it_usb_cam) {
						// For USB, the logarithmic image mode and SDK levels up to N_MR1 both make
						// MyFrameConvert also write yuy2_mBuffer. Logarithmic mode additionally
						// sets format_shr to 1.
						if (MUR.it_enable_logar_image() ) {format_shr = 1; fo2 = 1;yuy2_data = yuy2_mBuffer;}else if (MUR.android_sdk_is_LE(Build.VERSION_CODES.N_MR1)) {
							fo2 = 1;yuy2_data = yuy2_mBuffer;
						}
					}
				// When the camera draws the preview itself, no YUY2 copy is requested and mode 2
				// is passed to the converter.
				if (!aObj.use_CameraService && its_active_page && use_display_preview) {
					 fo2 = 0;
					 yuy2_data =  null;
					logar_or_usb3_8bit0_yes1_no2 = 2;
				}
					// The colour filter runs only on frames where check_can_invoke allows it.
					boolean bool_duty_detector = check_use_color_filter();
					boolean duty_detector =   (bool_duty_detector)  ? colorFilter.check_can_invoke():bool_duty_detector;
					int index_radiobutton= get_videorecord_mode();

			// bw-кадр общий на 2 задачи - detector и color_filter
			boolean  use_detector = (dtc_Obj!=null) && dtc_Obj.check_dtc()  && (index_radiobutton!=2)&& it_leg();
			// The grey plane is shared by the detector and the colour filter. The detector needs a
			// detector object, check_dtc, a record mode other than 2 and a cleared alarm.
			boolean use_bw_image = (use_detector || duty_detector);
			byte[] bw_array = (use_bw_image) ? bw_mBuffer : null;

			int preview_use_hard_logar0_usb3_8bit1=2;
			byte[] yuv_data = null;
			// The YUV frame is filled only when recording or when a grey plane is needed.
			if (!now_writing && (!use_bw_image))
			{
				//если это не видеозапись и не детектор - то не нужно и yuv-вычисления
			} else {
				yuv_data = yuv420_mBuffer;
				if (now_writing) {
					// Codec 11 selects value 1, which becomes converter format 11. The default
					// value 2 becomes 22.
					if (Media_VideoBuf_Encoder.what_my_video_codec  == 11)
						preview_use_hard_logar0_usb3_8bit1=1;
				}
			}

			try {
				if (!is_any_ip_cam()) {
				if (it_usb_cam) {
					// A USB camera that is not recording gets no YUV output; the detector uses the
					// grey plane.
					if (!now_writing)  yuv_data = null;
					aborted = (signal_stop_ffmpeg);
					if (!aborted) {
						boolean set_logarithm_look_up_table = (zapros_change_logarithm_look_up_table);
						// The table is rebuilt and flagged to the converter once, and the request
						// is cleared right after that conversion.
						if (set_logarithm_look_up_table) Utils.set_look_up_table(logarithm_look_up_table,AA.my_louder_seek_position_logar);

						int format_txx = preview_use_hard_logar0_usb3_8bit1;
						int format_ = (format_txx==1)?11:(format_txx == 2)?22 : format_txx;
						mUVCCamera.MyFrameConvert(bw_array, yuv_data, logarithm_look_up_table,
								yuy2_data, logar_or_usb3_8bit0_yes1_no2,
								format_shr,
								format_,
								fo2,
								set_logarithm_look_up_table? 1 : 0);
						if (set_logarithm_look_up_table) {
							zapros_change_logarithm_look_up_table  = false;
						}
						// A positive framesize allows the detection, recording and drawing steps
						// below; -1 after an exception blocks them.
						framesize = 2;
					}
				} else if (it_android_camera) {
					  aborted =   (signal_stop_ffmpeg);
						 	framesize = 1;
						 	final int cur_width_frame02 = cur_width_frame;
						 	final int cur_height_frame02 = cur_height_frame;
						// Android frames come as an Image that exists only during this call, so
						// the grey plane and the photo are taken from it here.
						if (use_bw_image) CameraService.get_bw(bw_mBuffer,image);
						 	// The photo counts as done only when the JPEG encode succeeds, so a
						 	// failed encode is retried on the next frame. exec_make_photo then
						 	// reads my_JpegOutput.
						 	if (zapros_make_photo && !zapros_make_photo_done) {
 						    byte[] thisframe_10=mBuffer;
 								int bit0_=22;
								CameraService.get_Data_From_Image(thisframe_10, bit0_, image);
						 		my_JpegOutput = new ByteArrayOutputStream();
						int Quality=99;
							if (Utils.make_jpeg_from_buffer (thisframe_10, my_JpegOutput, cur_width_frame02, cur_height_frame02, preview_format,  0, 0, cur_width_frame02, cur_height_frame02, Quality))
								zapros_make_photo_done = true;
						}

									int need_format = Media_VideoBuf_Encoder.get_convert_color_format(false);
						// -1 from get_convert_color_format means no conversion format is
						// available, and the frame is then not copied into mBuffer.
						if (now_writing && (need_format != -1)) {
							 CameraService.get_Data_From_Image(mBuffer, need_format, image);
							yuv_data = mBuffer;
						if (is_portrait())	{ // так как ffmpeg практически сразу начинает работать с фреймом в новом ортогональном направлении
							 // Portrait frames are transposed into yuv_data_portrait.
							 // start_recording swaps width and height to match.
							 AndroidCameraClas.matrix_transponit(mBuffer,yuv_data_portrait,cur_width_frame,cur_height_frame, AA.cur_index_camera);
							yuv_data = yuv_data_portrait;
						 }
						}
					}
				}
			} catch (Exception e) {
				framesize = -1;
			}
				{
					if (framesize >0) {
						// The grey plane is copied into the filter's own buffer so the next frame
						// can overwrite bw_mBuffer. The histogram and drawing then run on
						// mBackgroundHandler, which create_colorFilter starts.
						if (duty_detector) {
							byte[] my_bw  = colorFilter.rgb_Buffers.my_bw;
							System.arraycopy(bw_array,0,my_bw,0,bw_zise);
							ImageHandlerClass ihc = new ImageHandlerClass(my_bw);
							mBackgroundHandler.postDelayed(ihc,0);
						}
						if (use_detector && dtc_Obj!=null) {
							// For IP cameras the first bw_zise bytes of the YUV frame (the Y
							// plane) serve as the grey plane.
							if (yuv_data!=null && is_any_ip_cam()) System.arraycopy(yuv_data,0,bw_array,0,bw_zise);
							dtc_Obj.invoke_detector(  bw_array);
						}
						 if (zapros_make_photo){
							 // Non-Android photos are encoded by exec_make_photo from mBuffer, so
							 // they are marked done at once.
							 if (!it_android_camera) zapros_make_photo_done = true;
							 if (zapros_make_photo_done) {
  							zapros_make_photo = false;
							 	zapros_make_photo_done = false;
						 	exec_make_photo();

						}}

						// Start and stop of recording are decided once per processed frame.
						start_stop_record_IfCan();
						if (now_writing && (yuv_data!=null)) {
							mainEncoder.frame_encode(yuv_data);
						}
						if (!aObj.use_CameraService && its_active_page)  {
						// The surface is fetched lazily while the page is active. HDMI devices
						// hand it to the camera, which then draws the preview itself.
						if (surface ==null) {
							surface = get_TextureView_sizes(camindex);
							if (surface !=null)
							{
							    use_display_preview = it_hdmi_dev;
							     if (it_hdmi_dev) {
								 mUVCCamera.setPreviewDisplay(surface);
								 mUVCCamera.startPreview();
							}}
						}
				 if (surface !=null) {
						// Drawing is queued on the background thread, or done inline for USB
						// cameras.
						if (Use_BackgroundThread==1)mBackgroundHandler.post(new ImageSaver_runnable());
						else {
							full_update();
						}
					}
						} else {
							// No usable frame: the slot goes back to the not-yet-drawn state.
							ok_draw_frame = 0;
						}

				}
				}
				}catch (Exception e5) {}

				// Inner exceptions are swallowed above, so the guard is always released here.
				now_processing = false;

	} // end on_process_frame


/**
 * True only without CameraService, on this camera's active page, while MainActivity is not paused.
 */
private boolean check_ActivePage() {
		return !aObj.use_CameraService && InterClas.itActivePage(camindex) && (!MainActivity.is_paused());
}


class ImageSaver_runnable implements Runnable {
    public ImageSaver_runnable() {
    }

    @Override
    public void run() {
    	 full_update();
 }
}

	private void full_update() {
		// The colour filter path draws through ImageHandlerClass, and the HDMI path is drawn by
		// the camera, so both skip this one.
		if (use_display_preview)  return;
		boolean bool_duty_detector = check_use_color_filter();
		if (bool_duty_detector) return;

		compute_fps(false);
		do_full_update();
	}


private void do_full_update() {
	if (aObj.yes_destroy) return;
	// Set even for Android cameras, which return right after because their preview is drawn by the
	// camera.
	ok_draw_frame = 1;
	if (it_android_camera)   return;
	try	{
		int new_w = 0, new_h = 0, new_left = 0, new_top = 0;
		float new_zoom = 0;

		// The pending window is copied under mSync and committed only after the draw.
		synchronized (mSync) {
			new_w = multitouch.new_w;
			new_h = multitouch.new_h;
			new_left = multitouch.new_left;
			new_top = multitouch.new_top;
			new_zoom =multitouch.new_zoom;
		}

	{	Bitmap bmp0 = null;

		// With the colour filter on, the bitmap comes from the filter and is cropped to the
		// window. Otherwise it is decoded from the raw frame.
		boolean bool_duty_detector = check_use_color_filter();
		if ((bool_duty_detector))
		{
			bmp0 = colorFilter.generate_bmp();
	    	bmp0 = Bitmap.createBitmap(bmp0, new_left, new_top, new_w, new_h);
		}
		else {
			byte[] frame_in = mBuffer;
			// Non-USB frames are decoded in preview_format. USB frames are decoded as YUY2, except
			// MJPEG frames without the log mode, which are decoded as JPEG using mjpeg_frame_size.
			if (!it_usb_cam) bmp0 = Utils.get_bmp_from_yuy2(frame_in, cur_width_frame, cur_height_frame,preview_format, new_left, new_top, new_w, new_h);
			else if (UVCCamera_FRAME_FORMAT_MJPEG != UVCCamera.FRAME_FORMAT_MJPEG  || MUR.it_enable_logar_image())  {
				// Must pick the same buffer that on_process_frame told MyFrameConvert to fill.
				frame_in =   (MUR.it_enable_logar_image() || MUR.android_sdk_is_LE(Build.VERSION_CODES.N_MR1)) ? yuy2_mBuffer:mBuffer;
				bmp0 = Utils.get_bmp_from_yuy2(frame_in, cur_width_frame, cur_height_frame,ImageFormat.YUY2,new_left, new_top, new_w, new_h);
			} else {
				 bmp0 = Utils.get_bmp_from_jpeg(frame_in,mjpeg_frame_size,new_left, new_top, new_w, new_h);
			}
		}


		// The rect is measured inclusively (right - left + 1).
		int rect_in_surface1_width = (rect_in_surface.right - rect_in_surface.left+1) ;
		int rect_in_surface1_height = (rect_in_surface.bottom - rect_in_surface.top+1) ;
		int ImageRotateClas_angle = ImageRotateClas.get_rotate_next_angle(mcontext,0);
		// In landscape the width and height are passed swapped to getResizedBitmap, which also
		// gets the rotation angle and the is_landscape flag.
		int new_surfWidth = is_landscape ? rect_in_surface1_height : rect_in_surface1_width;
		int new_surfHeight = is_landscape ? rect_in_surface1_width : rect_in_surface1_height;
		 final boolean needMirrow = false;
		if (bmp0 != null)
		{
		Bitmap bmp00 = Utils.getResizedBitmap(bmp0,new_surfWidth,new_surfHeight, ImageRotateClas_angle,is_landscape,needMirrow);

		bmp0.recycle(); bmp0 = null;
		bmp0 = bmp00;
		}


			int surf_width = bmp0.getWidth();
			int surf_height = bmp0.getHeight();

		// Portrait output is centred in the surface; landscape reuses rect_in_surface.
		if (!is_landscape) rect_in_surface2 = Utils.centering_rect_in_surface(surf_width,surf_height,surfWidth,surfHeight,false);
		else
			rect_in_surface2 = rect_in_surface;


		if (bmp0!=null) {
			Utils.draw_frame(bmp0, surface, surf_width, surf_height, rect_in_surface2,needMirrow);
			bmp0.recycle();
		}
			// Commits the window used for this frame as the current window.
			multitouch.set_window(new_left,new_top,new_w,new_h,new_zoom);
		}
		}catch (Exception e) {
		}
	}

	/**
	 * Reads the view size, sets is_landscape and builds the target rect: centred on the frame in
	 * portrait, the whole surface in landscape. It then shares the rect with multitouch. It
	 * creates a new Surface each time the SurfaceTexture exists; when there is no view it returns
	 * null without touching the field.
	 */
	private Surface  get_TextureView_sizes(int camindex) {

		PlaceholderFragmentClass.My_camera_texture my_cam_texture0 = PlaceholderFragmentClass.my_cam_texture.get(camindex);
		TextureView textureview =my_cam_texture0.texture_view;
		if (textureview==null)   {err = 0;return null;}

	my_cam_texture0.surf_height = textureview .getHeight();
	my_cam_texture0.surf_width = textureview .getWidth();
	surfWidth = my_cam_texture0.surf_width;
	surfHeight = my_cam_texture0.surf_height;
	is_landscape = surfWidth>surfHeight;



	SurfaceTexture surfaceTexture  = my_cam_texture0.surfaceTexture;
	if (surfaceTexture!=null) {

	MUR.set_visi( textureview,true);

		surface = new Surface(surfaceTexture);

	if (!is_landscape) {
		rect_in_surface = Utils.centering_rect_in_surface(cur_width_frame, cur_height_frame, surfWidth, surfHeight,true);
	}
	else {
		rect_in_surface = new Rect(0, 0, surfWidth, surfHeight);

	}

	multitouch.set_all_rect(camindex,rect_in_surface);
	}

	// When the SurfaceTexture is not ready, the previous surface value is returned.
	return surface;
} // end get_TextureView_sizes

/**
 * The timers are always removed. Saving the duration and stopping the background thread happen
 * only while running_ffmpeg is set, so repeated calls do nothing more.
 */
private void free_codec() {
	remove_all_runnables();
	if (!running_ffmpeg) return;
	save_camera_duration();
	try{ is_any_ip_cam();
	}
	catch (final Exception e) {}
	running_ffmpeg=false;

	// join waits until the drawing tasks already queued have finished.
	stopBackgroundThreadIfNeed();

}


/**
 * Waits at most 15 polls of 200 ms, about 3 s, for the loop to clear running_ffmpeg, and then
 * forces the flags either way.
 */
public void free_ffmpeg() {

	if (running_ffmpeg) {
		signal_stop_ffmpeg = true;
		int count40 = 0;
		while (running_ffmpeg  && (count40<15)) {
			Utils.do_sleep(200);
			count40++;
		}
	}
	running_ffmpeg=false;
	signal_by_button=false;
	signal_stop_ffmpeg = true;
}

private void remove_all_runnables() {
	mHandler.removeCallbacks(when_freeze_runn);
	mHandler.removeCallbacks(check_timer_runn);
	mHandler.removeCallbacks(record_photo_by_schedule);
}

/**
 * Order: timers off, thread stop, detector and encoder freed, then Android camera teardown.
 * Exceptions are ignored.
 */
public void stop_camera() {
	try{
	remove_all_runnables();
	free_ffmpeg();
	free_camera_obj();
	free_android_cam();
		}catch (final Exception e) {}
}

private void free_android_cam() {
	AndroidCameraClas.on_destroy();
}
/**
 * Each object is freed in its own try block, so a failing detector still lets the encoder be
 * freed.
 */
private void free_camera_obj() {
	try {
		if (dtc_Obj != null) {
			dtc_Obj.Free_detector();
			dtc_Obj = null;
		}
	}catch (final Exception e) {}
	try {
		if (mainEncoder != null) {
			mainEncoder.Free_encoder();
			mainEncoder = null;
		}
	}catch (final Exception e) {}
}

// steps to the neighbouring media profile; true while the index stays inside the list
private boolean on_Cannot_open_cam() {
	// Profile 0 steps up and any other profile steps down. Example: with 3 profiles, starting from
	// 2 gives 1, so the result is true.
	boolean result = false;
	if (uri_index != -1 && uri_mediaProfiles != null) {
		int size0 = uri_mediaProfiles.size();
		if (uri_index == 0) cur_uri_index++; else cur_uri_index--;
		result = cur_uri_index >= 0 && cur_uri_index < size0;
	}
	return result;
}

public void postmes(
		int what,
		int a1,
		int a2,
		int a3,
		int a4,
		String a5,
		String a6,
		int delay_mes,
		Object obj) {
	try {
		// Messages are dropped once the host is destroyed, and posting errors are ignored.
		if (aObj!=null && (!aObj.yes_destroy)   )
		{
			aObj.postmes(
					 what,
	a1,
	a2,
	a3,
	a4,
	a5,
	a6,
	delay_mes,
	obj)	;
	}} catch (final Exception e) {}
}



private void startBackgroundThreadIfNeed(int Use_BackgroundThread0) {
if (Use_BackgroundThread0==0) return;
// A thread started before is ended once its queued work is done; the new one replaces it.
if (mBackgroundThread!=null) mBackgroundThread.quitSafely();
// A timestamp makes the name of each new thread unique.
mBackgroundThread = new HandlerThread("Bac"+System.currentTimeMillis());
mBackgroundThread.start();
mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
}

private void stopBackgroundThreadIfNeed() {
if (mBackgroundThread==null) return;
try {
// join blocks the caller until the queued work has run.
mBackgroundThread.quitSafely();
mBackgroundThread.join();
}catch(final Exception exc) {}
mBackgroundThread = null;
mBackgroundHandler = null;
}


/**
 * The fps counter is kept in compute_fps2222; this method has an empty body.
 */
private void compute_fps(boolean initializate)
{
}

private void create_audio_buffer_ifNeed(int size)
{
}


private void compute_fps2222( boolean initializate)
{
	if (initializate) {
		msec_start_fps = System.currentTimeMillis();
	    frames_counter =0;
    	return;
	}
	frames_counter++;
	// After more than 50 frames, fps = 1000 * frames / ms. For example, 51 frames in 1700 ms gives
	// 30.
	if (frames_counter>50) {
		long ms = System.currentTimeMillis()-msec_start_fps;
		if (ms>0) fps =  (int)(1000*frames_counter/ms) ;
		compute_fps(true);
	}
}

/**
 * Always consumes the event. A finger going up clears the gesture; moves pass one point with
 * -1,-1, or two points when two fingers are down.
 */
public boolean on_Touch(final View v,final  MotionEvent evt) {
	if (evt==null) return true;
	try {
		final int maskedAction = evt.getActionMasked();
		final int pointerCount = evt.getPointerCount();

		switch (maskedAction) {
			case MotionEvent.ACTION_UP: {
				multitouch.clear();
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				multitouch.clear();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (pointerCount==1) {
					multitouch.set_new_coord((int) evt.getX(0),(int) evt.getY(0),-1,-1);
				} else if (pointerCount == 2) {
					final int next_x = (int) evt.getX(0);
					final int next_y = (int) evt.getY(0);
					final int next2_x = (int) evt.getX(1);
					final int next2_y = (int) evt.getY(1);
					multitouch.set_new_coord(next_x,next_y,next2_x,next2_y);
				}
				break;
			}
		}
	} catch (final Exception evtex) {
		err = 0; }
	return true;
}


/**
 * Runs on mHandler once the USB capture deadline passes. The flag ends the capture loop, and a
 * camera that never delivered a frame is also restarted.
 */
final Runnable when_freeze_runn = new Runnable() {
	@Override
	public void run() {
		cam_was_freezed = true;
		if (it_usb_cam) check_go_restart();
	}};


/**
 * Self-rescheduling licence timer. It waits for the first frame and a running, unpaused camera,
 * then compares the accumulated camera-0 time with the limits. The chain stops rescheduling once
 * the alarm is shown.
 */
private void check_timerIfNeed() {
	// Not used at all when MUR.IsPAA() is true.
	if (MUR.IsPAA()) return;
	// Before the first frame, the start tick stays 0 so the count begins with the first timed
	// pass.
	if (!yes_on_process_frame) {
		mHandler.postDelayed(check_timer_runn, AA.The_Interval_check_Timer_for_Fr_ms);
		tick_start_camera =0;
		return;
	}

	if (!running_ffmpeg) {
		mHandler.postDelayed(check_timer_runn , AA.The_Interval_check_Timer_for_Fr_ms);
		return;
	}

	try {
		if (aObj!=null && (!aObj.use_CameraService))	{
			if (MainActivity.is_paused())	{
				mHandler.postDelayed(check_timer_runn ,AA.The_Interval_check_Timer_for_Fr_ms);
				return;
			}
		}
	}catch(Exception ex1) {;}

	synchronized (mSync_ads) {
		try {
			long tick_cur_camm = System.currentTimeMillis();

			// The first pass after a reset stamps the start time and clears all alarm flags.
			if (tick_start_camera ==0)	{
				tick_start_camera  = tick_cur_camm;
				alarm_adv = false;
				alarm = false;
				show_alarm_adv = false;
				show_warn_0_camera = false;
			}

			int camera_0_duration_sec2 = AA.camera_0_duration_sec;
			int local_sec = (tick_start_camera > 0)?	(MUR.delta_sec(tick_cur_camm,tick_start_camera)): 0;

			// With CameraService, local time counts two thirds; 90 s counts as 60.
			if (aObj.use_CameraService)	{
				local_sec = local_sec*2/3;
			}
			// Other cameras alarm earlier the higher their index. With a limit of 600 and 4
			// cameras, camera 1 alarms once the saved camera-0 time passes 450 s.
			alarm = (camera_0_duration_sec2 >
					(AA.The_ALARM_PASSED_SECONDS_FR-(camindex*AA.The_ALARM_PASSED_SECONDS_FR/AA.The_NUM_CAM_ENABLED_FR))
			) && (camindex>0);

			limit_camera_0_passed_sec = AA.The_ALARM_PASSED_SECONDS_0_CAMERA_FR;
			if (it_usb_cam) limit_camera_0_passed_sec = AA.The_ALARM_PASSED_SECONDS_0_USB_CAMERA_FR;


		boolean it_running_OK = true;

		// Camera 0 and USB cameras use saved plus current-run seconds, against their own limit and
		// the advert threshold.
		if ((camindex==0)||(it_usb_cam))
			{
				int alarm_MAX_time2 = camera_0_duration_sec2+local_sec;

				alarm = (alarm_MAX_time2>limit_camera_0_passed_sec);

				alarm_adv = alarm_MAX_time2> AA.The_ALARM_SHOW_BUTTON_ADV_SEC;


				 // At or below the minimum working time the alarm is withheld.
				 boolean other_breakDurationSec = (alarm_MAX_time2<= AA.The_MIN_CAMERA_WORKING_FR_sec	);
				if (other_breakDurationSec) it_running_OK = false;
			 }

			alarm = alarm && it_running_OK;
			// Once shown, the alarm is not rescheduled; do_on_after_reward_video restarts the
			// chain.
			if (alarm && !show_warn_0_camera) {
					show_warn_0_camera=true;
					show_STATUS_CHECK_LEGAL();
					save_camera_duration();
			}  else	mHandler.postDelayed(check_timer_runn, AA.The_Interval_check_Timer_for_Fr_ms);

			if (alarm_adv && (!show_alarm_adv)) {
				show_alarm_adv = true;
				postmes(37, 0,camindex, 0,0,"", "",100,null);
				save_camera_duration();
			}


		} catch (final  Exception exceptais) {}
	}
	}


/**
 * Posts the duration counters as an info message.
 */
final Runnable test_runn=new Runnable()
{public void run() {
	String s11 = "0_dur="+ AA.camera_0_duration_sec+"/ "+limit_camera_0_passed_sec+" //"+AA.The_MIN_CAMERA_WORKING_FR_sec+" alarm:"+alarm;
	Show(s11);
}};

final Runnable check_timer_runn=new Runnable()
		{public void run() {
			check_timerIfNeed();
		}};

/**
 * Start-up work runs on mHandler, and the start message carries this instance. Setting the start
 * tick also begins duration counting.
 */
private void on_start_camera() {
	Runnable runnable_on_start =new Runnable() {
	@Override
	public void run() {
	do_on_start_camera( false);
	}};
	mHandler.post(runnable_on_start);
	postmes(AA.mes_start_camera, camindex,0, 0,0, "", "",0,this);
	tick_start_camera = System.currentTimeMillis()+2;
}

public void get_my_cloud_from_list() {
	synchronized (mSync_cloud) {
		try {
			myCloud =
					MeCloud.get_cloud_from_list(
							serial,
							true);
		}catch (Exception  exc55)  {}
	}
}




/**
 * Starts a new background thread, replacing any running one, because the colour filter path posts
 * to mBackgroundHandler. The filter is created only once.
 */
private void create_colorFilter() {
	startBackgroundThreadIfNeed(1); //  иначе он на главном треде работает
	int inter_frame_delayMChs = COLOR_FILTER_inter_frame_delay_ms;
	try {

		if (colorFilter == null) colorFilter = new MainColorFilter(this, cur_width_frame, cur_height_frame, inter_frame_delayMChs);


		} catch  (Exception e10) {
				}
}

/**
 * Registers the serial and loads the cloud settings. When only_cloud is true it stops there.
 * Otherwise it creates the detector, colour filter and encoder once each; the encoder start also
 * fires the first scheduled photo.
 */
private void do_on_start_camera(boolean only_cloud) {
	{
		ReadIniFile.Read_Write_stroka_all_serials(serial,-1);
		ReadIniFile.Read_Write_stroka_all_serials(null,1);
		get_my_cloud_from_list();
		if (only_cloud) return;



		if (dtc_Obj==null) dtc_Obj = new DtcClas(mcontext,cur_width_frame,cur_height_frame,
				dtc_fps,AA.detector_smartness,
				callback_after_detector_runn);
		create_colorFilter();


		if (mainEncoder==null) {mainEncoder=new EncoderClas(mcontext,null,this); post_record_photo_by_schedule(1);}
	
	}
}

/**
 * Factor 1 takes a photo at once, and that run reposts with factor 0. For example, an interval of
 * 60 s gives 60000 ms. The chain ends when scheduling is off.
 */
private void post_record_photo_by_schedule(final int delay_mult) {
	if (AA.enable_schedule) {
		if (delay_mult==1) {
			record_photo_by_schedule.run();
			return;
		}
		int delay =AA.interval_by_scedule_sec * 1000;
		mHandler.postDelayed(record_photo_by_schedule, delay);

	}
}

final Runnable record_photo_by_schedule = new Runnable(){
	@Override
	public void run() {
		if (
				AA.enable_schedule
				) {
			zapros_make_photo = true;
		}
		// The done flag is cleared even when scheduling is off, and the chain re-checks the
		// setting.
		zapros_make_photo_done = false;
		post_record_photo_by_schedule(0);
	}};


/**
 * Posts while motion_detected is 1 and once on every change. For example, 1 then 0 posts 0 once,
 * and further zeros post nothing.
 */
private void callback_after_detector() {


	if (!check_ActivePage()) return;
	try {
		if  (dtc_Obj!=null)
		{
			final boolean old_not_local_show = (dtc_Obj.motion_detected != old_motion_detected);
			final boolean local_show =   (  dtc_Obj.motion_detected==1 ) || old_not_local_show ;
			   old_motion_detected = dtc_Obj.motion_detected;

			boolean show_motion = AA.show_motion;
		if (local_show)   	postmes(AA.mes_motion_detected_changed, old_motion_detected,camindex,(show_motion)?1:0,0, "", "",0,this);
		}
	} catch (Exception exc66)  {}
}


final Runnable callback_after_detector_runn = new Runnable(){
	@Override
	public void run() {
		callback_after_detector();
	}};


public static String get_sub_folder_for_camera(Context mcontext,  String serial0) {
	if (serial0==null) return "";
	String result = "";
	boolean Check_non_onvif_cam=   MUR.Check_non_onvif_cam(serial0);
	boolean it_usb_cam=    MUR.Check_usb_cam(serial0);
	boolean  android_camera = MUR.Check_android_camera(serial0);
	if (android_camera) return serial0;

	if (Check_non_onvif_cam  || it_usb_cam) {
		if (!it_usb_cam) serial0 = MUR.extract_ip_addr_only(mcontext,serial0,serial0,false);

		if (serial0!=null)
		serial0 = serial0.replaceAll(" ", "").replaceAll("rtsp://", "").replaceAll("\\.", "-")
				.replaceAll("/", "-").replaceAll("\\/", "-")
				.replaceAll("\\:", "-") .replaceAll("=", "-") .replaceAll("\\=", "-") .replaceAll("&", "-") .replaceAll("\\&", "-")
		;
	}
	String IP_Camera = MUR.s(mcontext,R.string.IP_Camera)+"-";
	result =  (it_usb_cam ? result : IP_Camera) + serial0;

	return result;
}

/**
 * 0 when no cloud entry exists. Mode 2 becomes 0 under CameraService.
 */
private   int get_videorecord_mode() {
	int result_videorecord_mode = 0;
	synchronized (mSync_cloud) {
		if (myCloud!=null)
		{
			result_videorecord_mode = (  myCloud.videorecord_mode);
		}
	}
	if (result_videorecord_mode==2)  if (aObj.use_CameraService) result_videorecord_mode = 0;
	return result_videorecord_mode;
}


/**
 * Mode 0 records while motion_detected is 1, mode 1 always records, and the button forces
 * recording; all of these need it_leg. An ongoing file is stopped after Max_long_video_file_sec
 * and restarts on the next frame. After the request drops, recording stops once
 * Max_duration_when_no_motion_sec has passed. A null detector ends in the catch with no change.
 */
private void start_stop_record_IfCan() {
	try {
		boolean  it_no_motion_detected = (dtc_Obj.motion_detected==1);
	    int index_radiobutton= get_videorecord_mode();
		boolean zapros = ((it_no_motion_detected) && (index_radiobutton==0))
				|| (index_radiobutton==1);
		   	 zapros = zapros || signal_by_button ;
		zapros = zapros && it_leg();
			if (zapros)
			{
				if (!now_writing) start_recording(it_no_motion_detected?1:0); else  { start_when_no_motion_ms =0;
					long now_ms=System.currentTimeMillis();
					long passed_sec = (now_ms-start_video_recording_ms)/1000;
					if (passed_sec > AA.Max_long_video_file_sec) stop_record_IfCan();
				}} else {
					if (now_writing) {
			// The no-request timer starts on the first frame without a request. With a limit of
			// 10, the stop comes on the first frame more than 10 s later.
			if (start_when_no_motion_ms ==0) start_when_no_motion_ms  = System.currentTimeMillis();
			int sec2=(int)((System. currentTimeMillis()-start_when_no_motion_ms)/1000);
			if (sec2 > AA.Max_duration_when_no_motion_sec) stop_record_IfCan();
		}
       else stop_record_IfCan();
		}
	} catch (final  Exception e) {}
}

/**
 * now_writing is set before the encoder starts on its own thread, and frames are handed to
 * mainEncoder from the next frame on.
 */
public void start_recording(final int what_reason) {

	now_writing = true;
	start_when_no_motion_ms  = 0;
	start_video_recording_ms  = System.currentTimeMillis();
	int the_width= cur_width_frame, the_height = cur_height_frame;
    // Android portrait frames are transposed before encoding, so the recorded size is swapped.
    if (it_android_camera) {
		if (is_portrait()) {
			the_width = cur_height_frame; the_height = cur_width_frame;
		}
	}
    MP4_start_recording(the_width,the_height,what_reason );
}

private void MP4_start_recording(final int the_width0, final int the_height0, final int what_reason) {
	try{new Thread() {
		@Override
		public void run() {
			do_MP4_start_recording(the_width0, the_height0  , what_reason );
     	}}.start();} catch (final Exception e) {}
}

/**
 * USB audio is used when audio is enabled and a feeder can be created. Otherwise the USB audio
 * recorder is stopped and the recorder freed. A -1 start time cancels now_writing.
 */
private void do_MP4_start_recording(final int the_width0, final int the_height0, final int what_reason) {
	if (mainEncoder!=null) {



		enable_record_audio = false;
		enable_record_audio_usb = true;
		enable_record_audio_usb = (AA.enable_audio)  && (AudioFeeder.can_create_audio_feeder(mcontext));
		if (enable_record_audio_usb) enable_record_audio = false;

		if (enable_record_audio)     mainEncoder.create_audio_recorder(audio_samplerate, CHANNEL_IN_MONO, SAMPLES_PER_FRAME,false);

		if (enable_record_audio_usb) {
			mainEncoder.get_audio_recorder_usb(); mainEncoder.stop_audio_record_IfCan();
		}else {
			mainEncoder.stop_audio_record_usb_IfCan();
		}
		if ((!enable_record_audio) && (!enable_record_audio_usb)) mainEncoder.free_audio_recorder();
		long start_record_media_muxer_time =     mainEncoder.MP4_start_recording(the_width0, the_height0, when_start_recording_runn, what_reason );
		if (start_record_media_muxer_time==-1)  {
			now_writing = false;
			return ;// start_recording failed
		}
	}

}

/**
 * Handed to MP4_start_recording as its callback; it sets now_writing.
 */
final Runnable when_start_recording_runn = new Runnable(){
@Override
public void run() {
	            now_writing = true;
	}};


/**
 * Returns at once when nothing is being recorded. Clears the flags before asking the encoder to
 * stop.
 */
public void stop_record_IfCan() {
	try{
	    	if (!now_writing) return;
		now_writing = false;
		start_when_no_motion_ms  = 0;
		if (mainEncoder!=null)
		mainEncoder.MP4_stop_recording_IfCan(0);
	}catch (final  Exception e) {}
}

/**
 * Counts the halvings needed to fit the size limit (1920x1080 with CameraService, else 1280x720),
 * at most 5. For example, 3840x2160 against 1280x720 fails at x1 and x2 and fits at x4, so the
 * result is 2.
 */
public int get_shrink_frame(final int w0, final int h0 ) {
        final int max_shr = 5;
        int max_display_width = 0,max_display_height = 0;
       	if (aObj!=null && aObj.use_CameraService) { max_display_width = 1920; max_display_height = 1080;}
 	else { max_display_width = 1280; max_display_height = 720;} //после какого размера включать frame-size shrinking
        int SHRINK_frame = 0;
        for (int i2=0;i2<max_shr;i2++) {
        	    int multipl = 1<<i2;
        if ((w0<=(max_display_width*multipl)) && (h0<=(max_display_height*multipl)) ) break;
        SHRINK_frame++;
        }
   	 return SHRINK_frame;
}


/**
 * Passing true posts only the menu status. Passing false posts both statuses, but only while
 * running.
 */
public void update_controls(boolean noalarm) {

	if (running_ffmpeg && !noalarm) {postmes(AA.mess_change_cam_status, ok_draw_frame, camindex, old_ok_draw_frame,0, serial,"",0, null); postmes(AA.mess_change_menu_status, audio_stream, camindex, 0,0, "","",0,  null);}
	if (noalarm) {
		postmes(AA.mess_change_menu_status, audio_stream, camindex, 0,0, "","",0,  null);
	}
}


/**
 * Only camera 0 (or a negative index) adds time. The elapsed milliseconds plus 250 are divided by
 * 1000, so 2750 ms adds 3 s and 2700 ms adds 2 s. The tick is then reset so the next call counts
 * from now, and USB time is also added to its own total.
 */
public   void save_camera_duration() {
	try {
		if (tick_start_camera !=0 && camindex <= 0) {
			long m2 =System.currentTimeMillis()-tick_start_camera;
			int sec = 0;
			if (m2 > 0)   sec = (int) ((m2+250)/1_000);
			tick_start_camera =System.currentTimeMillis()+1;
			AA.camera_0_duration_sec += sec;
			if (it_usb_cam) AA.camera_usb_duration_sec += sec;
			MeSettingsActivity.Save_Read_Save_camera_0_duration(mcontext,1);
		}
	}catch (Exception ex10) {;}
	}

public boolean it_leg( ) {
return !alarm;
}

	/**
	 * Interrupts the worker thread; the capture loop checks the interrupt flag on each pass.
	 */
	private void abort_thread() {
		try {
			if (my_thread !=null)  my_thread.interrupt();
			my_thread = null;
		} catch (Exception e5) {}
	}

 private void post_cur_uri_index() {
	try {
		int size0 = uri_mediaProfiles.size();
		// Posts progress on every third index above 0. For example, index 3 of 12 profiles gives
		// 25 percent; a result of 0 is raised to 1.
		if (cur_uri_index % 3 == 0 && (cur_uri_index > 0)) {
			int perc = cur_uri_index * 100 / size0;
			if (perc == 0) perc = 1;
			postmes(34, real_or_test_connection, perc, 100, 0, serial, "", 0, null);
		}
	} catch (Exception e) {}
}


public void on_film_created(final String absolute_path, final boolean remove_film_flag,
							final int jpeg_0_video_1_extra, final int what_reason, final int film_duration_sec,
							String ext ) {

	Runnable runn = new Runnable() {
		@Override
		public void run() {
			if (remove_film_flag)  MUR.file_delete(absolute_path);
			send_alarm_message_IfCan(what_reason,film_duration_sec);
		}
	} ;
	try {
		// A video flagged for removal is only deleted. Everything else runs synchronously: delete
		// if flagged, then try the alarm message.
		boolean remove_only_last_short_mp4 = ((jpeg_0_video_1_extra==1)&&(remove_film_flag));
		if (remove_only_last_short_mp4) {
			if (remove_film_flag) MUR.file_delete(absolute_path);
		} else {
			runn.run();
		}
			}catch(Exception e5) {
	}
} // end on_film_created


/**
 * Needs a cloud entry that allows detector alarms, a detector reason and a valid Telegram id. It
 * then builds a MeRequest with the alarm text, stores it in MeRequest.my_test_request and returns
 * true; the response posts a confirmation.
 */
private boolean send_alarm_message_IfCan(int what_reason,int film_duration_sec) {
	boolean can_alarm_on_dtc = false;
	String username = null;
	synchronized (mSync_cloud) {
		if (myCloud!=null) {
			can_alarm_on_dtc = myCloud.can_alarm_on_dtc && (what_reason==REASON_DTC);
			username = myCloud.username;
		}
	}
	boolean exit = !can_alarm_on_dtc;
	if (exit) return false;
	String chatId = AA.telegram_ID;
	exit =  (TelegramUtil.check_legal_telegram_ID(chatId)!=TelegramUtil.ID_OK	);
	if (exit) return false;

	String sub_folder= get_sub_folder_for_camera( mcontext,  serial);

	String message = TelegramUtil.Generate_alarm_message(
			mcontext,
			what_reason,
			null,
			sub_folder,
			username,
	film_duration_sec
	);
	Runnable  onResponse_runnable = new Runnable( ) {
		@Override
		public void run() {

			String mess_ok = MUR.s(mcontext,R.string.ok_telegram_id);
			postmes(AA.mes_common_info, ok_draw_frame, camindex, 0,0, serial, mess_ok,0, null);

	 	}};

	MeRequest.my_test_request = new MeRequest(chatId,
	message, MeRequest.OPER_SEND_TO_TELEGRAM  ,
			mHandler,
			onResponse_runnable
	);
	return true;
}

public void Show(String mess) {

	postmes(AA.mes_common_info, ok_draw_frame, camindex, 0,0, serial, mess,0, null);
}



public void make_photo() {
	zapros_make_photo = true;
	zapros_make_photo_done = false;
}

/**
 * Builds the photo JPEG from the last frame and hands it to the encoder. IP cameras and YUYV USB
 * frames are encoded at quality 99, an MJPEG USB frame is used as captured, and Android photos
 * come from my_JpegOutput.
 */
private void exec_make_photo() {
	byte[] photo_bytes = null;
	int photo_size = 0;
	if (is_any_ip_cam()) {
		ByteArrayOutputStream my_JpegOutput1 = new ByteArrayOutputStream();
		byte[] thisframe_10=mBuffer;
			int width = cur_width_frame;
			int height = cur_height_frame;
			int Quality=99;
		    Utils.make_jpeg_from_buffer (thisframe_10, my_JpegOutput1, width, height, preview_format,  0, 0, width, height, Quality);
		photo_bytes = my_JpegOutput1.toByteArray();
		photo_size =  my_JpegOutput1.size();
	}else {
		if (it_usb_cam) {
			if (UVCCamera_FRAME_FORMAT_MJPEG==UVCCamera.FRAME_FORMAT_MJPEG) {
				// The array is mBuffer itself; only the first mjpeg_frame_size bytes are the
				// photo.
				photo_bytes = mBuffer;
				photo_size = mjpeg_frame_size;
			} else {
				ByteArrayOutputStream my_JpegOutput1 = new ByteArrayOutputStream();
				byte[] thisframe_10=mBuffer;
				int width = cur_width_frame;
				int height = cur_height_frame;
				int Quality=99;
				Utils.make_jpeg_from_buffer (thisframe_10, my_JpegOutput1, width, height, ImageFormat.YUY2,  0, 0, width, height, Quality);
				photo_bytes = my_JpegOutput1.toByteArray();
				photo_size =  my_JpegOutput1.size();
			}
			// Upscaled cases are decoded and resized to twice the size, 640x480 becoming 1280x960,
			// then re-encoded at quality 100. On failure the first JPEG is kept.
			boolean it_sharping_ne = (check_iskusstvenno_enhance_image_resolution() || (the_HD_resolution_is_640));
			if (it_sharping_ne) {
				Bitmap bb1 = null;
				try {
					bb1 = Utils.get_bmp_from_jpeg(photo_bytes, photo_size, 0, 0, cur_width_frame,cur_height_frame);
					Bitmap resizedBitmap = Utils.getResizedBitmap( bb1,
						cur_width_frame*2, cur_height_frame*2,
						0, false, true
				);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				photo_bytes = bos.toByteArray();
				photo_size = bos.size();
				}catch (Exception er2) {
				}
			}
		}
		else	{
			if (it_android_camera) {
				if (my_JpegOutput!=null) {
					photo_bytes = my_JpegOutput.toByteArray();
					photo_size = my_JpegOutput.size();
				}
			}
		}
	}


	if (mainEncoder!=null) mainEncoder.save_jpeg(photo_bytes, photo_size);

}

public void change_my_louder_seek_position_logar(boolean b) {
    zapros_change_logarithm_look_up_table = b;
}


	public String setSharpnessMax() {
		String result = "";
		try {
			if (mUVCCamera!=null) result = mUVCCamera.my_setSharpnessMax();
		} catch (Exception e) {}
		return result;
	}


private boolean check_draw_use_best_quality() {
    return  (pa_ap == 1) ;
}

/**
 * True only when pa_ap is 1, HD capture is selected and the frame is under 720 rows.
 */
public boolean check_iskusstvenno_enhance_image_resolution() {
    return  (pa_ap == 1 )&&  (AA.HD_capture==1) &&
	(cur_height_frame<720)
	;
}

private boolean check_use_color_filter() {
	return (  colorFilter!=null) && (MUR.it_enable_color_image());
}



/**
 * Any source that is neither USB nor Android counts as an IP camera.
 */
public boolean is_any_ip_cam() {
return !it_usb_cam && !it_android_camera;
}



	private boolean is_portrait() {
		return !AA.landscape;
	}


	/**
	 * Runs on mBackgroundHandler. It applies the colour-filter histogram to the current zoom
	 * window, then draws through do_full_update.
	 */
	private class ImageHandlerClass implements Runnable{
	byte[] bw_buf;
	int x1,y1,x2,y2;
	boolean yes_display ;

	ImageHandlerClass(byte[] bw_buf0){
		this.bw_buf = bw_buf0;
	}
	@Override
	public void run() {
		// The window is read without mSync.
		int new_w = multitouch.new_w;
		int new_h = multitouch.new_h;
		int new_left =  multitouch.new_left;
		int new_top = multitouch.new_top ;
		colorFilter.invoke_histogram(new_left,new_top,new_w,new_h,bw_buf);
	dispaly_bmp();
	}

		private void dispaly_bmp() {
			do_full_update();
		}



}  // end class ImageHandlerClass implements Runnable

public void setup_DTC_params() {
	if (dtc_Obj!=null) dtc_Obj.setup_DTC_params(AA.detector_smartness);
}

/**
 * Posts a check only when the page state and the playback state disagree: an inactive page with
 * playback on, or an active page with it off. The flag blocks more posts until the check clears
 * it.
 */
private void do_check_live_audio_usb () {
	if (was_post_check_live_audio_usb )  return;
	if (!it_usb_cam )  return;
	if (!AudioFeeder.can_create_audio_feeder(mcontext))   return;
	if (  !AA.enable_live_usb_audio  )  	return;
	boolean   itActivePage = check_ActivePage();
	if (((!itActivePage) && (StartStopAudio.med.playbackDeviceId != -1)) ||
			((itActivePage) && (StartStopAudio.med.playbackDeviceId == -1))
			) {
		was_post_check_live_audio_usb = true;
		post_check_live_audio_usb ();
	}
}
private void post_check_live_audio_usb () {
	Runnable runn = new Runnable() {
		@Override
		public void run() {
			check_live_audio_usb();
		}
	};
	mHandler.postDelayed(runn,300);
}

/**
 * Clears the flag when the host is gone, or when it has switched playback. It sets id -1 with
 * argument 1 for an inactive page, and id 0 with argument -1 for an active one.
 */
public void check_live_audio_usb () {
	boolean exiting = InterClas.me==null || InterClas.me.yes_destroy;
	if (exiting) {was_post_check_live_audio_usb = false;return;}

	try {
		boolean   itActivePage = check_ActivePage();

		if ((!itActivePage) && (StartStopAudio.med.playbackDeviceId != -1)) {
			StartStopAudio.med.playbackDeviceId = -1;
			StartStopAudio.med.restart_engage(0, 0, 1);
			was_post_check_live_audio_usb = false;return;
		} else if ((itActivePage) && (StartStopAudio.med.playbackDeviceId == -1)) {
			StartStopAudio.med.playbackDeviceId = 0;
			StartStopAudio.med.restart_engage(0, 0, -1);
			was_post_check_live_audio_usb = false;return;
		}
	}catch(Exception e) {;}
}


	private void show_mess(String msg) {
		try {
			Runnable runn = new Runnable() {
				@Override
				public void run() {
					MUR.Show_toast(mcontext.getApplicationContext(),msg,0,AA.SHORT);
				}} ;
			if (mHandler!=null) mHandler.postDelayed(runn,5);
			} catch (final  Exception ex) {}
	}



/**
 * Defers the orientation work to mHandler.
 */
public void on_change_screen_orientation() {
    Runnable runn=new Runnable() { public void run() {do_on_change_screen_orientation();}};
	mHandler.postDelayed(runn , 10);

}

public void on_after_reward_video() {
	Runnable runn=new Runnable() { public void run() {do_on_after_reward_video();}};
	mHandler.postDelayed(runn , 10);

}

/**
 * Restarts duration counting from now, clears all alarms and restarts the timer chain, which had
 * stopped once the alarm was shown.
 */
private void do_on_after_reward_video() {
	tick_start_camera  = System.currentTimeMillis();
	alarm_adv = false;
	alarm = false;
	show_alarm_adv = false;
	show_warn_0_camera = false;
	mHandler.postDelayed(check_timer_runn, 0);
}

/**
 * Also sets show_warn_0_camera, so that check_timerIfNeed does not repeat it.
 */
private void show_STATUS_CHECK_LEGAL() {
	show_warn_0_camera=true;
	ok_draw_frame =  STATUS_CHECK_LEGAL;
	postmes(81, ok_draw_frame, camindex, 0,0,serial, "",0,null);
	postmes(10, audio_stream, camindex, ok_draw_frame,0, "","",100,  null);
}


public void do_on_change_screen_orientation() {

	// About 7 s later, re-posts the alarms still raised, because their shown flags were cleared.
	Runnable runn=new Runnable() { public void run() {
		show_alarm_adv = false;
		show_warn_0_camera = false;
		if (alarm_adv) {
			 show_alarm_adv = true;
			postmes(37, 0,camindex, 0,0,"", "",100,null);}
		if (alarm) show_STATUS_CHECK_LEGAL();
	}


	}; mHandler.postDelayed(runn , 7050);
	// Android cameras are restarted against the new view.
	if (it_android_camera) {
		change_android_camera();
	}
}




public void change_android_camera() {
	get_TextureView();
	// Without CameraService, clearing the flag makes the capture loop start the camera again with
	// the TextureView.
	if (androidCamera != null &&   (! aObj.use_CameraService))
		 	androidCamera_was_started = false;
}

/**
 * Returns null under CameraService, otherwise the TextureView of this camera's slot.
 */
private TextureView get_TextureView() {
	if ((aObj.use_CameraService)) return null;	else {
		TextureView mTextureView = PlaceholderFragmentClass.my_cam_texture.get(camindex).texture_view;
		return mTextureView ;
	}
}

/**
 * Runnable wrapper that steps to the neighbouring media profile.
 */
final Runnable Cannot_open_cam_proc=new Runnable()
{public void run() {
	on_Cannot_open_cam();
	  }
};


final Runnable break_read_cam_proc=new Runnable()
{public void run() {

}};
}
