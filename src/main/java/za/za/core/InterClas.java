/*
 * Coordinates all cameras of the app from one instance that is reachable through the static field
 * me. Message codes go to postmes, which delays a call to Show_to_Scr on mHandler. Show_to_Scr
 * then starts cameras, updates MainActivity.me, or shows text as a toast when the camera service
 * is in use. A mes_OnvifFound_finished message runs Start_all_cameras. That call stops and drops
 * every NewCam, builds new ones from usb_cams_list and the phone camera, and then schedules
 * start_thread_all_cam. A successful USB connection adds its UVCCamera to usb_cams_list and
 * triggers the same rebuild. zero_all_INALLY tears everything down and sets me back to null.
 */
package za.za.core;

import a.google.google.audio_devs.AudioDevice_Class;

import am.am.archive.ApPlay;
import am.am.archive.MeFilesApp;
import am.am.archive.MeSettingsActivity;
import am.am.archive.ReadIniFile;
import am.am.cloud.MeCloud;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.view.Gravity;
import android.util.Size;

import b.in_apps.In_appUnit;

import com.serenegiant.usb.UVCCamera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.zenlalix.android_camera.AndroidCameraClas;
import net.zenlalix.android_camera.DtcClas;
import net.zenlalix.encoder.Logs;
import net.zenlalix.encoder.Media_VideoBuf_Encoder;
import net.peltanex.usby8.R;

import tech.lanvovel.cam.audio.StartStopAudio;

import za.za.usb.BigUSBClass;

public class InterClas
{
	/**
	 * Set by the constructor and reset to null by zero_all_INALLY. The static helpers below read
	 * it and return 0 or do nothing while it is null.
	 */
	public static InterClas me = null;

	/**
	 * mes_common_info stores its last non-empty text in s_err.
	 */
	static String   s_err, s_err2;

	AClassUt aclassUtils;

	static long u_tag;

	public static List<String> ip_addrs_onvif = new ArrayList<String>();

	/**
	 * Null means the list is not loaded: check_zero_all_ip_addr_list then returns true and
	 * get_count_ip_addrs_list returns 0.
	 */
	public static List<String> all_ip_addr_list  = null;


	/**
	 * The position in this list is the camera and page index used by get_NewCamera, cur_position
	 * and the status messages. Start_all_cameras2 rebuilds the list from scratch.
	 */
	public List<NewCam> all_cams_list = new ArrayList<NewCam>();
	/**
	 * Outlives each rebuild of all_cams_list, so a connected USB camera gets a new NewCam on every
	 * restart. set_new_resolution empties it and zero_all_usb_cameras replaces it.
	 */
	public List<UVCCamera> usb_cams_list = new ArrayList<UVCCamera>();// usb
	public int cn_all_devices_to_setup = 0;

	/**
	 * Onvif_probe_finished is true once this reaches 1. The constructor and a successful USB
	 * connection set it to 1, and a full teardown sets it to 0.
	 */
	public static int counter_all_probes;
	static int err = 0;

	/**
	 * The current page. set_page updates it only when its posted runnable runs, and a motion
	 * message with a negative camera index uses it.
	 */
	public static int cur_position;

	public StartStopAudio  startStopAudio = null;
	AudioDevice_Class audioDeviceClass = null;

	String prev_mess = null;

	long start_tick_DevicesFound = 0;


	/**
	 * A Handler made with no Looper binds to the constructing thread's Looper, so every posted
	 * message, page switch and camera start runs on that thread in the order of its delay.
	 */
	final Handler mHandler = new Handler();


	public Context mcontext = null;

	/**
	 * When true there is no activity UI: messages become toasts, and camera starts show a toast
	 * and vibrate.
	 */
	public boolean use_CameraService = false;

	public boolean yes_destroy = false;

	boolean use_old_old_real_devices = false;
	boolean need_refresh_all_cameras = false;
	int index_of_ip_addr_list = 0;
	int cn_amount_ok_smart_connections = 0;
	String ip_addr_list = "";

	private final Object mSync = new Object();

	//////////////////////////////////////////////	
	// USB 
	BigUSBClass     bigUSB = null;
	
	/**
	 * Guards the add to usb_cams_list in after_good_connect_usb_camera.
	 */
	private final Object mSync_usbcam = new Object();

	/**
	 * Builds the audio objects 3210 ms after construction. If either constructor throws, the
	 * exception is swallowed and the fields that were not yet assigned stay null.
	 */
	private void create_audioDeviceClass()
	{

		Runnable create_audioDevice_runn = new Runnable()
		{
			@Override
			public void run()
			{
				try {

					startStopAudio = new StartStopAudio(mcontext);
					audioDeviceClass = new AudioDevice_Class(mcontext);


				} catch (Exception ex) {
				}

			}
		};


		mHandler.postDelayed(create_audioDevice_runn, 3210);


	}


