/*
 * Loads the app's saved settings from the default SharedPreferences into static fields, mostly on
 * AA, and provides typed helpers to read and write single preference entries. read_ini_file must
 * run first because it assigns the shared static pref. Every helper falls back to that pref when
 * passed null, so calls made before it is set return -1, false or the given default. List-type
 * settings are stored as strings and parsed into ints. The storage choice is checked against
 * external storage and written back. Known camera serials are kept as one "#"-joined string.
 */
package am.am.archive;

import am.am.cloud.MeCloud;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.peltanex.usby8.R;

import za.za.core.AA;
import za.za.core.InterClas;
import za.za.core.MUR;
import za.za.rotate.ImageRotateClas;

public class ReadIniFile {
	/**
	 * Starts at -1 and is only ever set to 0: when no preferences are available, after the integer
	 * settings load, and when a target-uri read throws.
	 */
	static int err = -1;

	/**
	 * Stays null until read_ini_file or check_empty_pref assigns it; the Read_* and Save_* helpers
	 * use it whenever their own preferences argument is null.
	 */
	public static SharedPreferences pref = null;

	public static void read_ini_file(Context parent) {
		AA.targetSdk = MUR.get_targetSdkVersion(parent);
		pref  = PreferenceManager.getDefaultSharedPreferences(parent);
		if(pref == null){
			err = 0;return;
		}

		// Runs first-run setup before any values are read, so settings saved there are visible to
		// the reads below.
		check_empty_pref(parent);
		MeSaturationClass.read_satur_brit_hue(parent); // считываем значения светимости, насыщения, оттенка

		AA.was_show_live_usb_audio_info =  pref.getBoolean(MUR.s(parent, R.string.live_usb_audio_info), false);

		AA.was_show_warning_bad_manufactirer = Read_int(null, MUR.s(parent, R.string.was_showen_warning_bad_manufactirer), 0);


		AA.old_Result_EditText = pref.getString(MUR.s(parent, R.string.old_Result_EditText_KEY), "");
		AA.old_Schedule_EditText= pref.getString(MUR.s(parent, R.string.old_Schedule_EditText_KEY), "");
		// An empty schedule falls back to three fields 0, 0 and 45 joined by MeSEPAR_SYMBOL; the
		// 45 matches the default of interval_by_scedule_sec read further down.
		if(AA.old_Schedule_EditText.equalsIgnoreCase(""))AA.old_Schedule_EditText = "0"+CallDialogClas.MeSEPAR_SYMBOL+"0"+CallDialogClas.MeSEPAR_SYMBOL+"45";

		AA.enable_live_audio =pref.getBoolean(MUR.s(parent, R.string.enable_live_audio),true);
		AA.enable_live_usb_audio =pref.getBoolean(MUR.s(parent, R.string.live_usb_audio),false);

		AA.enable_audio =pref.getBoolean(MUR.s(parent, R.string.enable_audio),true);

		AA.record_usb_audio =pref.getBoolean(MUR.s(parent, R.string.record_usb_audio),false);
		AA.record_bluetooth_audio =pref.getBoolean(MUR.s(parent, R.string.record_bluetooth_audio),false);
		AA.record_wired_audio =pref.getBoolean(MUR.s(parent, R.string.record_wired_audio),false);
		AA.Usb_cam_ProductName =pref.getString(MUR.s(parent, R.string.fix_android10_problem),"");


		// Without RECORD_AUDIO permission both audio flags are forced off and persisted, so the
		// stored settings agree with the permission on later loads.
		if(!MUR.permission_exists(parent, Manifest.permission.RECORD_AUDIO)){
			AA.enable_audio  =false;
			Save_bool_pref(null, MUR.s(parent, R.string.enable_audio), AA.enable_audio );
			AA.enable_live_usb_audio  =false;
			Save_bool_pref(null, MUR.s(parent, R.string.live_usb_audio), AA.enable_live_usb_audio );
		}

		// таймер, сколько в минутах записываем в один файл
		AA.Max_long_video_file_Index = Read_list_index(pref, MUR.s(parent, R.string.pref_title_max_file_leng), 0); // сколько в одном файле минут = индекс в списке

		AA.show_motion =pref.getBoolean(MUR.s(parent, R.string.pref_title_show_motion_objects),false);

		AA.detector_smartness = Read_list_index(pref, MUR.s(parent, R.string.pref_title_motion_smartness), 2);

		// при старом файловом пространстве по умолчанию public memory, иначе внутренняя память
		int my_index_disk_space_allocation = MeSettingsActivity.INTERNAL_MEMORY_INDEX;
		// This default is used only when the stored storage index is missing or cannot be parsed.
		if (MUR.Use_old_FILE_FRAMEWORK()) my_index_disk_space_allocation=MeSettingsActivity.PUBLIC_MEMORY_INDEX;// PUBLIC MEMORY

		AA.disk_space_allocation_index = Read_list_index(pref, MUR.s(parent, R.string.pref_title_Disk_space_allocation), my_index_disk_space_allocation);

		AA.channels_mono_stereo = Read_list_index(pref, MUR.s(parent, R.string.channels_mono_stereo), 0); // стерео или моно
		AA.sound_bitrate = Read_list_index(pref, MUR.s(parent, R.string.sound_bitrate), 0);


		// The check may rewrite AA.disk_space_allocation_index to internal memory; saving
		// afterwards stores the possibly corrected value as a string, so the preference matches
		// what is in use.
		boolean non_legal = check_legal_disk_space_allocation_index(parent);
		if (non_legal) MeSettingsActivity.Yes_Need_show_warning_non_legal_disk_space_allocation_index = true;
		save_disk_space_allocation_index(parent, AA.disk_space_allocation_index);

		AA.enable_zoom = pref.getBoolean(MUR.s(parent, R.string.enable_zoom),true);
		AA.zoom_factor = Read_list_index(pref, MUR.s(parent, R.string.pref_zoom_factor), 0);

		AA.enable_schedule = pref.getBoolean(MUR.s(parent, R.string.pref_title_enable_schedule),false);
		// Mode 0 rebuilds MeSettingsActivity.list_of_all_serials from the stored "#"-joined
		// string.
		Read_Write_stroka_all_serials(null,0);
		AA.flag_show_review_goog_market= pref.getBoolean(MUR.s(parent, R.string.zflag_show_review_goog_market),false);

		AA.camera_0_duration_sec =Read_int(null, MUR.s(parent, R.string.cam_0_duration), 0);
		// This key is AA.USB_camera itself rather than a string resource.
		AA.camera_usb_duration_sec =Read_int(null, AA.USB_camera, 0);

		AA.HD_capture = Read_int(null, MUR.s(parent, R.string.HD_capture), 0);

		AA.use_FRAME_FORMAT_MJPEG = Read_int(null, MUR.s(parent, R.string.use_FRAME_FORMAT_MJPEG), 1);

		AA.HD_capture_phone = Read_int(null, MUR.s(parent, R.string.HD_capture_phone), 0);


		AA.photo_or_video = Read_int(null, MUR.s(parent, R.string.Photo), 0);

		AA.interval_by_scedule_sec = Read_int(null, MUR.s(parent, R.string.schedule), 45);

		err=0;

		// Derived from the index read earlier, so it must come after that read.
		AA.Max_long_video_file_sec = MeSettingsActivity.get_Max_long_video_file_from_index(AA.Max_long_video_file_Index);
		AA.my_louder_seek_position =Read_int(null, MUR.s(parent, R.string.my_louder_seek_position),0);
		// Converts the stored seek position into a gain, passing 100 as the scale.
		AA.cur_Gain_Amplitue_100 = MeSettingsActivity.get_cur_Gain_Amplitue_from_position(AA.my_louder_seek_position, 100 );

		AA.my_louder_seek_position_logar =Read_int(null, MUR.s(parent, R.string.my_louder_seek_position_logar), 40);

		AA.my_filter_position = Read_int(null, MUR.s(parent, R.string.my_filter_position_no),0);

		// Clouds are loaded before update_my_cloud_for_all_cameras runs below, so the per-camera
		// update sees the saved list.
		MeCloud.Read_Write_all_cloud_list(pref, 0); // считываем все облака

		AA.telegram_ID = pref.getString(MUR.s(parent, R.string.Telegram_ID),"");
		InterClas.update_my_cloud_for_all_cameras();

		AA.cur_index_camera = Read_int(pref, MUR.s(parent, R.string.android_camera_list),0);
		AA.use_android_camera =pref.getBoolean(AA.Android_camera,false);

		// -1 is the default when no speaker has been chosen.
		AA.Preferred_speaker = Read_int(pref, MUR.s(parent, R.string.Select_Speaker),-1);

		AA.sound_bitrate_bps  =  MeSettingsActivity.computr_audio_bitrate_reall(); // Считываем Фактический Битрейт звука

		AA.leg_INA=pref.getBoolean(MUR.s(parent, R.string.leg_INA),false);
		AA.rotate_index =ImageRotateClas.Read_Save(parent, -1,0);// читаем индекс поворота для USB camera


		// Resets this alarm field to its initial value on every load; the stored value is reached
		// only through Read_Save_USB_CAMERA_FR.
		AA.The_ALARM_PASSED_SECONDS_0_USB_CAMERA_FR = AA.The_ALARM_PASSED_SECONDS_0_USB_CAMERA_FR_init;

	}

