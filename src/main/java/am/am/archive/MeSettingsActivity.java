/*
 * Shows the app's settings screen through the older PreferenceActivity API. onCreate reads the
 * requested page from the launching intent's data string into zakaz, and onPostCreate then
 * inflates either that page's XML sections or the full list, choosing sections by the current
 * camera's serial and type. Every bound preference shares one change listener, which writes the
 * new value into static AA fields or the current MeCloud entry and then restarts audio, refreshes
 * the main screen or opens an info dialog. The static me field holds the live instance, so static
 * helpers such as show_core_path and invoke_public_folder_Dialog can rebind summaries while the
 * screen is open. Static helpers for storage-folder dialogs, camera durations, review prompts and
 * info dialogs are also called from outside the screen.
 */
package am.am.archive;

import am.am.cloud.MeCloud;
import am.am.cloud.MeRequest;
import am.am.cloud.TelegramUtil;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.UserMessagingPlatform;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.peltanex.usby8.R;

import tech.lanvovel.cam.audio.StartStopAudio;

import za.za.ads.Ads;
import za.za.core.AA;
import za.za.core.InterClas;
import za.za.core.MUR;
import za.za.core.MainActivity;
import za.za.core.NewCam;
import za.za.core.ShowPopMenu_Microphone;

public class MeSettingsActivity extends PreferenceActivity {