	/**
	 * When forced, a new BigUSBClass is made only if none exists. When not forced, a new one
	 * always replaces the old one, as set_new_resolution needs after it destroys the monitor.
	 */
	private void create_bigUSB_Ifneed(boolean forced)
	{
		if((bigUSB == null) && forced || !forced)
			bigUSB = new BigUSBClass(this, mcontext, mHandler, when_not_otg_feature_runn);

	}

	public InterClas(Context _context, boolean use_CameraService)
	{
		yes_destroy = false;
		// Assigned first so that the static helpers and any code run from the calls below see this
		// instance.
		me = this;  //   это ваще начало всего  !

		u_tag = System.currentTimeMillis() + 3;

		this.mcontext = _context;

		// mcontext must be set before this line, because the MUR calls and the delayed audio setup
		// use it.
		AA.targetSdk = MUR.get_targetSdkVersion(_context);

		MUR.on_sd_card_permission(mcontext);

		ajust_adv_settings_for_language();

		create_audioDeviceClass();

		this.use_CameraService = use_CameraService;
		counter_all_probes = 0;

		aclassUtils = new AClassUt(this, mcontext);

		if(!MUR.can_use_ip_cams_ONLY())
		{
			create_bigUSB_Ifneed(true);

			// 303 ms when the phone camera is used, otherwise the discovery timeout. The service
			// uses its own delay instead.
			int delay = AA.use_android_camera ? 303 : AA.The_DiscoveryTimeout_ms;

			// Set before posting, so Onvif_probe_finished already reports true while the first
			// start is pending.
			counter_all_probes = 1;

			// par4 = 1 marks this as the automatic first start. Show_to_Scr drops it if
			// Start_all_cameras has already run.
			postmes(AA.mes_OnvifFound_finished, 2,   0, 0,  1, "", "",
					this.use_CameraService  ? AA.The_Before_Start_Service_Background_delay_ms  : delay, null);


		}

		// Field initializers run before the constructor body, so the null initializer declared
		// below does not undo this assignment.
		inappClass = new In_appUnit(this);


	}	
	// инициализация класса  In_appUnit 
	public In_appUnit inappClass = null;

	
	public  Runnable when_not_otg_feature_runn = new Runnable() {
		   @Override
		   public void run()
		   {
		   }   
	};

	/**
	 * Kept as one field so that start_thread_all_cam can cancel a pending post of this same
	 * instance with removeCallbacks.
	 */
	final Runnable start_thread_all_cam_runn = new Runnable()
	{
		@Override
		public void run()
		{
			start_thread_all_cam();
		}
	};

	/**
	 * Counts calls to Start_all_cameras. Once it is non-zero, the constructor's delayed first
	 * start is ignored.
	 */
	int i_counter_start_all_cameras = 0;


public static boolean check_zero_all_ip_addr_list()
{
	return all_ip_addr_list == null;
}

public static int get_count_ip_addrs_list()
{
	return all_ip_addr_list != null ? all_ip_addr_list.size() : 0;
	
}

public static int amount_all_cams()
{
	return me != null  ? me.all_cams_list.size() : 0;
}

public static int amount_usb_cams()
{
	return me != null  ? me.usb_cams_list.size() : 0;
}


public void set_new_resolution222(NewCam new_camera, Handler mHandler)
{
	postmes(AA.mes_OnvifFound_finished, 2,   0, 0,  0, "", "", 0, null);
}



/**
 * Clears usb_cams_list so the next rebuild does not reuse the old UVCCamera handles. After 2 s the
 * USB class is recreated, because the unforced call always makes a new one.
 */
public void set_new_resolution(NewCam new_camera, Handler mHandler)
{
    new_camera.stop_camera();
    
    usb_cams_list.clear();
    bigUSB.myUSB_monitor_destroy();
    
    mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
        	create_bigUSB_Ifneed(false);
        }
    }, 2000);
 
}

/**
 * Case-insensitive serial match. Returns false for an empty list.
 */
private boolean check_cam_exists(String serial)
{
	for(NewCam new_camera  : all_cams_list)
	{
		if(new_camera.serial.equalsIgnoreCase(serial))
			return true;
	}
	
	return false;
}



/**
 * Returns the NewCam even if setup throws partway, and the caller adds it either way. The frame
 * size comes from AA.HD_capture_phone.
 */