	/**
	 * A flag of 0 reads the stored value, defaulting to the initial constant. Any other flag saves
	 * oldFR and returns 0.
	 */
	public static int Read_Save_USB_CAMERA_FR(Context parent, int oldFR, int flag_SaveRead_0_read) {
		int res = 0;
		if(flag_SaveRead_0_read==0){
		res =Read_int(null, "ALARM_PASSED_SECONDS_0_USB_CAMERA_FR",  AA.The_ALARM_PASSED_SECONDS_0_USB_CAMERA_FR_init);
		} else {
			Save_int_pref(null, "ALARM_PASSED_SECONDS_0_USB_CAMERA_FR", oldFR);
		}
		return res;
	}


	/**
	 * Returns 1 while the status key is missing or still 1, meaning first run. If CAMERA
	 * permission is held at that point, it saves the camera 0 duration and stores 0 so the setup
	 * happens once. Without permission the flag stays 1 and setup is retried on the next call.
	 * Returns 0 when no preferences exist. Exceptions are swallowed and res keeps whatever was
	 * read.
	 */
	public static int  check_empty_pref(Context parent) {
		int res =1;
		pref  = PreferenceManager.getDefaultSharedPreferences(parent);
		if(pref == null){
			return 0;
		}

		try {
			String str_status_empty_prefs = MUR.s(parent, R.string.status_empty_prefs);
			res = pref.getInt(str_status_empty_prefs, 1);
			if (res == 1) {
				if (MUR.permission_exists(parent, Manifest.permission.CAMERA)) {
					// устанавливаем при первоначальной настройке
					MeSettingsActivity.Save_Read_Save_camera_0_duration(parent, 0);
					Save_int_pref(null, str_status_empty_prefs, 0);
				}
			}
		}catch (Exception e){}


		return res;
	}