	public static List<String> list_of_all_serials = new ArrayList<String>();
	public static boolean Yes_Need_show_warning_non_legal_disk_space_allocation_index = false;
	/**
	 * Storage choices are encoded as spaced values: internal 0, public 110 and SD card 220. Checks
	 * such as index < SD_CARD_MEMORY_INDEX in zapret_use_SAF_folder and
	 * do_show_dialog_Disk_space_allocation depend on this ascending order.
	 */
	public static int INTERNAL_MEMORY_INDEX = 0;
	public static int PUBLIC_MEMORY_INDEX = INTERNAL_MEMORY_INDEX + 110;
	public static int SD_CARD_MEMORY_INDEX = PUBLIC_MEMORY_INDEX + 110;
	/**
	 * Line separators appended to dialog messages: PROPUSK1 ends most info texts, and PROPUSK2
	 * adds a blank line after folder notes.
	 */
	public static String PROPUSK1 = "\n";
	public static String PROPUSK2 = "\n\n";
	/**
	 * The live instance, set in onCreate and cleared in onDestroy. Static helpers read it to
	 * rebind summaries or to open folders, and treat null as "screen not shown"; for example,
	 * is_paused returns true.
	 */
	public static MeSettingsActivity me = null;
	static int err = 0;
	/**
	 * Cloud entry for the current camera's serial, fetched again each time the screen is built.
	 * The record mode and the alarm-on-detection flag are read from it and written to it, not to
	 * AA.
	 */
	static MeCloud myCloud = null;
	/**
	 * Created on the thread that builds the activity. It is passed to every dialog opened from
	 * here, and show_dialog_Disk_space_allocation posts to it.
	 */
	final Handler mHandler = new Handler();
	boolean paused = false;
	/**
	 * Page name taken from the intent's data string. Null, or a name that matches no page, builds
	 * the full settings list.
	 */
	String zakaz = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs before
		// super.onCreate. A refused request is swallowed so that creation continues.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = this.getWindow();
			if (window != null) {
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (Exception ex) {
		}
		me = this;
		try {
			zakaz = null;
			Intent intent = getIntent();
			if (intent != null) {
				zakaz = intent.getDataString();
			}
			// The theme has to be set before super.onCreate to apply. Any named page other than
			// live USB audio gets the dialog theme, while the audio page and the full list keep
			// the default theme.
			if (zakaz != null) {
				String str = S(R.string.live_usb_audio);
				if (!zakaz.equalsIgnoreCase(str)) {
					setTheme(R.style.MyDialog4settings);
				}
			}
			super.onCreate(savedInstanceState);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		} catch (Exception ex) {
		}
		Show2("onCreate");
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// When the main activity exists and is not shutting down, the cloud list and the ini file
		// are processed again so the main screen picks up edits made here.
		if (MainActivity.me != null) {
			if (!MainActivity.me.yes_destroy) {
				MeCloud.Read_Write_all_cloud_list(ReadIniFile.pref, 1);
				ReadIniFile.read_ini_file(this);
			}
		}
		// me is cleared before check_pai runs, so static checks reached from there, such as
		// is_paused, already see no settings screen.
		me = null;
		try {
			if (MainActivity.me != null) {
				MainActivity.me.check_pai();
			}
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	/**
	 * Maps AA.sound_bitrate to bits per second. Index 1 gives 300*1024 = 307200; index 0 and any
	 * other value give 128*1024 = 131072.
	 */
	public static int computr_audio_bitrate_reall() {
		int reall_bit_rate;
		switch (AA.sound_bitrate) {
			case 0:
			default:
				reall_bit_rate = 128 * 1024;
				break;
			case 1:
				reall_bit_rate = 300 * 1024;
				break;
		}
		return (reall_bit_rate);
	}

	public static void on_sd_card_permission(Context context) {
		// The permission handling comes first, then check_empty_pref fills in any preferences that
		// may still be empty.
		MUR.on_sd_card_permission(context);
		ReadIniFile.check_empty_pref(context);
	}

	/**
	 * Adds an empty-titled category as a visual spacer; set_line_transparent does the same with
	 * the transparent layout and closes the short pages.
	 */
	private void set_line() {
		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader, R.string.pref_empty);

		getPreferenceScreen().addPreference(fakeHeader);
	}

	private void set_line_transparent() {
		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		set_PreferenceCategory_transparent(fakeHeader, R.string.pref_empty);

		getPreferenceScreen().addPreference(fakeHeader);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The screen is built here, after super.onCreate has run and zakaz has been read in
		// onCreate.
		setupSimplePreferencesScreen();
	}

	/**
	 * Builds the single-pane settings UI; the sections shown depend on the
	 * requested page (zakaz) and on the current camera.
	 */
	private void setupSimplePreferencesScreen() {
		// In the simplified UI, fragments are not used at all and we instead
		// use the older PreferenceActivity APIs.

		MeSettingsActivity.myCloud = MeCloud.get_cloud_from_list(Get_cur_serial(), true);
		// Every Get_cur_serial call looks up the current camera again, so all these checks refer
		// to whichever camera InterClas.cur_position selects at build time.
		boolean is_usb_cam = MUR.Check_usb_cam(Get_cur_serial());
		boolean is_phone_cam = MUR.Check_android_camera(Get_cur_serial());
		boolean is_hdmi_camera = it_hdmi_dev();

		// Page names are compared case-insensitively with localized strings. The first match adds
		// its sections and returns, and anything else falls through to the full list below.
		if (zakaz != null) {
			String str = S(R.string.pref_header_system);
			if (zakaz.equalsIgnoreCase(str)) {
				addPreferencesFromResource(get_pref_general());
				bindPreferenceOnClick(findPreference(MUR.s(this, R.string.about_app)));
				//---------------------------------------------
				set_line_transparent();
				return;
			}
			str = S(R.string.pref_header_disk);
			if (zakaz.equalsIgnoreCase(str)) {
				addPreferencesFromResource(R.xml.pref_general_disk);
				bindPreferenceOnClick(findPreference(S(R.string.about_app)));
				//---------------------------------------------
				PreferenceCategory fakeHeader = new PreferenceCategory(this);
				set_PreferenceCategory(fakeHeader, R.string.pref_header_disk);
				getPreferenceScreen().addPreference(fakeHeader);
				addPreferencesFromResource(R.xml.pref_disk);
				bindPreferenceSummaryToValue(findPreference(S(R.string.pref_title_Disk_space_allocation)),
						AA.disk_space_allocation_index);
				bindPreferenceSummaryToValue(findPreference(S(R.string.pref_title_max_file_leng)),
						AA.Max_long_video_file_Index);
				//---------------------------------------------
				set_line_transparent();
				return;
			}
			// This page is the one opened by the "choose folder" action in show_info, which passes
			// the same string as the intent data.
			str = S(R.string.pref_title_Disk_space_allocation_info);
			if (zakaz.equalsIgnoreCase(str)) {
				addPreferencesFromResource(get_pref_general());
				bindPreferenceOnClick(findPreference(S(R.string.about_app)));
				//---------------------------------------------
				PreferenceCategory fakeHeader = new PreferenceCategory(this);
				set_PreferenceCategory(fakeHeader, R.string.pref_header_disk);
				getPreferenceScreen().addPreference(fakeHeader);
				addPreferencesFromResource(R.xml.pref_file_allocation);
				bindPreferenceSummaryToValue(findPreference(S(R.string.pref_title_Disk_space_allocation)),
						AA.disk_space_allocation_index);
				//---------------------------------------------
				set_line_transparent();
				return;
			}

			// The audio page has no general or disk sections and, unlike the other pages, no
			// closing spacer.
			str = S(R.string.live_usb_audio);
			if (zakaz.equalsIgnoreCase(str)) {
				addPreferencesFromResource(R.xml.pref_general_audio);
				//---------------------------------------------
				PreferenceCategory fakeHeader2 = new PreferenceCategory(this);
				set_PreferenceCategory(fakeHeader2, R.string.Select_Mic);
				getPreferenceScreen().addPreference(fakeHeader2);
				addPreferencesFromResource(R.xml.pref_audiorecord_microphone);
				bindPreferenceSummaryToValue(findPreference(S(R.string.record_usb_audio)),
						AA.record_usb_audio);
				bindPreferenceSummaryToValue(findPreference(S(R.string.record_bluetooth_audio)),
						AA.record_bluetooth_audio);
				bindPreferenceSummaryToValue(findPreference(S(R.string.record_wired_audio)),
						AA.record_wired_audio);
				//---------------------------------------------
				PreferenceCategory fakeHeader = new PreferenceCategory(this);
				set_PreferenceCategory(fakeHeader, R.string.sound_bitrate);
				getPreferenceScreen().addPreference(fakeHeader);
				addPreferencesFromResource(R.xml.pref_audiorecord_microphone_quality);
				bindPreferenceSummaryToValue(findPreference(S(R.string.channels_mono_stereo)),
						AA.channels_mono_stereo);
				bindPreferenceSummaryToValue(findPreference(S(R.string.sound_bitrate)),
						AA.sound_bitrate);
				bindPreferenceOnClick(findPreference(S(R.string.record_bluetooth_audio_help)));
				//---------------------------------------------
				return;
			}
		}

		// Full list: general, disk, video record, audio, then zoom, photo, motion detector and
		// alarm depending on camera type, and privacy policy last.
		addPreferencesFromResource(get_pref_general());
		bindPreferenceOnClick(findPreference(S(R.string.about_app)));
		//---------------------------------------------
		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader, R.string.pref_header_disk);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.pref_disk);
		bindPreferenceSummaryToValue(findPreference(S(R.string.pref_title_Disk_space_allocation)),
				AA.disk_space_allocation_index);
		bindPreferenceSummaryToValue(findPreference(S(R.string.pref_title_max_file_leng)),
				AA.Max_long_video_file_Index);
		//---------------------------------------------
		fakeHeader = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader, R.string.pref_header_videorecord);
		getPreferenceScreen().addPreference(fakeHeader);
		int id_videorecord;
		// USB cameras get their own video-record XML, but both variants bind the same record-mode
		// key.
		if (is_usb_cam) {
			id_videorecord = R.xml.pref_videorecord_usb;
		} else {
			id_videorecord = R.xml.pref_videorecord;
		}
		addPreferencesFromResource(id_videorecord);
		int videorecord_mode;
		// Without a cloud entry the record mode summary shows value 0.
		if (myCloud != null) {
			videorecord_mode = myCloud.videorecord_mode;
		} else {
			videorecord_mode = 0;
		}
		bindPreferenceSummaryToValue(findPreference(S(R.string.pref_title_recordmode)),
				videorecord_mode);
		//---------------------------------------------
		fakeHeader = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader, R.string.pref_title_enable_audio);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.pref_audiorecord);
		bindPreferenceSummaryToValue(findPreference(S(R.string.enable_audio)),
				AA.enable_audio);
		bindPreferenceSummaryToValue(findPreference(S(R.string.sound_bitrate)),
				AA.sound_bitrate);
		bindPreferenceSummaryToValue(findPreference(S(R.string.channels_mono_stereo)),
				AA.channels_mono_stereo);
		bindPreferenceSummaryToValue(findPreference(S(R.string.record_usb_audio)),
				AA.record_usb_audio);
		bindPreferenceSummaryToValue(findPreference(S(R.string.record_bluetooth_audio)),
				AA.record_bluetooth_audio);
		bindPreferenceOnClick(findPreference(S(R.string.record_bluetooth_audio_help)));
		bindPreferenceSummaryToValue(findPreference(S(R.string.record_wired_audio)),
				AA.record_wired_audio);
		//---------------------------------------------
		if (!is_phone_cam) {
			fakeHeader = new PreferenceCategory(this);
			set_PreferenceCategory(fakeHeader, R.string.pref_zoom_factor);
			getPreferenceScreen().addPreference(fakeHeader);
			addPreferencesFromResource(R.xml.pref_zoom);
			bindPreferenceSummaryToValue(findPreference(S(R.string.enable_zoom)),
					AA.enable_zoom);
			bindPreferenceSummaryToValue(findPreference(S(R.string.pref_zoom_factor)),
					AA.zoom_factor);
		}
		//---------------------------------------------
		fakeHeader = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader, R.string.pref_header_videorecord_photo);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.pref_videorecord_photo);
		bindPreferenceSummaryToValue(findPreference(S(R.string.pref_title_enable_schedule)),
				AA.enable_schedule);
		bindPreferenceOnClick(findPreference(S(R.string.schedule)));
		//---------------------------------------------
		if (!is_hdmi_camera) {
			fakeHeader = new PreferenceCategory(this);
			set_PreferenceCategory(fakeHeader, R.string.pref_header_motion_detector);
			getPreferenceScreen().addPreference(fakeHeader);
			addPreferencesFromResource(R.xml.pref_motion_detector);
			bindPreferenceSummaryToValue(findPreference(S(R.string.pref_title_show_motion_objects)),
					AA.show_motion);
			bindPreferenceSummaryToValue(findPreference(S(R.string.pref_title_motion_smartness)),
					AA.detector_smartness);
		}
		//---------------------------------------------

		if (!is_hdmi_camera) {
			fakeHeader = new PreferenceCategory(this);
			set_PreferenceCategory(fakeHeader, R.string.pref_alarm);
			getPreferenceScreen().addPreference(fakeHeader);
			addPreferencesFromResource(R.xml.pref_alarm);
			boolean can_alarm_on_dtc = MeSettingsActivity.myCloud.can_alarm_on_dtc;
			bindPreferenceSummaryToValue(findPreference(S(R.string.can_alarm_on_dtc)),
					can_alarm_on_dtc);
			bindPreferenceOnClick(findPreference(S(R.string.alarm_setup)));
			// Passing null only attaches the change listener: no list summary, check state or icon
			// is set for this preference.
			bindPreferenceSummaryToValue(findPreference(S(R.string.alarm_setup)),
					null);
		}

		//---------------------------------------------
		fakeHeader = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader, R.string.Privacy_Policy);
		getPreferenceScreen().addPreference(fakeHeader);
		int id_privacy_policy;
		// The privacy XML with an options entry is chosen when Ads.isPrivacyOptionsRequired is
		// set.
		if (Ads.isPrivacyOptionsRequired) {
			id_privacy_policy = R.xml.prefer_privacy_policy_w_options;
		} else {
			id_privacy_policy = R.xml.prefer_privacy_policy;
		}
		addPreferencesFromResource(id_privacy_policy);
		bindPreferenceOnClick(findPreference(S(R.string.Privacy_Policy)));
		// If the loaded XML has no such key, findPreference yields null and bindPreferenceOnClick
		// returns without binding.
		bindPreferenceOnClick(findPreference(S(R.string.PrivacyOptionsRequired)));
	}

	@Override
	public boolean onIsMultiPane() {
		// ALWAYS_SIMPLE_PREFS is true, so isSimplePreferences is true and this returns false on
		// every device; onBuildHeaders then loads no headers.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// Only the size bits of screenLayout are compared, so XLARGE counts, and so would any
		// larger size.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown.
	 */
	private static boolean isSimplePreferences(Context context) {
		return ALWAYS_SIMPLE_PREFS
				|| !isXLargeTablet(context);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		if (!isSimplePreferences(this)) {
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}

	private void bindPreferenceOnClick(Preference preference) {
		// Null is expected here, because findPreference returns null for keys that the loaded XML
		// lacks.
		if (preference == null) {
			return;
		}

		preference.setOnPreferenceClickListener(onPreferenceClickListener);
	}

	/**
	 * One listener serves every clickable preference and dispatches on the key. Each check is
	 * independent, so only the block whose localized string equals the key acts.
	 */
	private Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			final Activity activity = MeSettingsActivity.this;
			String key = preference.getKey();

			if (key.equalsIgnoreCase(S(R.string.about_app))) {
				call_help_html(activity, MUR.s(activity, R.string.about_app_htm));
			}
			if (key.equalsIgnoreCase(S(R.string.record_bluetooth_audio_help))) {
				ShowPopMenu_Microphone.call_help_pageIfCan(activity, mHandler,
						3, true);
			}
			// The schedule editor opens only while the schedule checkbox is on.
			if (key.equalsIgnoreCase(S(R.string.schedule))) {
				if (AA.enable_schedule) {
					Show_schedule();
				}
			}
			if (key.equalsIgnoreCase(S(R.string.alarm_setup))) {
				Show_alarm_setup();
			}
			if (key.equalsIgnoreCase(S(R.string.Privacy_Policy))) {
				MainActivity.Show_PrivacyPolicy(activity);
			}
			if (key.equalsIgnoreCase(S(R.string.PrivacyOptionsRequired))) {
				UserMessagingPlatform.showPrivacyOptionsForm(MeSettingsActivity.this, null);
			}
			// Returning false leaves the click unconsumed, so the framework's default handling of
			// the preference still runs.
			return false;
		}
	};

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 *
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private boolean bindPreferenceSummaryToValue(Preference preference, Object value_obj) {
		// Set the listener to watch for value changes.
		if (preference == null) {
			return (false);
		}
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		String value_str = null;
		// value_str is non-null exactly when value_obj is. For example, Integer 1 becomes "1",
		// which picks the list entry whose value is "1", while Boolean true becomes "true" and
		// checks a checkbox.
		if (value_obj != null) {
			set_list(preference, value_obj);

			value_str = value_obj.toString();
		}
		if (value_str != null) {
			set_CheckBox(preference, value_obj);
		}
		// Only PreferenceScreen entries react; the others return at the type check.
		set_Screen(preference, value_obj);

		return true;
	}

	private static void set_list(Preference preference, Object value_obj) {
		if (!(preference instanceof ListPreference)) {
			return;
		}
		try {
			String preference_key = preference.getKey();
			String value_str = value_obj.toString();
			ListPreference listPreference = (ListPreference) preference;
			// The summary names the entry whose value is the stored one. For example, "110" in the
			// storage list shows its second entry. A value that no entry has clears the summary.
			int index = listPreference.findIndexOfValue(value_str);
			// Set the summary to reflect the new value.
			CharSequence summary_str = null;
			if (index >= 0) {
				summary_str = listPreference.getEntries()[index];
			}
			// A null summary clears any text left from an earlier binding.
			preference.setSummary(summary_str);
		} catch (Exception ex) {
		}
	}

	private static void set_CheckBox(Preference preference, Object value_obj) {
		if (!(preference instanceof CheckBoxPreference)) {
			return;
		}
		String value_str = value_obj.toString();
		CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
		// parseBoolean yields true only for "true" in any letter case, so a value such as "1"
		// leaves the box unchecked.
		boolean checked = Boolean.parseBoolean(value_str);
		checkBoxPref.setChecked(checked);
	}

	private static void set_Screen(Preference preference, Object value_obj) {
		if (!(preference instanceof PreferenceScreen)) {
			return;
		}
		try {
			String value_str = null;
			if (value_obj != null) {
				value_str = value_obj.toString();
			}
			PreferenceScreen screen = (PreferenceScreen) preference;
			if (value_str != null) {
				Activity activity = me;
				int IDicon;
				// The value's text is used as a drawable name, resolved through get_id against the
				// live instance me. The result -1, returned when me is null or the lookup throws,
				// leaves the icon unchanged.
				IDicon = get_id(activity, "drawable", value_str);
				if (IDicon != -1) {
					screen.setIcon(IDicon);
				}
			}
		} catch (Exception ex) {
		}
	}

	private void set_PreferenceCategory(PreferenceCategory preferenceCategory, int id_source) {
		// Section headers use the custom_categ layout; the transparent variant below uses
		// custom_category_transp.
		preferenceCategory.setTitle(id_source);
		preferenceCategory.setLayoutResource(R.layout.custom_categ);
	}

	private void set_PreferenceCategory_transparent(PreferenceCategory preferenceCategory, int id_source) {
		preferenceCategory.setTitle(id_source);
		preferenceCategory.setLayoutResource(R.layout.custom_category_transp);
	}

	public String S(int id_str) {
		// All preference keys in this class are compared against these localized strings, so a key
		// changes along with its string resource.
		return (getString(id_str));
	}

	private int get_pref_general() {
		int ID_pref_general = R.xml.pref_general;
		// The SDK 35 variant is chosen only when the screen is in portrait and
		// MUR.is_SDK35_w_Android15 agrees; otherwise pref_general is used.
		if (MUR.Check_portrait(this)) {
			if (MUR.is_SDK35_w_Android15(this)) {
				ID_pref_general = R.xml.pref_general_for_sdk35;
			}
		}
		return ID_pref_general;
	}

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new
			Preference.OnPreferenceChangeListener() {

				// Returning true at the end accepts the change, so the framework stores the new
				// value under the preference's key while this code mirrors it into AA or myCloud.
				@Override
				public boolean onPreferenceChange(Preference preference, Object value_obj) {
					final Activity activity = MeSettingsActivity.this;
					String value_str = value_obj.toString();

					if (preference == null) {
						return true;
					}

					String key = preference.getKey();
					if (preference instanceof CheckBoxPreference) {
						set_CheckBox(preference, value_obj);
						boolean bVal = Boolean.parseBoolean(value_str);
						// The microphone permission is requested only when audio is switched on;
						// switching it off just clears the flag.
						if (key.equalsIgnoreCase(S(R.string.enable_audio))) {
							AA.enable_audio = bVal;
							if (bVal) {
								on_enable_audio();
							}
						}
						if (key.equalsIgnoreCase(S(R.string.enable_zoom))) {
							AA.enable_zoom = bVal;
							if (MainActivity.me != null) {
								MainActivity.me.do_update_zoom_factor(true);
							}
							if (!bVal) {
								show_info(activity, S(R.string.enable_zoom), mHandler,
										null, null,
										null, 0);
							}
						}
						// Each audio-source switch stores its flag, restarts the audio engine and
						// then passes its own code to the microphone help page: 1 here, 3 for
						// Bluetooth and 2 for wired.
						if (key.equalsIgnoreCase(S(R.string.record_usb_audio))) {
							AA.record_usb_audio = bVal;
							StartStopAudio.check_restart_StartStopAudio(true);
							ShowPopMenu_Microphone.call_help_pageIfCan(activity, mHandler,
									1, bVal);
						}
						if (key.equalsIgnoreCase(S(R.string.record_bluetooth_audio))) {
							AA.record_bluetooth_audio = bVal;
							StartStopAudio.check_restart_StartStopAudio(true);
							ShowPopMenu_Microphone.call_help_pageIfCan(activity, mHandler,
									3, bVal);
						}
						if (key.equalsIgnoreCase(S(R.string.record_wired_audio))) {
							AA.record_wired_audio = bVal;
							StartStopAudio.check_restart_StartStopAudio(true);
							ShowPopMenu_Microphone.call_help_pageIfCan(activity, mHandler,
									2, bVal);
						}
						if (key.equalsIgnoreCase(S(R.string.pref_title_enable_schedule))) {
							AA.enable_schedule = bVal;
							if (AA.enable_schedule) {
								show_info(activity, S(R.string.pref_title_enable_schedule), mHandler,
										null, null,
										null, 0);
							}
						}
						// This flag lives on the current camera's cloud entry, so each camera
						// keeps its own setting.
						if (key.equalsIgnoreCase(S(R.string.can_alarm_on_dtc))) {
							if (myCloud != null) {
								myCloud.can_alarm_on_dtc = bVal;
							}
							if (bVal) {
								show_info(activity, S(R.string.can_alarm_on_dtc), mHandler,
										null, null,
										null, 0);
							}
						}
						if (key.equalsIgnoreCase(S(R.string.pref_title_show_motion_objects))) {
							AA.show_motion = bVal;
							if (AA.show_motion) {
								show_info(activity, S(R.string.pref_title_show_motion_objects), mHandler,
										null, null,
										null, 0);
							}
						}
					} else if (preference instanceof ListPreference) {
						set_list(preference, value_obj);
						// List values are numeric strings; for example, "110" for disk allocation
						// becomes PUBLIC_MEMORY_INDEX.
						int index = Integer.parseInt(value_str);
						if (key.equalsIgnoreCase(S(R.string.pref_title_Disk_space_allocation))) {
							AA.disk_space_allocation_index = index;
							// The folder dialog is posted, so it opens after this callback has
							// returned.
							show_dialog_Disk_space_allocation(index);
							err = 0;
						}

						if (key.equalsIgnoreCase(S(R.string.pref_title_motion_smartness))) {
							AA.detector_smartness = index;
							if (InterClas.me != null) {
								// Smartness applies to the detectors of all cameras, not only the
								// current one.
								InterClas.me.setup_DTC_params_all_cams();
							}
							show_info(activity, S(R.string.pref_title_motion_smartness), mHandler,
									null, null,
									null, 0);
						}

						if (key.equalsIgnoreCase(S(R.string.pref_title_recordmode))) {
							if (myCloud != null) {
								myCloud.videorecord_mode = index;
							}
							if (MainActivity.me != null) {
								// The record mode is per camera, and the main screen is redrawn so
								// it reflects the new mode.
								MainActivity.me.do_update_screen(-1, false);
							}
						}
						if (key.equalsIgnoreCase(S(R.string.pref_zoom_factor))) {
							AA.zoom_factor = index;
							if (MainActivity.me != null) {
								MainActivity.me.do_update_zoom_factor(false);
							}
						}
						if (key.equalsIgnoreCase(S(R.string.channels_mono_stereo))) {
							AA.channels_mono_stereo = index;
							// The audio engine is restarted for the new channel count, and
							// choosing 1 also shows the stereo warning.
							StartStopAudio.restart_engage(-1);
							if (AA.channels_mono_stereo == 1) {
								String title = MUR.s(MeSettingsActivity.this,
										R.string.information);
								String comment = MUR.s(MeSettingsActivity.this,
										R.string.stereo_warn);
								show_info(activity, title, mHandler, null, comment,
										null, 0);
							}
						}
						if (key.equalsIgnoreCase(S(R.string.sound_bitrate))) {
							// Only stored here; computr_audio_bitrate_reall reads it when a
							// bitrate is needed.
							AA.sound_bitrate = index;
						}
					} else {
						// For all other preferences, set the summary to the value's
						// simple string representation.
						preference.setSummary(value_str);
					}
					return true;
				}
			};

	private void show_dialog_Disk_space_allocation(final int index) {
		Runnable runn = new Runnable() {
			@Override
			public void run() {
				Activity activity = MeSettingsActivity.this;
				do_show_dialog_Disk_space_allocation(activity, activity, mHandler, index);
			}
		};
		mHandler.post(runn);
	}

	public static boolean zapret_use_SAF_folder(int disk_space_allocation_index) {
		// -1 means "use the stored allocation". Internal (0) gives true; public (110) gives true
		// only under the old file framework; SD card (220) gives false. For example, 110 without
		// the old framework gives false.
		if (disk_space_allocation_index == -1) {
			disk_space_allocation_index = AA.disk_space_allocation_index;
		}
		return ((MUR.Use_old_FILE_FRAMEWORK()
				&& disk_space_allocation_index < SD_CARD_MEMORY_INDEX)
				|| disk_space_allocation_index == INTERNAL_MEMORY_INDEX
		);
	}

	private static void do_show_dialog_Disk_space_allocation(Activity activity,
															 Context context, Handler mHandler,
															 int index) {
		String core_path = null;
		// A folder path is computed only for internal and public choices. With 220 the path stays
		// null, and show_core_path shows the SD-card selection warning.
		if (index < SD_CARD_MEMORY_INDEX) {
			core_path = MUR.choose_folder_for_archive(index);
		}

		// When zapret_use_SAF_folder is false, null is passed so the dialog asks the user to pick
		// a folder instead of showing a path.
		if (zapret_use_SAF_folder(index)) {
			show_core_path(activity, context, mHandler, core_path, index);
		} else {
			show_core_path(activity, context, mHandler, null, index);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// ExternalstorageClas handles the picker result and reports whether it took the request
		// code; nothing else happens otherwise.
		boolean flag = ExternalstorageClas.onActivityResult(this, requestCode, data);
		if (flag) {
			boolean yes_SD_card = (ExternalstorageClas.check_exists_externalstorage_folder(this) != null);
			//----------------------------------------------
			String sd_subFolder = null;
			String folder_path = null;
			// With an SD folder, folder_path becomes the decoded camera subfolder path, or the raw
			// SD subfolder when decoding yields null.
			if (yes_SD_card) {
				sd_subFolder = ExternalstorageClas.Get_sd_folder(this, folder_path);
				folder_path = sd_subFolder;
				String core_path;
				core_path = ExternalstorageClas.decode_SD_folder(this, sd_subFolder,
						MeFilesApp.sub_folder_for_camera);
				if (core_path != null) {
					folder_path = core_path;
				}
				String key = S(R.string.pref_title_Disk_space_allocation);
				// The folder listing is shown only when this screen was opened for the
				// disk-allocation page name.
				if (zakaz != null) {
					if (zakaz.equalsIgnoreCase(key)) {
						MeFilesApp.show_folder(this, folder_path, mHandler);
					}
				}
			} else {
				// No SD folder is present, so the allocation falls back to internal memory. It is
				// persisted and the list summary is rebound so the screen matches.
				AA.disk_space_allocation_index = INTERNAL_MEMORY_INDEX;
				boolean saved;
				saved = ReadIniFile.save_disk_space_allocation_index(this,
						AA.disk_space_allocation_index);
				if (saved) {
					folder_path = MUR.choose_folder_for_archive(AA.disk_space_allocation_index);
				}
				bindPreferenceSummaryToValue(findPreference(S(R.string.pref_title_Disk_space_allocation)),
						AA.disk_space_allocation_index);
			}
			// Index -1 is neither internal nor SD, so show_core_path shows the path with a "show
			// files" button and saves the allocation when it closes.
			if (folder_path != null) {
				show_core_path(this, this, mHandler, folder_path, -1);
			} else if (yes_SD_card) {
				MeFilesApp.show_folder_main(this, mHandler);
			}
			MeFilesApp.try_finish_activity();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// Only the first grant result decides which stored MainActivity runnable runs.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				Runnable runn = MainActivity.runn_after_permission;
				if (runn != null) {
					runn.run();
				}
			} else {
				Runnable runn = MainActivity.runnable_when_bad_permission;
				if (runn != null) {
					runn.run();
				}
			}
		} catch (Exception ex) {
		}
	}

	private void on_enable_audio() {
		// A zero delay makes the permission check run without postponement; the result arrives in
		// one of the two runnables below.
		long Delay = 0;
		String permission = Manifest.permission.RECORD_AUDIO;
		MainActivity.check_android_permission(this, mHandler, permission,
				ok_after_RECORD_AUDIO_permission_runn,
				bad_after_RECORD_AUDIO_permission_runn,
				Delay);
	}

	/**
	 * On refusal, audio is switched off and saved, and the checkbox is rebound so it shows the
	 * reverted state.
	 */
	final Runnable bad_after_RECORD_AUDIO_permission_runn = new Runnable() {
		@Override
		public void run() {
			AA.enable_audio = false;
			ReadIniFile.Save_bool_pref(null, S(R.string.enable_audio),
					AA.enable_audio);
			bindPreferenceSummaryToValue(findPreference(S(R.string.enable_audio)),
					AA.enable_audio);
		}
	};

	final Runnable ok_after_RECORD_AUDIO_permission_runn = new Runnable() {
		@Override
		public void run() {
			if (MainActivity.me != null) {
				MainActivity.me.after_RECORD_AUDIO_permission();
			}
		}
	};

	/**
	 * Returns true when no settings screen exists, so callers treat a closed screen like a paused
	 * one.
	 */
	public static boolean is_paused() {
		MeSettingsActivity activity = me;
		if (activity != null) {
			return (activity.paused);
		} else {
			return (true);
		}
	}

	public static int get_cur_Gain_Amplitue_from_position(
			int value, int pBarvalue_BIG) {
		// gain = Gain_Amplitue_Factor * sqrt(1 + (MAX_LOUDER_SIGNAL_LEVEL - 1) * value / pBarvalue_BIG)
		float result1 = (AA.MAX_LOUDER_SIGNAL_LEVEL - 1F)
				* ((float) value / pBarvalue_BIG) + 1F;
		// Worked example: with MAX_LOUDER_SIGNAL_LEVEL 5 and value at half of pBarvalue_BIG,
		// result1 = 4*0.5+1 = 3, so result2 is about 1.73. At value 0, result2 is 1 and the gain
		// equals Gain_Amplitue_Factor.
		float result2 = (float) Math.sqrt(result1);

		// The cast truncates toward zero, so a product of 172.9 gives 172.
		return (int) (AA.Gain_Amplitue_Factor * result2);
	}

	public static void Save_camera_duration(Context context,
											int camera_0_duration_sec,
											int camera_usb_duration_sec) {
		// A negative duration means "leave unchanged"; the file reader passes -1 when the second
		// value is missing.
		if (camera_0_duration_sec >= 0) {
			AA.camera_0_duration_sec = camera_0_duration_sec;
			ReadIniFile.Save_int_pref(null, MUR.s(context, R.string.cam_0_duration),
					AA.camera_0_duration_sec);
		}
		if (camera_usb_duration_sec >= 0) {
			AA.camera_usb_duration_sec = camera_usb_duration_sec;
			// The USB duration is stored under AA.USB_camera, not a string resource. Readers must
			// use the same key.
			ReadIniFile.Save_int_pref(null, AA.USB_camera,
					AA.camera_usb_duration_sec);
		}
	}

	/**
	 * read_save 0 reads durations and anything else writes them. Without the old file framework no
	 * file is used: 1 saves the current AA durations to preferences, and every call returns -1.
	 */
	public static int Save_Read_Save_camera_0_duration(Context context, int read_save) {
		if (!MUR.Use_old_FILE_FRAMEWORK()) {
			if (read_save == 1) {
				Save_camera_duration(context,
						AA.camera_0_duration_sec,
						AA.camera_usb_duration_sec);
			}
			return (-1);
		}

		// The file sits in the folder that choose_folder_for_archive returns for 1, joined with
		// the file name from resources.
		String core_path = MUR.choose_folder_for_archive(1);
		String filename = core_path + MUR.s(context,
				R.string.android_version_filename);
		FileInputStream input_s = null;
		FileOutputStream output_s = null;
		DataInputStream input_file = null;
		DataOutputStream output_file = null;
		int camera_0_duration_sec = -1;
		int camera_usb_duration_sec = -1;

		try {
			if (read_save == 0) {
				input_s = new FileInputStream(filename);
				input_file = new DataInputStream(input_s);

				// Values are big-endian ints in the order camera 0, then USB. A 4-byte file yields
				// only camera 0, because the second readInt throws, leaving the USB duration at
				// -1, so it is not saved.
				camera_0_duration_sec = input_file.readInt();
				try {
					camera_usb_duration_sec = input_file.readInt();
				} catch (Exception ex2) {
					camera_usb_duration_sec = -1;
				}
				Save_camera_duration(context, camera_0_duration_sec, camera_usb_duration_sec);
				//---------------------------
				input_file.close();
				// Only a read returns a duration; writes and any failure return -1.
				return (camera_0_duration_sec);
			}
			output_s = new FileOutputStream(filename);
			output_file = new DataOutputStream(output_s);

			// The same two-int layout that the read branch expects is written, then mirrored into
			// preferences.
			output_file.writeInt(AA.camera_0_duration_sec);
			output_file.writeInt(AA.camera_usb_duration_sec);
			err = AA.camera_usb_duration_sec;
			Save_camera_duration(context,
					AA.camera_0_duration_sec,
					AA.camera_usb_duration_sec);
			err = 0;
			output_file.close();
		} catch (Exception ex) {
		}
		return (-1);
	}

	public static boolean zapret_show_app_rate() {
		// Returns false, which allows the prompt, only when MUR.IsPAA() is false and the camera-0
		// duration has reached its threshold; zapret_show_review applies the same test to the USB
		// duration.
		if (!MUR.IsPAA()) {
			if (AA.camera_0_duration_sec >=
					AA.The_MIN_camera_0_duration_sec_TO_SHOW_RATE) {
				return (false);
			}
		}
		return (true);
	}

	public static boolean zapret_show_review() {
		if (!MUR.IsPAA()) {
			if (AA.camera_usb_duration_sec >=
					AA.The_MIN_camera_usb_duration_sec_TO_SHOW_RATE) {
				return (false);
			}
		}
		return (true);
	}

	public static void show_invoke_googl_market(final Activity activity,
												final Handler mHandler,
												final Runnable after_invoke_googl_market_runn,
												boolean must_ignore_camera_0_duration_sec) {
		//------------------------------------------
		if (AA.flag_show_review_goog_market
				|| (zapret_show_review()
				&& !must_ignore_camera_0_duration_sec)
		) {
			if (after_invoke_googl_market_runn != null) {
				after_invoke_googl_market_runn.run();
			}
			return;
		}

		request_review_api(activity, mHandler, after_invoke_googl_market_runn);
	}

	private static void was_done_review_goog_market(Context activity) {
		try {
			// Persisting the flag makes later show_invoke_googl_market calls skip the review.
			AA.flag_show_review_goog_market = true;
			ReadIniFile.Save_bool_pref(null, MUR.s(activity, R.string.zflag_show_review_goog_market),
					AA.flag_show_review_goog_market);
		} catch (Exception ex) {
		}
	}

	public static void request_review_api(final Activity activity,
										  final Handler mHandler,
										  final Runnable after_invoke_googl_market_runn) {
		try {
			// Uses the Play In-App Review API. Any failure to get a ReviewInfo, or any exception,
			// falls back to the rate-us dialog in request_review_url.
			final ReviewManager manager = ReviewManagerFactory.create(activity);

			if (manager == null) {
				request_review_url(activity, mHandler, after_invoke_googl_market_runn);
				return;
			}

			OnCompleteListener<ReviewInfo> listener_1 = new OnCompleteListener<ReviewInfo>() {
				@Override
				public void onComplete(Task<ReviewInfo> task_1) {
					// On an unsuccessful request this listener does nothing; the failure listener
					// added below opens the fallback dialog instead.
					if (task_1.isSuccessful()) {
						// We can get the ReviewInfo object
						ReviewInfo reviewInfo = task_1.getResult();

						Task<Void> reviewResult = manager.launchReviewFlow(activity, reviewInfo);
						reviewResult.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception ex) {
								// There was some problem
								if (after_invoke_googl_market_runn != null) {
									after_invoke_googl_market_runn.run();
								}
							}
						});

						reviewResult.addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> task) {
								// A failed flow is continued by the failure listener above.
								if (!task.isSuccessful()) return;
								// The flow has finished; we continue our app flow.
								was_done_review_goog_market(activity);

								if (after_invoke_googl_market_runn != null) {
									after_invoke_googl_market_runn.run();
								}
							}
						});
					}
				}
			};

			Task<ReviewInfo> request = manager.requestReviewFlow();
			request.addOnCompleteListener(listener_1);
			request.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception ex) {
					request_review_url(activity, mHandler, after_invoke_googl_market_runn);
				}
			});
		} catch (Exception ex) {
			request_review_url(activity, mHandler, after_invoke_googl_market_runn);
		}
	}

	public static void request_review_url(final Context activity, Handler mHandler,
										  final Runnable after_invoke_googl_market_runn) {
		String title;
		title = MUR.s(activity, R.string.Rate_Us);

		// The title doubles as the OK button text, and OK opens the store page without a
		// continuation of its own.
		final Runnable ok_runn_2 = new Runnable() {
			@Override
			public void run() {
				//-----------------------------------
				call_review_goog_market(activity, null);
			}
		};
		// Closing the dialog, which OK also does, and cancelling both continue with the caller's
		// runnable, once. Only OK opens the store link.
		final Runnable when_close_nadavalka_dialog_runn_2 = after_invoke_googl_market_runn;

		String after_test = null;
		String key_txt_2 = title;
		String negative_ABORT_txt_2 = null;
		String neutral_txt_2 = null;
		Runnable Long_ok_runn_ = null;
		new CallDialogClas(activity, title, mHandler,
				ok_runn_2,
				when_close_nadavalka_dialog_runn_2, after_test,
				key_txt_2, negative_ABORT_txt_2, neutral_txt_2,
				Long_ok_runn_, when_close_nadavalka_dialog_runn_2, -1, null,
				-1, null);
	}

	private static void call_review_goog_market(Context activity, final Runnable after_invoke_googl_market_runn) {
		String address = get_link_to_packet_goog_market();
		boolean flag = MUR.call_link_bro(activity, address);
		// The review counts as done only when opening the store link succeeds.
		if (flag) {
			was_done_review_goog_market(activity);
		}
		if (after_invoke_googl_market_runn != null) {
			after_invoke_googl_market_runn.run();
		}
	}

	public static boolean finish_IfCan() {
		boolean flag = false;
		if (MeSettingsActivity.me != null) {
			// Returns whether a settings screen existed; a failing finish is swallowed, but true
			// is still returned.
			flag = true;
		}
		if (flag) {
			try {
				me.finish();
			} catch (Exception ex) {
			}
		}
		return (flag);
	}

	private static void start_system_settings(final Context activity,
											  final String Action) {
		if (Action == null) {
			return;
		}
		try {
			final Intent intent = new Intent(Action);
			// NEW_TASK lets the intent start from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (activity != null) {
				activity.startActivity(intent);
			}
		} catch (Exception ex) {
		}
	}

	private static NewCam get_cur_NewCamera(int position) {
		NewCam ret = null;
		if (InterClas.me != null) {
			ret = InterClas.me.get_NewCamera(position);
		}
		return (ret);
	}

	public static void on_setup_no_camera(final Context context, Handler mHandler) {
		// With no cameras the about page is shown; otherwise the settings screen opens without
		// data, which gives the full list.
		if (InterClas.amount_all_cams() == 0) {
			call_help_html(context, MUR.s(context, R.string.about_app_htm));
		} else {
			MUR.Call_activity(context, MeSettingsActivity.class, null);
		}
	}

	public static String Get_cur_serial() {
		// Null when InterClas has no instance, no camera is at the current position, or the lookup
		// throws; the setup code then finds no cloud entry and no special camera type.
		String serial = null;

		try {
			NewCam camera = get_cur_NewCamera(InterClas.cur_position);
			if (camera != null) {
				serial = camera.serial;
			}
		} catch (Exception ex) {
		}
		Show2("serial=" + serial);
		return (serial);
	}

	private void Show_schedule() {
		String OK_txt = S(R.string.OK);
		String cancel_txt = S(R.string.Cancel);
		String title_txt = S(R.string.schedule);
		String comment = MUR.s(this, R.string.enable_schedule_info);
		Runnable ok_runn = new Runnable() {
			@Override
			public void run() {
				after_Show_schedule();
			}
		};
		Runnable saf_runn_1 = new Runnable() {
			@Override
			public void run() {
				//-----------------------------------
			}
		};
		String sv_txt = null;
		Runnable afterFix_runn = null;

		// The editor is prefilled with the last accepted schedule text, and OK hands the edited
		// text to after_Show_schedule through CallDialogClas.Result_EditText.
		String old_Schedule_EditText = AA.old_Schedule_EditText;
		Runnable Cancel_runn = null;

		CallDialogClas dlg = new CallDialogClas(this, title_txt, mHandler,
				ok_runn,
				saf_runn_1,
				comment, OK_txt, cancel_txt,
				sv_txt, //neutral
				afterFix_runn,
				Cancel_runn,
				-1, null, R.layout.cor_dialog_edit_schedule, old_Schedule_EditText);
	}

	private void after_Show_schedule() {
		String Result_EditText_txt = CallDialogClas.Result_EditText;
		CallDialogClas.String2Class decoder = CallDialogClas.String2Class.decode(Result_EditText_txt);
		// Text that cannot be decoded opens the help page and leaves the stored schedule
		// untouched.
		if (decoder.bad_result) {
			call_help_html(this, MUR.s(this, R.string.about_app_htm));
			return;
		}
		AA.old_Schedule_EditText = Result_EditText_txt;
		String path = S(R.string.old_Schedule_EditText_KEY);
		ReadIniFile.Save_str_preferences(null, path,
				AA.old_Schedule_EditText);
		//-----------------------------------
		AA.interval_by_scedule_sec = MUR.get_sec_from_Str(decoder.s1,
				decoder.s2, decoder.s3);
		path = S(R.string.schedule);
		ReadIniFile.Save_int_pref(null, path, AA.interval_by_scedule_sec);
		if (AA.interval_by_scedule_sec > 0) {
			show_info(this, S(R.string.hour_min_sec), mHandler,
					null, null,
					null, 0);
		}
	}

	private void create_free_cloud_account() {
		if (myCloud == null) {
			return;
		}
		int go_cloud = myCloud.cloud_index;
		int cmd_code = MeCloud.GET_CREATE_ACCOUT;
		String address = MeCloud.get_link(go_cloud, cmd_code);
		MUR.call_link_bro(this, address);
	}

	public static int get_id(Context activity, String str, String image_name) {
		if (activity == null) {
			return (-1);
		}
		// getIdentifier returns 0 when no resource matches, so -1 comes only from a null context
		// or an exception.
		int imageResource = -1;
		try {
			imageResource =
					activity.getResources().
							getIdentifier(image_name, str, activity.getPackageName());
		} catch (Exception ex) {
		}
		return (imageResource);
	}

	private void Show_alarm_setup() {
		String OK_txt = S(R.string.Help);
		final String save_and_exit_txt = S(R.string.Done);
		String cancel_txt = MUR.s(this, R.string.alarm_setup);
		String comment = S(R.string.alarm_setup_comment);
		final MeSettingsActivity context = this;
		Runnable ok_runn = new Runnable() {
			@Override
			public void run() {
				String title = S(R.string.can_alarm_on_dtc);
				show_info(context, title, mHandler,
						null, null,
						null, 0);
			}
		};
		// Of the runnables passed to the dialog, one opens the Telegram help page, one saves the
		// ID, one saves and then sends a test message, and one shows the alarm info dialog.
		Runnable link_runn_1 = new Runnable() {
			@Override
			public void run() {
				String help_file = S(R.string.tele_htm);
				call_help_html(context, help_file);
			}
		};
		Runnable saf_runn_1 = new Runnable() {
			@Override
			public void run() {
				//-----------------------------------
				update_alarm_setup();
			}
		};
		Runnable afterFix_runn_saf1 = new Runnable() {
			@Override
			public void run() {
				update_alarm_setup();
				test_alarm(context);
			}
		};
		Runnable finish_runn_1 = null;

		// The dialog is prefilled with the stored Telegram ID followed by the dialog's field
		// separator, which is the format its decoder reads.
		String old_cash = AA.telegram_ID + CallDialogClas.MeSEPAR_SYMBOL;
		new CallDialogClas(this, cancel_txt, mHandler,
				link_runn_1,
				saf_runn_1,
				comment, OK_txt, save_and_exit_txt,
				null, //neutral
				afterFix_runn_saf1,
				finish_runn_1,
				-1, ok_runn, R.layout.cor_dialog_edit_alarm, old_cash);
	}

	public static void call_help_html(Context activity, String help_file) {
		// Built as asset_for_android + THE_FILE_SEPAR + name + HTM_EXT, so a name like "about"
		// yields that asset page with the HTML extension.
		String link = AA.THE_FILE_SEPAR + help_file + AA.HTM_EXT;
		link = AA.asset_for_android + link;
		MUR.call_link(activity, link, null);
	}

	private void update_alarm_setup() {
		String Result_EditText_txt = CallDialogClas.Result_EditText;
		CallDialogClas.String2Class decoder =
				CallDialogClas.String2Class.decode(Result_EditText_txt);
		// An undecodable entry keeps the previously stored Telegram ID; otherwise the first
		// decoded field replaces it and is saved.
		if (decoder.bad_result) {
			return;
		}
		AA.telegram_ID = decoder.s1;
		String path = MUR.s(this, R.string.Telegram_ID);
		ReadIniFile.Save_str_preferences(null, path, AA.telegram_ID);
	}

	private void test_alarm(final Context context) {
		String test = S(R.string.Message_sending_test);
		//-------------------------------------------
		String telegram_id = AA.telegram_ID;
		// The ID is checked locally first, and only an ID that passes is sent to the network.
		int decoder_code = TelegramUtil.check_legal_telegram_ID(telegram_id);
		if (decoder_code != TelegramUtil.ID_OK) {
			String comment = S(R.string.unlegal_telegram_id);
			show_info(context, test, mHandler,
					null, comment,
					null, 0);
			return;
		}
		//-------------------------------------------
		final Runnable afterFix_runn_2 = new Runnable() {
			@Override
			public void run() {
				// The request stores its reply in MeRequest.s_result, and this callback reads it
				// once the request finishes.
				String result_test = MeRequest.s_result;
				analyze_test_request(context, result_test);
			}
		};

		String message_str;
		message_str = TelegramUtil.Generate_alarm_message(context, -1, null, null,
				null, 0);
		// The request is kept in a static field while it runs; its callback passes the reply to
		// analyze_test_request.
		MeRequest.my_test_request = new MeRequest(telegram_id,
				message_str, MeRequest.OPER_SEND_TO_TELEGRAM, mHandler, afterFix_runn_2);
	}

	private void analyze_test_request(Context context, String result_test) {
		String comment = MUR.s(context, R.string.ok_telegram_id);
		boolean id_is_ok = false;
		if (result_test != null) {
			// Besides the no-internet marker and "Forbidden", the reply is read as JSON text: for
			// {"ok":true,...} the piece after the first ':' is true,... and its part before ',' is
			// "true".
			if (result_test.equalsIgnoreCase(MeRequest.S_NO_INTERNET)) {
				comment = S(R.string.no_internet);
			} else if (result_test.equalsIgnoreCase("Forbidden")) {
				comment = S(R.string.Forbidden_bot);
			} else {
				String[] tmp = result_test.split(":");
				if (tmp.length > 1) {
					String[] tmp_spl = tmp[1].split(",");
					if (tmp_spl.length > 0) {
						id_is_ok = tmp_spl[0].equalsIgnoreCase("true");
					}
				}
			}
		}
		// A null or unparsable reply keeps the default text with id_is_ok false, so it is reported
		// as an invalid ID.
		if (!id_is_ok && comment.equals(MUR.s(context, R.string.ok_telegram_id))) {
			comment = S(R.string.unlegal_telegram_id);
		}
		String test = S(R.string.Message_sending_test);

		show_info(context, test, mHandler,
				null, comment,
				null, 0);
	}

	public static CallDialogClas show_info(final Context context, final String title,
										   Handler mHandler,
										   Runnable ok_runn, String comment, Runnable fin_runn,
										   int requestCode) {
		// The title selects a case by comparing it with localized strings, and each matching block
		// overrides the title, message, buttons or OK action. Defaults: the caller's comment as
		// message, Cancel, no OK text, and the caller's ok_runn.
		if (context == null) {
			return (null);
		}
		String cancel_txt = MUR.s(context, R.string.Cancel);
		String end_txt = PROPUSK1;
		String title_txt = MUR.s(context, R.string.show_motion_objects);
		String message_txt;

		String test = MUR.s(context, R.string.pref_title_show_motion_objects);
		// The motion title shows on or off wording according to the current AA.show_motion, not
		// the caller's comment.
		if (title.equalsIgnoreCase(test)) {
			if (!AA.show_motion) {
				message_txt = MUR.s(context, R.string.No_show_motion);
				title_txt = MUR.s(context, R.string.no_show_motion_objects);
			} else {
				message_txt = MUR.s(context, R.string.Yes_show_motion);
				title_txt = MUR.s(context, R.string.show_motion_objects);
			}
		} else {
			message_txt = comment;
		}
		test = MUR.s(context, R.string.live_usb_audio_info);
		if (title.equalsIgnoreCase(test)) {
			message_txt = MUR.s(context, R.string.live_usb_audio_info);
			title_txt = MUR.s(context, R.string.live_usb_audio);
		}

		test = MUR.s(context, R.string.Test);
		if (title.equalsIgnoreCase(test)) {
			title_txt = test;
		}

		test = MUR.s(context, R.string.enable_zoom);
		if (title.equalsIgnoreCase(test)) {
			title_txt = MUR.s(context, R.string.pref_zoom_factor);
			message_txt = MUR.s(context, R.string.enable_zoom_info);
		}

		Runnable fixRun_2 = ok_runn;
		String OK_txt = null;
		// Confirming calls MainActivity.me.call_add_phone_cam from the OK action.
		test = MUR.s(context, R.string.action_add_phone_camera);
		if (title.equalsIgnoreCase(test)) {
			message_txt = test + "?";
			OK_txt = MUR.s(context, R.string.OK);
			cancel_txt = MUR.s(context, R.string.Cancel);
			fixRun_2 = new Runnable() {
				@Override
				public void run() {
					MainActivity.me.call_add_phone_cam();
				}
			};
			title_txt = test;
		}
		//--------------------------
		String neutral_txt = null;
		Runnable neutral_runn = null;
		test = MUR.s(context, R.string.action_settings);
		// The settings title turns the dialog into a buy offer: OK buys, the neutral "no thanks"
		// button opens settings, and Cancel closes.
		if (title.equalsIgnoreCase(test)) {
			neutral_runn = new Runnable() {
				@Override
				public void run() {
					MUR.Call_activity(context, MeSettingsActivity.class, null);
				}
			};
			fixRun_2 = new Runnable() {
				@Override
				public void run() {
					MainActivity.show_to_buy(context, 1);
				}
			};
			OK_txt = MUR.s(context, R.string.buy_app);
			neutral_txt = MUR.s(context, R.string.no_thanks);
			cancel_txt = MUR.s(context, R.string.Cancel);
			title_txt = test;
		}
		//--------------------------
		test = MUR.s(context, R.string.hour_min_sec);
		// The message ends with the saved interval, for example "... 3600 seconds.".
		if (title.equalsIgnoreCase(test)) {
			title_txt = MUR.s(context, R.string.schedule);
			message_txt = MUR.s(context, R.string.schedule_info) + " "
					+ AA.interval_by_scedule_sec + " " +
					MUR.s(context, R.string.seconds) + ".";
		}
		//-------------------------
		test = MUR.s(context, R.string.information);
		if (title.equalsIgnoreCase(test)) {
			cancel_txt = MUR.s(context, R.string.Close);
			title_txt = test;
		}
		test = MUR.s(context, R.string.HD_capture);
		// MUR.pa_ap runs before IsPAA is checked. When IsPAA is false and requestCode is positive,
		// the OK button becomes the premium offer, and the message gets no trailing separator in
		// either branch.
		if (title.equalsIgnoreCase(test)) {
			OK_txt = MUR.s(context, R.string.change_quality_video);
			cancel_txt = MUR.s(context, R.string.Cancel);
			MUR.pa_ap();
			if (!MUR.IsPAA() && requestCode > 0) {
				String comment_ = MUR.s(context, R.string.available_in_premium);
				fixRun_2 = new Runnable() {
					@Override
					public void run() {
						MainActivity.show_to_buy(context, -1);
					}
				};
				title_txt = OK_txt;
				end_txt = "";
				OK_txt = comment_;
			} else {
				title_txt = OK_txt;
				end_txt = "";
			}
		}

		test = MUR.s(context, R.string.fhd_resolution);
		if (title.equalsIgnoreCase(test)) {
			title_txt = MUR.s(context, R.string.change_quality_video);
			cancel_txt = MUR.s(context, R.string.Cancel);
			OK_txt = MUR.s(context, R.string.available_in_premium);
			fixRun_2 = new Runnable() {
				@Override
				public void run() {
					MainActivity.show_to_buy(context, -1);
				}
			};
		}

		test = MUR.s(context, R.string.pref_title_Disk_space_allocation_info);
		if (title.equalsIgnoreCase(test)) {
			message_txt = MUR.s(context, R.string.pref_title_Disk_space_allocation_info);
			title_txt = MUR.s(context, R.string.pref_title_Disk_space_allocation);
			cancel_txt = MUR.s(context, R.string.Cancel);
			OK_txt = MUR.s(context, R.string.Choose_file_folder);
			// The folder chooser reopens this activity with the info string as data; onCreate
			// stores it in zakaz, and the setup then builds the allocation page.
			fixRun_2 = new Runnable() {
				@Override
				public void run() {
					String key = MUR.s(context, R.string.pref_title_Disk_space_allocation_info);
					Uri destUri = Uri.parse(key);
					MUR.Call_activity(context, MeSettingsActivity.class, destUri);
				}
			};
		}

		test = MUR.s(context, R.string.pref_title_enable_schedule);
		if (title.equalsIgnoreCase(test)) {
			message_txt = MUR.s(context, R.string.enable_schedule_info);
			title_txt = test;
		}

		test = MUR.s(context, R.string.Message_sending_test);
		if (title.equalsIgnoreCase(test)) {
			cancel_txt = MUR.s(context, R.string.Cancel);
			title_txt = test;
		}

		test = MUR.s(context, R.string.can_alarm_on_dtc);
		if (title.equalsIgnoreCase(test)) {
			message_txt = MUR.s(context, R.string.can_alarm_on_dtc_info);
			title_txt = MUR.s(context, R.string.can_alarm_on_dtc);
			OK_txt = MUR.s(context, R.string.Help);
			fixRun_2 = new Runnable() {
				@Override
				public void run() {
					String help_file = MUR.s(context, R.string.tele_htm);
					call_help_html(context, help_file);
				}
			};
		}

		test = MUR.s(context, R.string.pref_title_motion_smartness);
		if (title.equalsIgnoreCase(test)) {
			end_txt = PROPUSK1;
			title_txt = MUR.s(context, R.string.pref_title_motion_smartness);
			message_txt = MUR.s(context, R.string.info_motion_smartness);
		}

		test = MUR.s(context, R.string.record_usb_audio);
		if (title.equalsIgnoreCase(test)) {
			end_txt = PROPUSK1;
			message_txt = MUR.s(context, R.string.info_record_usb_audio);
			title_txt = test;
		}
		test = MUR.s(context, R.string.record_bluetooth_audio);
		if (title.equalsIgnoreCase(test)) {
			end_txt = PROPUSK1;
			message_txt = MUR.s(context, R.string.info_record_bluetooth_audio);
			title_txt = test;
		}
		test = MUR.s(context, R.string.no_wifi);
		if (title.equalsIgnoreCase(test)) {
			end_txt = PROPUSK1;
			title_txt = MUR.s(context, R.string.no_wifi);
			message_txt = MUR.s(context, R.string.no_wifi_info);
			cancel_txt = MUR.s(context, R.string.Cancel);
			OK_txt = MUR.s(context, R.string.no_wifi);
			// OK opens the system Wi-Fi settings as a new task through start_system_settings.
			fixRun_2 = new Runnable() {
				@Override
				public void run() {
					final String action = android.provider.Settings.ACTION_WIFI_SETTINGS;
					start_system_settings(context, action);
				}
			};
		}
		// The separator chosen above is appended last; only the HD case sets it to empty.
		message_txt += end_txt;
		return new CallDialogClas(context, title_txt, mHandler,
				fixRun_2,
				fin_runn, message_txt,
				OK_txt, cancel_txt,
				neutral_txt, neutral_runn, fin_runn, -1, null, -1, null);
	}

	public static void show_core_path(final Activity activity, final Context context,
									  Handler mHandler, final String core_path,
									  int index) {
		String title = MUR.s(context, R.string.pref_title_Disk_space_allocation);
		// A null path switches the dialog to warning mode: selection text, a NEXT button, and a
		// link action that opens the folder picker whose result returns in onActivityResult.
		boolean warning = (core_path == null);
		Runnable neutral_runn = null;
		String key_txt = MUR.s(context, R.string.OK);

		String after_test;
		String neutral_txt = null;
		if (!warning) {
			String comment2 = MUR.s(context, R.string.my_file_folder_path) + ":\n"
					+ core_path + "\n";
			String comment1 = MUR.s(context, R.string.loop_recording) + PROPUSK2;
			after_test = comment2 + "\n\n" + comment1;
			// Internal memory shows the path with a loop-recording note. Any other index shows
			// only the path, adds a "show files" button and saves the allocation when the dialog
			// finishes.
			if (index != INTERNAL_MEMORY_INDEX) {
				after_test = MUR.s(context, R.string.my_file_folder_path) +
						":\n" + core_path + "\n";
				neutral_txt = MUR.s(context, R.string.show_files_folder);
				neutral_runn = new Runnable() {
					@Override
					public void run() {
						call_open_Folder2();
					}
				};
			}
		} else {
			if (index == SD_CARD_MEMORY_INDEX) {
				after_test = MUR.s(context, R.string.sel_Folder_sd_card) + PROPUSK2;
			} else {
				after_test = MUR.s(context, R.string.sel_Pub_folder) + PROPUSK2;
			}
			key_txt = MUR.s(context, R.string.NEXT);
		}

		String cancel_txt = CallDialogClas.ZAPRET_ABORT_DIALOG_SYMBOL;
		Runnable link_runn_1 = null;
		if (warning) {
			link_runn_1 = new Runnable() {
				@Override
				public void run() {
					ExternalstorageClas.openFolder(activity);
				}
			};
		}
		if (index != INTERNAL_MEMORY_INDEX
				&& (index != PUBLIC_MEMORY_INDEX
				|| !MUR.Use_old_FILE_FRAMEWORK())
				&& warning) {
			neutral_txt = null;
		}
		Runnable save_runn = new Runnable() {
			@Override
			public void run() {
				MeSettingsActivity me = MeSettingsActivity.me;
				// The allocation is stored, and the summary rebound, only if ReadIniFile accepts
				// the current index.
				boolean ok_save = ReadIniFile.check_legal_disk_space_allocation_index(context);
				if (ok_save) {
					if (me != null) {
						me.bindPreferenceSummaryToValue(
								me.findPreference(
										MUR.s(me, R.string.pref_title_Disk_space_allocation)),
								AA.disk_space_allocation_index);
					}
					ReadIniFile.save_disk_space_allocation_index(context,
							AA.disk_space_allocation_index);
				}
			}
		};
		Runnable finish_runn_1 = null;
		// Internal memory gets no finish action, so closing its dialog saves nothing.
		if (index != INTERNAL_MEMORY_INDEX) {
			finish_runn_1 = save_runn;
		}
		new CallDialogClas(context, title, mHandler,
				neutral_runn, link_runn_1,
				after_test, neutral_txt, key_txt, cancel_txt, null, finish_runn_1,
				-1, null, -1, null);
	}

	private static void call_open_Folder2() {
		// Needs a selected camera and a live settings screen. If the camera lookup returns null,
		// the folder opens with a null subfolder.
		if (InterClas.cur_position < 0) {
			return;
		}
		final MeSettingsActivity context = me;
		if (context == null) {
			return;
		}
		String sub_folder_for_camera = null;
		if (InterClas.cur_position >= 0) {
			try {
				NewCam camera = InterClas.me.get_NewCamera(InterClas.cur_position);
				if (camera != null) {
					String serial = camera.serial;
					sub_folder_for_camera = NewCam.get_sub_folder_for_camera(context, serial);
				}
				ExternalstorageClas.Open_Folder2(context, sub_folder_for_camera);
			} catch (Exception ex) {
			}
		}
	}

	private static void Show2(String text) {
	}

	public static int get_Max_long_video_file_from_index(int index) {
		// Index to seconds: 0→180, 1→240, 2→320, 3→3600, 4→10800, and any other value→120.
		int Max_long_video_file = 60 * 2; //2min
		switch (index) {
			case 0:
				Max_long_video_file = 60 * 3;
				break;
			case 1:
				Max_long_video_file = 60 * 4;
				break;
			case 2:
				Max_long_video_file = 320;
				break;
			case 3:
				Max_long_video_file = 60 * 60;
				break;
			case 4:
				Max_long_video_file = 3 * 60 * 60;
				break;
		}
		return (Max_long_video_file);
	}

	private void update_my_cloud_account() {
	}

	private void Show_mycloud_account() {
	}

	private static String get_link_to_packet_goog_market() {
		String packetName = MUR.getPackageName();
		String address = null;
		if (packetName != null) {
			address = "https://play.google.com/store/apps/details?id=" + packetName;
		} else {
			// With no package name, the empty address is passed on to the browser call.
			address = "";
		}
		return (address);
	}

	private boolean it_hdmi_dev() {
		if (MainActivity.me != null) {
			int index = -1;
			// -1 is passed as the index; without a main activity the device counts as not HDMI.
			return MainActivity.me.it_hdmi_dev(index);
		}
		return false;
	}

	public static void invoke_public_folder_Dialog(Activity activity, Handler mHandler) {
		// The storage list's public-memory value, saved first so the dialog reflects the new choice.
		AA.disk_space_allocation_index = PUBLIC_MEMORY_INDEX;
		ReadIniFile.save_disk_space_allocation_index(activity, AA.disk_space_allocation_index);
		if (MeSettingsActivity.me != null) {
			MeSettingsActivity.me.bindPreferenceSummaryToValue(
					MeSettingsActivity.me.findPreference(MeSettingsActivity.me.S(
							R.string.pref_title_Disk_space_allocation)),
					AA.disk_space_allocation_index);
		}
		// Index 1 is below SD_CARD_MEMORY_INDEX, so a folder is computed for it.
		// zapret_use_SAF_folder(1) holds only under the old file framework, in which case the path
		// is shown; otherwise the dialog asks the user to pick a public folder.
		do_show_dialog_Disk_space_allocation(activity, activity,
				mHandler, 1);
	}

	/**
	 * Determines whether to always show the simplified settings UI, where
	 * settings are presented in a single list. When false, settings are shown
	 * as a master/detail two-pane view on tablets. When true, a single pane is
	 * shown on tablets.
	 */
	private static final boolean ALWAYS_SIMPLE_PREFS = true;
}