public NewCam setup_android_camera(int index)
{
	NewCam new_camera = new NewCam(this, mcontext);
	try
	{


		new_camera.set_uri_mediaProfiles(-1, null);
	
		Size sz = AndroidCameraClas.Get_frame_size_phone(AA.HD_capture_phone);

		int frame_width  = sz.getWidth();
		int frame_height = sz.getHeight();

		new_camera.set_android_cam(new AndroidCameraClas(mcontext.getApplicationContext(), new_camera, frame_width, frame_height));
		
		new_camera.start_netcam(AA.Android_camera, AA.Android_camera, index, null, 0);
		
	}catch (Exception ex)
	{
	}
	
	return new_camera;
}

public void Start_all_cameras(int index, int from_code) 
{
	// Counted before the list is cleared, so the layout is reloaded only if cameras existed before
	// this restart.
	int cnt = amount_all_cams();

	i_counter_start_all_cameras++;
	// Stopping must come before zero_all_cameras, which replaces the list and loses the references
	// needed to stop the old cameras.
	stop_all_cameras(false);
	
	zero_all_cameras();

    if((MainActivity.me != null) && !use_CameraService && cnt > 0)
    						MainActivity.me.load_layout(0);
    
    Start_all_cameras2(index, from_code);
    
}

/**
 * Indices continue from the current list size, which is 0 after Start_all_cameras. A USB device
 * with a null name is skipped and takes no index. For example, with two named USB cameras and the
 * phone camera enabled, the USB cameras get 0 and 1 and the phone camera gets 2.
 */
public void Start_all_cameras2(int index, int from_code)
{
	try
	{
		int cnt = all_cams_list.size();

		for(UVCCamera mUVCCamera  :  usb_cams_list)
		{
			try
			{
				NewCam new_camera = new NewCam(this, mcontext);
	            new_camera.set_uri_mediaProfiles(-1, null);
				new_camera.set_usb_cam(mUVCCamera);

				String name_device = mUVCCamera.getDeviceName();
				
				if(name_device != null)
				{
					new_camera.start_netcam(name_device, name_device, cnt, null, 0);
					all_cams_list.add(new_camera);
					cnt++;
				}
				
			}catch (Exception ex)
			{
			}
				
		}

		if(AA.use_android_camera)
		{
			NewCam new_camera = setup_android_camera(all_cams_list.size());
			all_cams_list.add(new_camera);
		}

		MUR.can_use_ip_cams_ONLY();
		
	} catch (Exception ex)
	{
	}

	
	
	// reset_pages runs only when refresh_pages_after_camera_were_found took its full path.
	if(refresh_pages_after_camera_were_found(index, from_code))
		reset_pages(index);
	
}
	

private String get_test_stroka()
{
	if(all_cams_list.size() > 0)
	{
		NewCam new_camera = all_cams_list.get(0);
		String test_dobro = " draw=" + new_camera.ok_draw_frame + " fps=" + new_camera.fps;
	}
	if(all_cams_list.size() > 1)
	{
		int ok_draw_frame = all_cams_list.get(1).ok_draw_frame;
	}

	return "";
}

/**
 * Defers the work to mHandler after delay ms, so callers on any thread reach the UI only through
 * Show_to_Scr on the handler's thread.
 */
public void postmes(int what, final int par, final int par2, final int par3, final int par4, final String s_param,
		final String s_param2, int delay, Object obj)
{

	try
	{
		Runnable show_to_scr_runn  = new Runnable()
		{
			@Override
			public void run()
			{
				Show_to_Scr(what, par, par2, par3, par4, s_param, s_param2, obj);

			}

		};

		mHandler.postDelayed(show_to_scr_runn, delay);


	}catch (Exception ex)
	{
		err = 0;
	}

}



public void reset_pages(int index)
	{
		if(MainActivity.me == null) return;
		
	    amount_all_cams();

		set_page(cur_position, 0);

	}