	/**
	 * Returns -1 rather than the default when both preferences are null or getInt throws, for
	 * example when the key holds another type. Read_int(null, "k", 45) before read_ini_file gives
	 * -1.
	 */
	public static int Read_int(SharedPreferences my_pref, String desired_str, int default_int) {
		if(my_pref == null) my_pref=pref;
		if(my_pref ==null)return -1;
		int res = -1;
		try {
			res = my_pref.getInt(desired_str,  default_int);

		}catch (Exception e) {
		}
		return res;
	}

	/**
	 * Returns true when the commit ran without an exception; commit's own boolean result is not
	 * checked.
	 */
	public static boolean Save_int_pref(SharedPreferences my_pref, String preferance_name, int value) {
		if(my_pref == null) my_pref=pref;
		if(my_pref ==null)return false;
		boolean res = false;
		try {
			SharedPreferences.Editor editorPref =  my_pref.edit();
			editorPref.putInt(preferance_name, value);
			editorPref.commit();
			res = true;
		}catch (Exception e) {
		}
		return res;
	}

	/**
	 * List values are stored as strings, so the default is turned into a string and parsed back
	 * when the key is missing. A stored "3" gives 3, and "abc" gives default_int. There is no null
	 * check on the shared pref: a null pref throws inside the try and also yields the default.
	 */
	public static int Read_list_index(SharedPreferences my_pref, String desired_str, int default_int) {
		if(my_pref == null) my_pref=pref;
		int res = default_int;
		try {
			String str_res_main =  my_pref.getString(desired_str,  String.valueOf(default_int));

			res = Integer.parseInt(str_res_main);
		}catch (Exception e) {}
		return res;
	}


	// если внешнее хранилище недоступно, переключаемся на внутреннюю память
	public static boolean check_legal_disk_space_allocation_index(Context context) {
		// Checks only when storage is not already internal and the old file framework is off. Any
		// result other than 1 switches the in-memory index to internal and returns true so the
		// caller can raise the warning; the caller persists the change.
		if (AA.disk_space_allocation_index != MeSettingsActivity.INTERNAL_MEMORY_INDEX && !MUR.Use_old_FILE_FRAMEWORK()) {
			int check_externalstorage = ExternalstorageClas.check_externalstorage(context);
			if (check_externalstorage != 1) {
				AA.disk_space_allocation_index = MeSettingsActivity.INTERNAL_MEMORY_INDEX;
				return true;
			}
		}
		return false;
	}


	/**
	 * Sets the static field and the stored string together so they stay in step.
	 */
	public static boolean save_disk_space_allocation_index(Context context, int record_temp_sd) {
		AA.disk_space_allocation_index =record_temp_sd;
		return Save_str_preferences(pref, MUR.s(context, R.string.pref_title_Disk_space_allocation),String.valueOf(record_temp_sd));

	}

	public static boolean Save_bool_pref(SharedPreferences my_pref, String preferance_name, boolean value) {
		if(my_pref == null) my_pref=pref;
		if(my_pref ==null)return false;
		boolean res = false;
		try {
			SharedPreferences.Editor editorPref =  my_pref.edit();
			editorPref.putBoolean(preferance_name, value);
			editorPref.commit();
			res = true; // значит успешно сохранили.
		}catch (Exception e) {
		}
		return res;
	}

	public static boolean Save_str_preferences(SharedPreferences custom_parferences, String preferance_name, String value) {
		if(custom_parferences == null) custom_parferences=pref;
		if(custom_parferences ==null)return false;
		boolean res = false;
		try {
			SharedPreferences.Editor editor =   custom_parferences .edit();
			// A null key skips the write and leaves the result false.
			if((editor !=null) && (preferance_name !=null)){
				editor.putString(preferance_name,value);
				editor.commit();
				res = true; // значит успешно сохранили.
			}
		}catch (Exception e) {
		}
		return res;
	}


	/**
	 * The key is the resource string plus the serial, giving one entry per camera. Read mode
	 * returns the stored value with index as the default. Save mode returns index unchanged.
	 */
	public static int Read_Save_target_uri_index(SharedPreferences custom_pref,Context context, String serial,  int index, boolean esi_read_save_1_save) {
		if(custom_pref == null) custom_pref=pref;
		if(custom_pref ==null)return index;
		int res = index;
		String desired_str = MUR.s(context, R.string.target_uri_index)+serial;
		if(esi_read_save_1_save == false){
			try {
				res =  custom_pref.getInt(desired_str,  index);
			}catch (Exception e) {
				err = 0;
			}
		}else{
			Save_int_pref(custom_pref, desired_str, index);
		}
		return res;
	}


	/**
	 * Mode 0 clears the list and refills it from the stored string, split on "#", trimmed, and
	 * skipping empties and duplicates. "#A#B#A" gives [A, B]. Mode 1 saves the list. Any other
	 * mode only adds serial in memory, so mode 1 must follow to persist it. Exceptions are
	 * swallowed.
	 */
	public static void Read_Write_stroka_all_serials(String serial, int SaveRead_2_no_0_read_1_write) {
		try {
		if(pref == null){
			return;
		}
			String my_stroka_all__serial = "";
			if(SaveRead_2_no_0_read_1_write==0){
				my_stroka_all__serial =  pref.getString("my_stroka_all__serial25",  my_stroka_all__serial);
				MeSettingsActivity.list_of_all_serials.clear();
				String[] my_stroka_all__serial_array = my_stroka_all__serial.split("#");
				for(int i=0; i<my_stroka_all__serial_array.length;i++){
					String curr_ser =my_stroka_all__serial_array[i].trim();
					if(MUR.S_empty(curr_ser) == false)
					if (MeSettingsActivity.list_of_all_serials.indexOf(curr_ser) == -1) {
						MeSettingsActivity.list_of_all_serials.add(curr_ser);
					}
				}
			}else if(SaveRead_2_no_0_read_1_write == 1) {
				// Each serial is prefixed with "#", so [A, B] becomes "#A#B". The leading empty
				// piece is skipped on read.
				for(String curr_ser: MeSettingsActivity.list_of_all_serials){
					my_stroka_all__serial += "#"+curr_ser;
				}
				ReadIniFile.Save_str_preferences(pref, "my_stroka_all__serial25", my_stroka_all__serial);
			}else{
				if(MUR.S_empty(serial) == false)
				if (MeSettingsActivity.list_of_all_serials.indexOf(serial) == -1) {
					MeSettingsActivity.list_of_all_serials.add(serial);
				}
			}

		}catch (Exception e) {

		}
	}

}