// handles a posted message code; the collected text is shown at the end
private void Show_to_Scr(int type, int par, int par2, int par3, int par4, String s_param, String s_param2, Object obj)
{
	String mes = null;
	// Used only for service-mode toasts. mes_media_encorder overrides it.
	int gravity = 5;

	try
	{
		// Only the audio message clears this, when a device is added whose display
		// zapret_show_device blocks.
		boolean yes_restart_audio = true;
		switch(type)
		{
			case AA.mess_change_menu_status:
				if(MainActivity.me != null)
				   MainActivity.me.change_munu_page(par2, par, par3);

				break;
			case AA.mes_OnvifFound_finished:
				// par4 = 1 comes only from the constructor's first-start message.
				if(par4 == 1 && i_counter_start_all_cameras > 0)
					break;

				Start_all_cameras(par, par3);
				break;

			case AA.mess_update_uri_index:
				ReadIniFile.Read_Save_target_uri_index(null, mcontext, s_param, par, true);				
				
				break;
			case AA.mes_free_codec:
			case AA.mess_information:
			case AA.mes_OnvifFound:
			case AA.mes_onCreateViewFragment:
			case AA.mes_onSurfaceTextureDestroyed:
			case AA.mes_onSurfaceTextureAvailable:
				// These codes only show s_param, and only if it is non-empty.
				if(!MUR.S_empty(s_param)) mes = s_param;
				break;
				
			case AA.mess_change_cam_status:
				if(MainActivity.me == null && par != NewCam.STATUS_TESTING)
					break;

				String new_name = aclassUtils.get_title_of_label_fragment(par2, par);
				
				// For STATUS_TESTING the title comes from s_param, and the message is handled even
				// without MainActivity.
				if(par == NewCam.STATUS_TESTING) new_name = s_param;
					
				try
				{
					if(MainActivity.me != null)
					{
						MainActivity.me.change_page(par2,   new_name, par, s_param);
						
						if(par == 990)
							MainActivity.show_to_buy(mcontext, 1);
						
				    }
					
				}catch (Exception ex)
				{
				}

				break;
				
			case AA.mess_audio_devs:
			{
				int cnt = amount_all_cams();

				// par = 1 reports an added device and par = -1 a removed one. A non-zero par
				// restarts audio, while par = 0 updates the microphone help, but only with cameras
				// present, an activity open and no service.
				if(par == 1)
				{
					if(StartStopAudio.zapret_show_device(par2))
						yes_restart_audio = false;
					else
						mes = MUR.s(mcontext, R.string.audio_added);
				}
				else if(par == -1)
					mes = MUR.s(mcontext, R.string.audio_removed);
				
				
 	    		  if(par != 0)
 	    		  	   StartStopAudio.check_restart_StartStopAudio(yes_restart_audio);
 	    		  else if(cnt > 0 && MainActivity.me != null && !use_CameraService)
				  {
						String short_describe = StartStopAudio.get_Title_record_device(mcontext, 0, -1);
						MainActivity.me.set_microphone_help(short_describe);
						
						ShowPopMenu_Mic.show_what_mic(mcontext, par3);
				  }

				if(MainActivity.me != null && !use_CameraService)
				{
					MainActivity.me.set_visi_image_louder(0, -1);
					
				}
				
				break;
			}
				
			case AA.mes_media_encorder:
				
				gravity = 3;

				// par = 0 refreshes the film list, par = 2 reports a saved photo, and par = 1 adds
				// no text. Below, every par except 2 updates the recording indicator, and 0 and 2
				// reset the controls.
				if(par != 1)
				{
					if(par == 0)
					{
						if(!use_CameraService)
							update_film_list_IfCan();
					}
					else if(par == 2 && !use_CameraService)   //  это галочка ФОТО
					{
					   mes = MUR.s(mcontext, R.string.photo_saved);
					}
				}

				if(MainActivity.me != null)
				{
					if(par != 2)
					    MainActivity.me.show_start_stop_video_writing(par4, par, par2, par2);

					if(par == 2 || par == 0)
						MainActivity.me.set_controls_after_saving(par4);
				}

				break;
			
			case AA.mes_start_camera:
				
				if(use_CameraService)
				{
					String started = MUR.s(mcontext, R.string.camera_started);
					// The index shown is 1-based, so par = 0 shows "[1]".
					started += " [" + (par + 1) + "]";
					
					MUR.Show_toast(mcontext, started, Gravity.CENTER, AA.SHORT );
					
					ApPlay.vibrate(mcontext, 300);
				}
				
				break;
				
			case AA.mes_show_ad:
				if(MainActivity.me != null)
				    MainActivity.me.change_button_adv(par2);
				
				break;
			
			case AA.mes_restart_usbcam:
		    
	        // Restarts camera par2 at the fixed resolution value 2.
	        do_change_hd_resolution(mcontext, par2,   2, mHandler);
			break;
			
		case AA.mes_common_info:

			if(!MUR.S_empty(s_param2))
			{
				s_err = s_param2;
				mes = s_param2;
			}

			break;

		case AA.mes_motion_detected_changed:

			try
			{
				// A negative camera index means the page currently shown.
				if(par2 < 0) par2 = cur_position;

				if(!MUR.S_empty(s_param))
				{

					if(MainActivity.me != null)
					   show_mess(s_param, 0);

					// Returning here skips the final show_mess, so this text is shown only when an
					// activity exists.
					return;
				}

				NewCam nc = get_NewCamera(par2);
				DtcClas  dtc_Obj =  nc != null ? nc.dtc_Obj : null;

				if(dtc_Obj != null)
				{

					boolean min_zoom_visible = nc.multitouch != null ? nc.multitouch.check_visible_min_zoom() : false;

					// The minimum-zoom marker is never shown for the phone camera.
					if(nc.it_android_camera)
						min_zoom_visible = false;

					Rect  rect_in_surface = nc.rect_in_surface2;

					int max_process_frame_ms = dtc_Obj.max_process_frame_ms;

					ArrayList<Rect> superRegionsToView = dtc_Obj.generate_list_of_super_areas_gabarit(DtcClas.MAX_SUPER_REGIONS_TO_VIEW);

					// создание квадратиков  на поверхностях
					if(MainActivity.me != null)
					{
						MainActivity.me.show_motion_detection( par2, par,
								max_process_frame_ms,
								min_zoom_visible,
								par3, rect_in_surface,
								superRegionsToView,
								dtc_Obj.summa_matrix_width, dtc_Obj.summa_matrix_height);

					}
				}
			}
			catch (Exception ex)
			{
			}

			break;

		default:
			break;
		
	}
	}
	catch (Exception ex)
	{
	}

	// Reached after every break and after a swallowed exception. mes stays null when no case set
	// it.
	show_mess(mes, gravity);
}


private void set_page(final int page_index, int delay)
{
	Runnable show_page_runn = new Runnable()
	{
		@Override
		public void run()
		{
			cur_position = page_index;

			if(MainActivity.me != null)
				MainActivity.me.show_page(page_index);
		}
	};

	// A negative delay becomes 1005 ms. reset_pages passes 0.
	mHandler.postDelayed(show_page_runn, delay < 0 ? 1005 : delay);
}


private boolean refresh_pages_after_camera_were_found(int index, int from_code)
{
	// When the screen cannot refresh and the index is not 2, the camera threads start at once.
	// Returning false makes Start_all_cameras2 skip reset_pages.
	if(!BigUSBClass.can_refresh_screen(mcontext) && index != 2)
	{
		start_thread_all_cam();
		return false;
	}

	int cnt = amount_all_cams();

	if(MainActivity.me != null)
		MainActivity.me.setup_SectionsPagerAdapter(true);

	// With no cameras, page 0 shows either an OTG label or the no-ONVIF status, depending on
	// IP-only mode.
	if(cnt == 0)
	{
		String label;
		int label_code;

		if(!MUR.can_use_ip_cams_ONLY())
		{
			label = !BigUSBClass.hasSystemFeature(mcontext, null) ? MUR.s(mcontext, R.string.otg_not_found)
					: MUR.s(mcontext, R.string.it_support_otg);
			label_code = 0;
		}
		else
		{
			label_code = NewCam.STATUS_NO_ONVIF_CAMS_DETECTED;
			label = "";
		}

		if(MainActivity.me != null)
			MainActivity.me.change_page(0, label, label_code, null);
	}

	// from_code also serves as the delay in ms: 0 gives 1001, -1 gives 101, and any other value is
	// used as is. If bigUSB is null the delay is 2002 whatever was passed.
	if(from_code == 0)
		from_code = 1001;
	else if(from_code == -1)
		from_code = 101;

	int delay = bigUSB == null ? 2002 : from_code;

	mHandler.postDelayed(start_thread_all_cam_runn, delay);

	return true;
}


/**
 * Posts after 8 ms. In service mode it shows a toast with the given gravity; otherwise it hands
 * the text to the activity with -1.
 */
private void show_mess(final String mes,  final  int    gravity)
{

	try
	{
		Runnable log_Show = new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					Context appcon =  mcontext.getApplicationContext();

					if(use_CameraService)
					{
						MUR.Show_toast(appcon, mes, gravity, AA.SHORT );
					}
					else if((MainActivity.me != null) && !use_CameraService)
					{
						MainActivity.me.show_mess(mes, -1);
					}

				}
				catch (Exception ex)
				{
				}

			}
		};

		if(mHandler != null)
			mHandler.postDelayed(log_Show, 8);


	}catch (Exception ex)
	{

	}

}


public void start_thread_all_cam() 
{
	// A start still posted by an earlier restart would give each camera a second capture thread.
	mHandler.removeCallbacks(start_thread_all_cam_runn);
		
	   try
	   {
		   
		   // An exception from one camera ends the loop, so the cameras after it are not started.
		   Iterator<NewCam> iter = all_cams_list.iterator();
		   
		   while (iter.hasNext())
		   {
			   
			   NewCam new_camera = iter.next();
			   if(new_camera != null)  new_camera.start_thread(0, false);
		   } 
			  
	   }catch (Exception ex)
	   {
		  
	   }		   
			   
			   


	// Forced mode creates the USB class only if none exists yet.
	create_bigUSB_Ifneed(true);
	
}


public void stop_all_cameras(boolean stop_all)
{
	
	   Iterator<NewCam> iter = all_cams_list.iterator();
	   
	   while (iter.hasNext())
	   {
		   NewCam camera = iter.next();
		   
		   if(camera != null)
		   {
		     // Each stop is caught on its own, so one failing camera does not keep the rest
		     // running.
		     try
		     {
		    	 camera.stop_camera();
		    	 
		     }catch (Exception ex)
		     {
		    	 err = 0;
		     }
		   }
	   }
	
}




public void clear_all_cameras()
{
	// Replaces the list instead of clearing it, so a reference taken earlier still holds the old
	// cameras.
	all_cams_list = new ArrayList<NewCam>();
}



public void zero_all_usb_cameras()
{
	usb_cams_list = new ArrayList<UVCCamera>();
}
   
	 
public void zero_all_cameras()
{
	clear_all_cameras();
	
	ip_addrs_onvif = new ArrayList<String>();
	
}



public static void zero_all_ip_addr_list()
{
	
	all_ip_addr_list = null;
	
}


private int Reset_free_funcs_IfNeed()
{
	// Without PAA, an HD_capture of 3 drops to 2 and is saved. Returns 0 when it changed the value
	// and 1 otherwise.
	if(!MUR.IsPAA() && AA.HD_capture == 3)
	{
		AA.HD_capture = 2;

		ReadIniFile.Save_int_pref(null, MUR.s(mcontext, R.string.HD_capture), AA.HD_capture);

		return 0;
	}

	return 1;
}


public void zero_all_INALLY(boolean yes_full)
{
	yes_destroy = true;

	// Cameras are stopped before their lists are replaced, because afterwards they could no longer
	// be reached.
	stop_all_cameras(true);

	zero_all_usb_cameras();
	zero_all_cameras();
	zero_real_devices();

	Logs.destroy_IfCan();

	if(bigUSB != null)
		bigUSB.myUSB_monitor_destroy();

	StartStopAudio.Free();

	// A full teardown also resets the saved settings and counters for the next start.
	if(yes_full)
	{
		MeSettingsActivity.Yes_Need_show_warning_non_legal_disk_space_allocation_index = false;

		if(AA.start_service_code == AA.start_service_code_W_OLD_CAMERAS)
			save_real_devices();

		AA.enable_live_usb_audio = false;
		ReadIniFile.Save_bool_pref(null, MUR.s(mcontext, R.string.live_usb_audio), AA.enable_live_usb_audio);

		AA.landscape = true;

		Media_VideoBuf_Encoder.what_my_video_codec = -1;

		zero_all_ip_addr_list();

		Reset_free_funcs_IfNeed();

		counter_all_probes = 0;
		cur_position = 0;
	}

	MeCloud.Read_Write_all_cloud_list(ReadIniFile.pref, 1);

	// Cleared last, so the static helpers return 0 from then on.
	me = null;
}

	
   public static void init_vars()
   {
   }


    private void ajust_adv_settings_for_language()
	{
		
	}
	
	/**
	 * Returns index if that camera exists and has a stream, or else the first camera that does, or
	 * else index unchanged. Example: index 5 with three cameras, of which only camera 1 streams,
	 * returns 1. For -1, get throws, the exception is caught and -1 is returned.
	 */
	private int check_legal_camera_index(int index)
	{
		int camera_index = index;
		int count = 0;
		
		int cnt = all_cams_list.size();
		
		try
		{
			if(cnt > index && all_cams_list.get(index).exists_stream) return index;

			Iterator<NewCam> iter = all_cams_list.iterator();
			while (iter.hasNext())
			{
				NewCam dev = iter.next();
				if(dev.exists_stream == true)
				{
					camera_index = count;
					break;
				}

				count++;
                                    
			}
		}catch (Exception ex)
		{
		}
		
		return camera_index;
		
	}
	
	
        public static boolean itActivePage(int page_num)
        {        	
        	return  (cur_position == page_num);
        }
        


	public NewCam get_NewCamera(int index)
	{
		// Only the upper bound is checked, so a negative index makes get throw.
		if(index >= all_cams_list.size())  
			return null;

		return all_cams_list.get(index);
	}
	

private void update_film_list_IfCan()
{

	try
	{

		// Refreshes only when the player is not open and the file list screen is.
		boolean i_am_in_Start_Movie = ApPlay.me == null && MeFilesApp.me != null;

		if (i_am_in_Start_Movie)
		{
			MeFilesApp.me.update_file_list(500);
		}
	}
	catch (Exception ex)
	{
	}
}

	

public void refresh_all_pages_after_add_del_cams(Handler hh, int index, int from_code)
{

	MeSettingsActivity.finish_IfCan();

	if (MainActivity.me != null)
		MainActivity.me.removePages();

	// index and from_code reach Start_all_cameras as par and par3. A from_code of 0 later delays
	// the thread start by 1001 ms.
	postmes(AA.mes_OnvifFound_finished, index,   0, from_code,  0, "", "", 0, null);

}


private void check_camera_w_break_connection()
{
	err = 0;
	
	List<NewCam> deletele_list = new ArrayList<>();
	 
	need_refresh_all_cameras = false;

	Iterator<NewCam> itr = all_cams_list.iterator();
	while (itr.hasNext())
	{
		NewCam new_camera = itr.next();

		// Overwritten on each pass and recomputed after the loop from the list, so only the list
		// size decides.
		need_refresh_all_cameras = new_camera.ok_draw_frame == NewCam.STATUS_Need_refresh_screen && !new_camera.it_usb_cam;

		if(need_refresh_all_cameras)
		{
			deletele_list.add(new_camera);
		}
	}

	// If any non-USB camera asked for a screen refresh, its state and uri_index reset to 0 and a
	// full rebuild runs after 4 s. The retry loop below is then skipped.
	need_refresh_all_cameras = (deletele_list.size() > 0);

	if(need_refresh_all_cameras)
	{
		Iterator<NewCam> itr_ok = deletele_list.iterator();
		while (itr_ok.hasNext())
		{
			NewCam new_camera = itr_ok.next();
			new_camera.ok_draw_frame = 0;
			new_camera.uri_index = 0;

		}

		postmes(AA.mes_OnvifFound_finished, 2,   0, 0,  0, "", "", 4000, null);

		return;
	}





    itr = all_cams_list.iterator();
    while (itr.hasNext())
    {
	   NewCam new_camera = itr.next();
	
	   // A non-USB camera with a negative ok_draw_frame gets its thread restarted, and that value
	   // is passed to it.
	   if(!new_camera.it_usb_cam && new_camera.ok_draw_frame < 0 )
       {
		  new_camera.start_thread(new_camera.ok_draw_frame, false);
	    
       }
    	
	}
		
}




public static void delete_camera(String nm)
{	
	try
	{
		// remove(Object) drops only the first matching serial. The cloud entry is removed even
		// when the serial is not in the list.
		if(MeSettingsActivity.list_of_all_serials.indexOf(nm) != -1)
			     MeSettingsActivity.list_of_all_serials.remove(nm);

	}catch (Exception ex){}

	MeCloud.delete_cloud_from_list(nm);
	
}
	




////////////////////////////////////////   USB   //////////////////////////////////////////////////



public void start_camera_usb(String device_name, UVCCamera mUVCCamera)
{

	Runnable do_after_bad_connect_usb_camera_runn = new Runnable()
	{

		@Override
		public void run()
		{
			after_bad_connect_usb_camera();
		}
	};

   try
   {
	   NewCam new_camera = new NewCam(this, mcontext);
	   new_camera.set_uri_mediaProfiles(-1, null);
	   new_camera.set_usb_cam(mUVCCamera);
	   // Index -1, because this NewCam never enters all_cams_list. The rebuild makes a new one
	   // from the UVCCamera.
	   new_camera.start_netcam(device_name, device_name, -1, do_after_bad_connect_usb_camera_runn, 1);
	   new_camera.start_thread(0, true);
   }
   catch (Exception ex)
   {
   }

}
    




// BAD Connect   usb  camera
private void after_bad_connect_usb_camera()
{

	// par2 = -1 means the failed camera has no page index.
	postmes(AA.mess_change_cam_status, NewCam.STATUS_Bad_initialization, -1,  0,   0, null, "", 0,   null);

}


// GOOD Connect   usb  camera
public void after_good_connect_usb_camera(NewCam new_camera)
{
   try
   {
       // No more than 15 cameras are kept, and a connection beyond that is dropped silently.
       if(all_cams_list.size() >= 15)
       {
         return;
       }
   	
       counter_all_probes = 1;
       
	   synchronized (mSync_usbcam)
	   {
		   usb_cams_list.add(new_camera.mUVCCamera);
	   }
	   
       // Index 2 and from_code 0 lead to an immediate rebuild, then the camera threads start after
       // 1001 ms.
       refresh_all_pages_after_add_del_cams(mHandler, 2, 0);
    	
   }catch (Exception ex)
   {
	      
   }   	
}


///////////////////////////////////   конец  USB   //////////////////////////////////////////////////



public static void  update_my_cloud_for_all_cameras()
{
	if(InterClas.me == null) return;
	
	try
	{	   
	   Iterator<NewCam> iter = InterClas.me.all_cams_list.iterator();
	   
	   while (iter.hasNext())
	   {
		   NewCam new_camera = iter.next();
		   if(new_camera != null)  
		   {
			   // Only cameras with running_ffmpeg reload their cloud entry.
			   if(new_camera.running_ffmpeg)
			      new_camera.get_my_cloud_from_list();
		   }
	   }
		   
	}catch (Exception ex)
	{
	}	   
	
}



public static boolean Onvif_probe_finished()
{
	return counter_all_probes >= 1;
}



public void Show_toast(String mes)
{
   // The text travels in s_param2 as mes_common_info. It is saved in s_err and becomes a toast
   // only in service mode.
   postmes(AA.mes_common_info, 0,  0, 0, 0, "", mes,  0, null);
	
}




public static void save_camera_duration_all()
{
	try
	{		   
	   // If me is null, the NullPointerException is caught and nothing is saved.
	   Iterator<NewCam> iter = me.all_cams_list.iterator();
	   
	   while (iter.hasNext())
	   {
	      NewCam new_camera = iter.next();
	      if(new_camera != null)  new_camera.save_camera_duration();
	   }
		   
	}catch (Exception ex)
	{      	
	}	   			   
}



public void setup_DTC_params_all_cams()
{
	try
	{		   
	   Iterator<NewCam> iter = all_cams_list.iterator();
	   
	   while (iter.hasNext())
	   {
	      NewCam new_camera = iter.next();
	      if(new_camera != null)  new_camera.setup_DTC_params();
	   }
		   
	}catch (Exception ex)
	{      	
	}	   			   
	
}





public void do_change_hd_resolution(Context mContext, int who, int hd_resolution, Handler mHandler2)
{
	try
	{

		// The resolution is saved even when who matches no camera.
		AA.HD_capture = hd_resolution;
		
		ReadIniFile.Save_int_pref(null, MUR.s(mContext, R.string.HD_capture), AA.HD_capture);

		NewCam new_camera = get_NewCamera(who);
				
		if(new_camera != null)
		{
			set_new_resolution(new_camera, mHandler2);

			if(MainActivity.me != null)
			   MainActivity.me.set_controls_hd_video(who, false);
		
	
		}
	
   }catch (Exception ex)
   {
    	
   }	
	
}



public int Find_usb_camera()
{
	int who = -1;
	
	// Returns 0 when any USB camera is known, otherwise -1.
	if(usb_cams_list != null && usb_cams_list.size() > 0) who = 0;
		
	
	return  who;
	
}


private String getCurrentLanguage()
{
	String curr_lang = null;

	try
	{

		// On API 24 and later, the first entry of the default LocaleList is used. The method
		// returns null if lookup throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			curr_lang = LocaleList.getDefault().get(0).getLanguage();
		else
			curr_lang = Locale.getDefault().getLanguage();

	}catch (Exception ex)
	{

	}

	return curr_lang;
}



public void on_change_screen_orientation()
{
    try
	{
	   Iterator<NewCam> iter = all_cams_list.iterator();
	   
	   while (iter.hasNext())
	   {
		   NewCam new_camera = iter.next();
		   // Passes the orientation change to each camera.
		   if(new_camera != null)  new_camera.on_change_screen_orientation();
	   } 
		  
	}catch (Exception ex)
	{
	}  	
}


public void on_after_reward_video()
{
	try
	{

		Iterator<NewCam> iter = all_cams_list.iterator();
		while (iter.hasNext())
		{
			NewCam new_camera = iter.next();
			if(new_camera != null)
			{
				// Passes the reward event to each camera.
				new_camera.on_after_reward_video();
			}
		}
	}catch (Exception ex)
	{
	}
}



public static void zero_real_devices()
{

}

public void save_real_devices()
{
}


}
