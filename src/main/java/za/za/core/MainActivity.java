/*
 * Runs the main screen: a pager with one page per camera, whose buttons, seek bars and touch
 * handling are wired to the NewCam objects that InterClas holds. Startup is a chain of posted
 * callbacks. onCreate asks for storage permission, then camera, then audio; only after the last
 * step does load_layout inflate the pager and START_APP create or refresh the InterClas instance.
 * Per-page methods look up two parallel structures by page index,
 * PlaceholderFragmentClass.my_cam_texture for views and aclass.get_NewCamera for the camera, and
 * return early when the index is out of range. Shared state sits in static fields of AA and
 * InterClas and in the static me reference, and much of the work is posted to mHandler rather than
 * run inline.
 */
package za.za.core;

import a.google.google.audio_devs.AudioDevice_Class;

import ab.ab.widgets.VerticalSeekBarTop;

import am.am.archive.AnimateClas;
import am.am.archive.ApPlay;
import am.am.archive.CallDialogClas;
import am.am.archive.ExternalstorageClas;
import am.am.archive.MeFilesApp;
import am.am.archive.MeSaturationClass;
import am.am.archive.MeSettingsActivity;
import am.am.archive.ReadIniFile;
import am.am.cloud.MeCloud;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import b.in_apps.Pay_Dialog;

import com.google.android.material.internal.EdgeToEdgeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.zenlalix.android_camera.AndroidCameraClas;
import net.zenlalix.android_camera.ShowerMotionClas;
import net.zenlalix.encoder.Logs;
import net.peltanex.usby8.R;

import tech.lanvovel.cam.audio.AudioFeeder;
import tech.lanvovel.cam.audio.StartStopAudio;

import za.za.add.Main2;
import za.za.add.MyAnimClas;
import za.za.add.ShowPopMenu_Main;
import za.za.ads.Ads;
import za.za.rotate.ImageRotateClas;
import za.za.usb.BigUSBClass;

public class MainActivity extends FragmentActivity {
    /**
     * Set in onCreate after the USB-attach check and cleared in onDestroy; the static helpers
     * is_paused, is_pa_ap and show_pa_app read null as "no live activity".
     */
    public static MainActivity me;
    static int err = 0;
    static String s_err;

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    PagerTabStrip pagerTabStrip;
    /**
     * Tab strip height in dp, measured once by get_controls_size; 0 means not yet measured, and
     * set_height_of_pagerTabStrip then falls back to Real_height_of_pagerTabStrip_def.
     */
    int Real_height_of_pagerTabStrip = 0;
    final static int Real_height_of_pagerTabStrip_def = 32;

    Main2 main2;
    AShowHideSystemUI showHideSystemUI;
    ImageView zastavka;

    /**
     * True only when onCreate got no saved state, so one-time setup (pref defaults,
     * InterClas.init_vars, the splash image) is skipped when the activity is recreated.
     */
    boolean yes_form_started_first = false;
    /**
     * Refreshed from MUR.pa_ap() in onCreate and onCreateOptionsMenu; is_pa_ap returns true when
     * this equals 1 or MUR.IsPAA() holds.
     */
    public int pa_ap;
    long start_waite_finish_service, finish_waite_finish_service;
    /**
     * Remembers the layout resource last set by load_current_layout_IfCan.
     */
    int rs_cur_layout = 0;

    /**
     * Page index kept across the RECORD_AUDIO permission request, because the posted callback has
     * no argument and proc_on_click_image_louder_usb_audio needs to know which page's icon to
     * update.
     */
    int cam_index_usb_audio = 0;


    boolean Layout_dialog_is_opened = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every runnable posted here touches views safely.
     */
    final Handler mHandler = new Handler();
    /**
     * Set by show_dialog_enter_password; the next start_app call consumes it and skips its work
     * once, and when_pause does nothing while it is set.
     */
    boolean yes_show_dialog = false;
    ImageView im_setup;

    Animation an = null;
    PowerManager.WakeLock mWakeLock = null;
    /**
     * Created lazily by start_app once the permission chain ends, so it is null during the
     * permission dialogs; many methods check it, while others dereference it and must only run
     * after START_APP.
     */
    public InterClas aclass = null;

    /**
     * Static slots for the single outstanding permission request; do_get_permisssion fills them
     * and onRequestPermissionsResult posts them, so a newer request overwrites an older one's
     * callbacks.
     */
    public static Runnable runn_after_permission, runnable_when_bad_permission;
    public static Handler runn_mHandler;
    /**
     * Reset to 0 in onCreate and never raised here, so do_get_permisssion always uses request code
     * 1.
     */
    static int cur_pass = 0;

    /**
     * Motion overlay built on first use for one page's layout; it is cleared and dropped on every
     * page change so the next motion event rebuilds it on the new page.
     */
    ShowerMotionClas showerMotionClass = null;

    /**
     * Result of Check_Service_Running; the value 1 makes onCreate stop the running background
     * service and delay the first permission check by 3005 ms.
     */
    int service_is_running = 0;
    boolean old_service_is_running = false;

    boolean paused = false;
    public boolean yes_destroy = false;
    Animation an_label = null;
    AnimateClas animate_pulse_record = null;
    /**
     * yes_hide_button is flipped by each screen tap when zoom is off and feeds check_hide_button;
     * can_use_fullscreen is recomputed on each layout load.
     */
    public boolean yes_hide_button = false, can_use_fullscreen = false;

    Ads ads = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressLint({"WrongConstant"})
    @Override
    protected void onCreate(Bundle ml) {
        // Runs before super.onCreate and before any setContentView, and only on API 30 or newer.
        applyEdgeToEdge();

        super.onCreate(ml);

        // A null bundle means a fresh start rather than a recreation from saved state.
        yes_form_started_first = ml == null;

        Intent incomingIntent;
        incomingIntent = getIntent();
        // When the intent is a USB-attach action the activity closes at once, before me is set or
        // any service logic runs.
        if (null != incomingIntent)
            if (BigUSBClass.check_ACTION_USB_ATACHED(incomingIntent.getAction())) {
                finish();
                return;
            }

        me = this;

        AA.targetSdk = MUR.get_targetSdkVersion(this);

        // A background start code left in AA means this launch only schedules Service_Background
        // through AlarmManager with code 1; the code is cleared first so the next onCreate takes
        // the normal path, and no UI is built.
        if (AA.start_service_code == AA.start_service_code_BACK_GROUND) {
            AA.start_service_code = 0;
            Service_Background.start_service_by_AlarmManager(this
                    , 1, null, Service_Background.class, true);
            return;
        }

        // If the background service is already running it is stopped, with the stop code set
        // first, and the main thread sleeps 100 ms before continuing.
        service_is_running = Service_Background.Check_Service_Running(Service_Background.class, getApplicationContext());
        if (service_is_running == 1) {
            AA.start_service_code = AA.STOP_service_code;
            Service_Background.stop_my_service(Service_Background.class, this);
            MUR.sleep(100);
        }

        if (yes_form_started_first)
            ReadIniFile.check_empty_pref(this);
        // Used below as the delay before the first permission step: 0 normally, 3005 ms when a
        // running service was just stopped.
        int delay_before_call_ad = 0;

        if (yes_form_started_first) InterClas.init_vars();

        set_window_flags();
        get_display_size();

        hide_abar();

        if (service_is_running == 1)
            delay_before_call_ad = 3000 + 5;

        // On a fresh start without camera permission a splash layout with an animated image is
        // shown while the permission dialogs run; load_current_layout_IfCan replaces it with
        // setContentView later.
        if (yes_form_started_first)
            if (!MUR.permission_exists(this, Manifest.permission.CAMERA)) {
                setContentView(R.layout.zastavka_main);
                zastavka = findViewById(R.id.im_zastavka);
                if (zastavka != null) {
                    pa_ap = MUR.pa_ap();

                    int id_zastavka_image = R.drawable.usbcamaudio_512x512;
                    if (is_pa_ap())
                        id_zastavka_image = R.drawable.usbcamaudio_512x512_pro;
                    zastavka.setImageDrawable(getResources().getDrawable(id_zastavka_image));
                    new AnimateClas(this
                            , R.anim.animation_slow_big, null, -1).
                            make_anim_ifNeed(zastavka);
                }
            }

        // Cleared so a later recreation does not take the background-start branch.
        AA.start_service_code = 0;
        MeSettingsActivity.finish_IfCan();
        cur_pass = 0;

        main2 = new Main2(this);
        showHideSystemUI = new AShowHideSystemUI(this);

        // First link of the permission chain: storage, then camera, then audio, then
        // load_layout(-1). Each step passes the same runnable for granted and refused, so the
        // chain always reaches the layout even when a permission is denied.
        check_android_permission(this, mHandler
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , runn_after_WRITE_EXTERNAL_STORAGE
                , runn_after_WRITE_EXTERNAL_STORAGE
                , delay_before_call_ad);

    }

    /**
     * Requests a fullscreen window; any exception is swallowed so startup continues.
     */
    private void set_window_flags() {
        try {
            Window window = getWindow();
            if (window != null) {
                int fullscreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setFlags(fullscreenFlag, fullscreenFlag);
            }
        } catch (Exception e) {
        }
    }

    private void hide_abar() {
        try {
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
        } catch (Exception e) {
        }
    }

    /**
     * Kept as final fields so the same runnable instances are handed to check_android_permission
     * for both outcomes.
     */
    final Runnable runn_after_WRITE_EXTERNAL_STORAGE = this::run_after_WRITE_EXTERNAL_STORAGE;

    private void run_after_WRITE_EXTERNAL_STORAGE() {
        check_android_permission(this, mHandler, Manifest.permission.CAMERA
                , runn_after_CAMERA, runn_after_CAMERA, 0);
    }

    final Runnable runn_after_CAMERA = this::run_after_CAMERA;

    private void run_after_CAMERA() {
        check_android_permission(this, mHandler, Manifest.permission.RECORD_AUDIO
                , runn_after_AUDIO, runn_after_AUDIO, 0);
    }

    final Runnable runn_after_AUDIO = this::run_after_AUDIO;

    private void run_after_AUDIO() {
        load_layout(-1);
    }

    /**
     * A negative argument runs the layout load and START_APP inline (the first start); any other
     * value posts them 10 ms later, as onConfigurationChanged does with 0.
     */
    public void load_layout(int change_screen_orientation) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                load_current_layout_IfCan(change_screen_orientation);
                START_APP();
            }
        };

        if (change_screen_orientation < 0)
            r.run();
        else
            mHandler.postDelayed(r, 10);
    }

    /**
     * Order matters: storage-permission side effects, then the log file under
     * AA.sd_folder_nonpublic, then the wake lock, then start_app, and only then the first banner;
     * Ads is created once and reused after rotation.
     */
    private void START_APP() {
        MeSettingsActivity.on_sd_card_permission(this);
        Logs.create_IfCan(AA.sd_folder_nonpublic, MUR.s(this, R.string.log_file_name)
                , MUR.s(this, R.string.log_file_ext));

        lock_screen_bright(true);
        start_app();

        if (ads == null)
            ads = new Ads(this);
        Ads.show_banner(this, mHandler, Ads.Main_Page, Ads.First_show_banner_Delay_ms);

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * zero_all_INALLY(true) shuts down the camera objects before the reference is dropped and the
     * activity finishes; when_pause uses false instead.
     */
    public void full_finish(int finish_code) {

        if (aclass != null)
            aclass.zero_all_INALLY(true);
        aclass = null;
        finish();
    }

    /**
     * The first call builds InterClas; later calls, after a configuration change, only tell the
     * existing instance about the new orientation.
     */
    private void start_app() {
        if (yes_show_dialog) {
            yes_show_dialog = false;
            return;
        }

        if (aclass == null)
            aclass = new InterClas(this, false);
        else
            aclass.on_change_screen_orientation();
    }

    /**
     * Reloads the ini file, replaces the whole content view and decides tab strip visibility.
     * Example: 2 cameras in portrait below the SDK 35 case give can_use_fullscreen false, so
     * can_see_tabs_bar_m is true and the strip shows. With 1 camera in landscape on SDK 35,
     * can_use_fullscreen is true and count 1 gives !landscape = false, so the strip is hidden.
     */
    public void load_current_layout_IfCan(int change_screen_orientation) {
        ReadIniFile.read_ini_file(this);

        int cur_position = -1;
        int count_cams = InterClas.amount_all_cams();

        can_use_fullscreen = check_use_fullscreen();

        // setContentView discards every earlier view, so find_controls must rebuild the pager
        // adapter afterwards.
        setContentView(rs_cur_layout = R.layout.activity_main_std);
        find_controls(change_screen_orientation);

        cur_position = InterClas.cur_position;
        // Empty title with state 0 resets the page overlay; change_page returns at once when
        // my_cam_texture has no entry for that index yet.
        change_page(cur_position, "", 0, null);

        try {
            showHideSystemUI.showSystemUI(can_use_fullscreen);
        } catch (Exception e) {
        }

        // Measured again after showSystemUI so AA.landscape reflects the current window before the
        // tab decision below.
        get_display_size();

        boolean can_see_tabs_bar_m = !can_use_fullscreen;

        boolean can_see_tabs_bar = count_cams > 1;
        if (count_cams == 1) {
            can_see_tabs_bar = !AA.landscape;
        }

        can_see_tabs_bar = can_see_tabs_bar_m || can_see_tabs_bar;

        // With no cameras the strip is hidden in landscape or on SDK 35 with Android 15,
        // overriding the OR above.
        if (count_cams == 0) {
            if (MUR.is_SDK35_w_Android15(this) || AA.landscape) {
                can_see_tabs_bar = false;
            }
        }

        // With cameras present, SDK 35 in portrait also hides the strip.
        if (count_cams >= 1 && MUR.is_SDK35_w_Android15(this) && !AA.landscape)
            can_see_tabs_bar = false;
        set_height_of_pagerTabStrip(can_see_tabs_bar);
    }

    /**
     * The tab strip height is measured only when the view exists; the adapter is then rebuilt and
     * the saved page is shown on a later handler turn.
     */
    private void find_controls(int change_screen_orientation) {
        pagerTabStrip = findViewById(R.id.pagerTabStrip);
        if (pagerTabStrip != null) {
            get_controls_size();
        }

        setup_SectionsPagerAdapter(false);
        show_page(InterClas.cur_position);
    }

    private void set_controls() {

    }

    private void set_visi_pagerTabStrip() {
    }

    /**
     * Colours are set only when the strip is shown; a hidden strip keeps its current colours.
     */
    private void set_controls_pagerTabStrip(boolean make_visible) {
        if (!make_visible)
            return;

        if (pagerTabStrip != null) {
            pagerTabStrip.setTextColor(Color.YELLOW);
            pagerTabStrip.setBackgroundColor(Color.BLACK);
            pagerTabStrip.setTabIndicatorColor(Color.YELLOW);
        }
    }

    /**
     * Example: visible and not yet measured gives 32 dp; visible with a measured 40 gives 40;
     * hidden gives 0, which collapses the strip.
     */
    private void set_height_of_pagerTabStrip(boolean make_visible) {

        int new_h = 0;
        if (make_visible)
            new_h = Real_height_of_pagerTabStrip == 0 ? Real_height_of_pagerTabStrip_def : Real_height_of_pagerTabStrip;

        MUR.zero_height_ViewGroup(this, pagerTabStrip, new_h);
        set_controls_pagerTabStrip(make_visible);
    }

    /**
     * Both sizes are zeroed first, so on failure landscape becomes false because 0 < 0 is false.
     */
    @SuppressWarnings("deprecation")
    private void get_display_size() {

        try {
            AA.display_height = AA.display_width = 0;
            AA.display_width = getWindowManager().getDefaultDisplay().getWidth();
            AA.display_height = getWindowManager().getDefaultDisplay().getHeight();
        } catch (Exception e) {
        }

        AA.landscape = AA.display_height < AA.display_width;
    }

    /**
     * Returns the "delete phone camera" label when AA.use_android_camera is on, the "add" label
     * otherwise.
     */
    public static String get_title_menu_of_android_camera(Context context) {
        String title = MUR.s(context, R.string.action_add_phone_camera);
        return AA.use_android_camera ? MUR.s(context, R.string.delete_phone_camera) : title;
    }

    @Override
    public void onBackPressed() {
        check_fin();
    }

    /**
     * The background-run option is offered only while at least one camera exists.
     */
    public static boolean check_use_background_menu() {
        int count_of_cams = InterClas.amount_all_cams();
        return count_of_cams > 0;
    }

    final Runnable finish_runn = new Runnable() {
        @Override
        public void run() {
            do_full_finish();
        }
    };

    /**
     * Back press handler. If live USB audio is on, the press only toggles it off and no dialog
     * appears. Otherwise a dialog is built whose main action is finish_runn (full exit through
     * do_full_finish). Without cameras the other action opens the about page; with cameras it runs
     * in the background after a storage check, and a settings action opening MeSettingsActivity is
     * added.
     */
    public void check_fin() {

        if (AA.enable_live_usb_audio) {
            proc_on_click_image_louder_usb_audio();
            return;
        }

        String Yes, Yes_full_finish, cor_dialog1_COMMENT_mess
                , NO = MUR.s(this, R.string.exit2);
        Yes_full_finish = MUR.s(this, R.string.finish_app);
        Yes = MUR.s(this, R.string.about_app);
        cor_dialog1_COMMENT_mess = null;

        MainActivity context = this;
        Runnable help = new Runnable() {
            @Override
            public void run() {
                MeSettingsActivity.call_help_html(context, MUR.s(context, R.string.about_app_htm));
            }
        };

        Runnable go_run_background = help;
        Runnable tune = null;

        int icon = -1;

        boolean yes_run_background = check_use_background_menu();
        if (yes_run_background) {

            NO = MUR.s(this, R.string.exit);

            Yes = MUR.s(this, R.string.run_background);

            cor_dialog1_COMMENT_mess = MUR.s(this, R.string.run_background_comment);

            icon = R.drawable.icon_setup60;

            // Storage permission is checked again because run_background_global schedules the
            // service; both outcomes run it.
            go_run_background = new Runnable() {
                @Override
                public void run() {
                    check_android_permission(MainActivity.this, mHandler
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , run_background_global
                            , run_background_global
                            , 0);
                }
            };
            tune = new Runnable() {
                @Override
                public void run() {
                    Uri path = Uri.parse(MUR.s(MainActivity.this, R.string.pref_header_system));
                    MUR.Call_activity(MainActivity.this, MeSettingsActivity.class, path);
                }
            };
        }

        new CallDialogClas(this, NO, mHandler, finish_runn, null
                , cor_dialog1_COMMENT_mess
                , Yes_full_finish
                , null, Yes, go_run_background, null, icon, tune, -1, null);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        // yes_destroy is set before when_pause, and me is cleared so static helpers stop using
        // this instance.
        yes_destroy = true;
        when_pause();
        me = null;
        super.onDestroy();
    }

    /**
     * Saves the device list, then tears down the cameras with finish_all_icast false; skipped
     * entirely while the password dialog flag is set.
     */
    private void when_pause() {
        if (yes_show_dialog)
            return;

        boolean finish_all_icast = false;
        if (aclass != null) {


            aclass.save_real_devices();
            aclass.zero_all_INALLY(finish_all_icast);
        }
    }

    /**
     * The wake lock is taken again on every resume because onPause releases it.
     */
    @Override
    public void onResume() {
        paused = false;

        lock_screen_bright(true);
        Ads.IronSource_onResume(this, Ads.Main_Page);

        super.onResume();
        Ads.show_banner(this, mHandler, Ads.Main_Page, Ads.First_show_banner_Delay_ms);
    }

    @Override
    public void onPause() {
        paused = true;
        lock_screen_bright(false);
        Ads.IronSource_onPause(this, Ads.Main_Page);
        super.onPause();
    }

    /**
     * Always at least one page, so with no cameras a single placeholder page exists: 0 gives 1, 3
     * gives 3.
     */
    public static int get_Pages_Count() {
        int count_cams = InterClas.amount_all_cams();
        return count_cams == 0 ? 1 : count_cams;
    }

    public void removePages() {
        PlaceholderFragmentClass.zero_camera_textureview_arr2();
    }

    /**
     * The static view list is cleared before a new adapter is attached, since views of the old
     * fragments are no longer on screen; the offscreen limit is then forced to 4 by
     * setOffscreenPageLimit(-1).
     */
    public void setup_SectionsPagerAdapter(boolean yes_move_surface) {

        try {
            PlaceholderFragmentClass.zero_camera_textureview_arr2();
            FragmentManager fm = getSupportFragmentManager();

            mSectionsPagerAdapter = new SectionsPagerAdapter(fm);
            mViewPager = findViewById(R.id.pager);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            setOffscreenPageLimit(-1);

            set_controls();
            mViewPager.setOnPageChangeListener(
                    new ViewPager.OnPageChangeListener() {

                        // Stores the new page globally, drops the motion overlay built for the
                        // previous page, forces the adapter to refresh and re-applies controls for
                        // the new page.
                        @Override
                        public void onPageSelected(int position) {
                            try {
                                InterClas.cur_position = position;

                                clear_showerMotionClass_IfNeed(true);

                                mSectionsPagerAdapter.notifyDataSetChanged();
                                update_controls(position);

                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // Writes 0 to err on every scroll state change; nothing here reads it.
                            err = 0;
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {

                        }
                    });

        } catch (Exception e) {
        }

        if (yes_move_surface)
            notify_page();
    }

    /**
     * Posted with 0 delay, so the refresh runs after the current message finishes rather than
     * inline.
     */
    public void notify_page() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mSectionsPagerAdapter != null)
                    mSectionsPagerAdapter.notifyDataSetChanged();
            }
        };
        long delay = 0;
        mHandler.postDelayed(r, delay);
    }

    /**
     * Runs do_show_page 3 ms later instead of inline.
     */
    public void show_page(final int page_index) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                do_show_page(page_index);
            }
        };
        mHandler.postDelayed(r, 3);
    }

    /**
     * Clamps the index: negative becomes 0, and anything not below get_Pages_Count becomes 0. With
     * 2 pages, 5 gives 0 and 1 stays 1; the chosen value is also written back to
     * InterClas.cur_position.
     */
    public void do_show_page(final int page_index) {
        int step_my = page_index;
        if (step_my < 0) step_my = 0;

        if (mViewPager != null) {
            int value_to_set = step_my < get_Pages_Count() ? step_my : 0;
            InterClas.cur_position = value_to_set;
            mViewPager.setCurrentItem(value_to_set);

            update_controls(value_to_set);
        }
    }

    /**
     * One placeholder fragment per page; each getItem also posts do_update_screen for that index
     * with the surface reset.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void update_screen(final int cam_index) {

            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    do_update_screen(cam_index, true);
                }
            };
            mHandler.post(r);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fr = PlaceholderFragmentClass.newInstance(position);
            update_screen(position);
            return fr;
        }

        @Override
        public int getCount() {

            return get_Pages_Count();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return AClassUt.getPageTitle(MainActivity.this, position);
        }
    }

    /**
     * -1 means the current page; yes_move_surface clears newcam.surface before controls are
     * refreshed. aclass is dereferenced without a null check, so this must run after start_app.
     */
    public void do_update_screen(final int cam_index_incom, boolean yes_move_surface) {

        int cam_index = cam_index_incom;
        if (cam_index_incom == -1)
            cam_index = InterClas.cur_position;
        NewCam newcam = aclass.get_NewCamera(cam_index);
        if (newcam == null) {
            return;
        }

        if (yes_move_surface)
            newcam.surface = null;
        update_controls(cam_index);
    }

    /**
     * Re-applies multitouch setup to every camera, then refreshes each camera's controls; when
     * zoom is off and yes_show_button is true, the controls are switched to hidden first.
     */
    public void do_update_zoom_factor(boolean yes_show_button) {
        if (InterClas.me == null) return;

        try {
            for (NewCam newcam : InterClas.me.all_cams_list)
                if (newcam != null)
                    newcam.setup_multitouch();
        } catch (Exception e) {
        }
        if (yes_show_button)
            if (!AA.enable_zoom)
                yes_hide_button = true;
        set_controls_zoom_buttons_all_cams();
    }

    /**
     * Pages to pos with smooth scrolling when pos is below the page count; other positions are
     * ignored and the click is still consumed.
     */
    public class OnMenuItemClickListenerClass implements MenuItem.OnMenuItemClickListener {

        String title;
        int pos;

        public OnMenuItemClickListenerClass(int pos_in, String title_in) {
            pos = pos_in;
            title = title_in;
        }

        @SuppressLint("NewApi")
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            try {
                int count_ = get_Pages_Count();
                if (pos < count_) {
                    mViewPager.setCurrentItem(pos, true);
                }
            } catch (Exception e) {
            }
            return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only refreshes pa_ap; no menu items are added, and true lets the menu show.
        pa_ap = MUR.pa_ap();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * show_invoke_googl_market is given full_finish(0) to run afterwards, so exiting goes through
     * that prompt first.
     */
    private void do_full_finish() {
        Runnable run_after_finish = new Runnable() {
            public void run() {
                full_finish(0);
            }
        };
        MeSettingsActivity.show_invoke_googl_market(this, mHandler, run_after_finish, false);
    }

    final Runnable run_background_global = new Runnable() {
        @Override
        public void run() {
            run_background();
        }
    };

    /**
     * Shows a long toast, then schedules Service_Background through AlarmManager with code 6202;
     * the runnable passed along does nothing.
     */
    private void run_background() {

        Runnable r = new Runnable(){
            public void run() {
            }
        };
        Show_toast(MUR.s(this, R.string.finish_app2));
        Service_Background.start_service_by_AlarmManager(MainActivity.this, 6202
                , r, Service_Background.class, true);

    }

    /**
     * Forwards to aclass only while it exists and is not being destroyed; errors are swallowed.
     */
    private void postmes(int what, int arg1, int arg2, int start_waite_finish_service, int finish_waite_finish_service, String dest_file_name, String title, int interval) {
        try {
            if (aclass == null)
                return;
            if (!aclass.yes_destroy)
                aclass.postmes(what, arg1, arg2, start_waite_finish_service, finish_waite_finish_service, dest_file_name, title, interval, null);
        } catch (Exception e) {
        }
    }

    /**
     * A page is valid when 0 <= page < my_cam_texture.size(); with 2 entries, -1 and 2 fail and 1
     * passes.
     */
    private boolean check_correct_page(int page) {
        if (page >= PlaceholderFragmentClass.my_cam_texture.size())
            return false;
        if (page < 0)
            return false;
        return true;
    }

    /**
     * Sets up a page's status overlay from camera_state. 1030, -30 and -20 count as USB errors;
     * the texture view stays visible when titl is null, on a USB error, or for states 0 and 990.
     */
    public void change_page(int cam_index, String titl, int camera_state, String str_usb) {

        // 990: the camera is blocked until a rewarded video is watched
        boolean cam_rewarded_video = camera_state == 990;

        try {

            if (!check_correct_page(cam_index))
                return;

            boolean yes_usb_error = camera_state == 1030 || camera_state == -30 || camera_state == -20;
            boolean set_text = titl == null || yes_usb_error || camera_state == 0 || camera_state == 990;
            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cam_index);
            Button butt = my_cam.button_positive;
            TextView tv = my_cam.id_positive_tv;
            RelativeLayout id_positive_relative = my_cam.id_positive_relative;
            Button button_warning = my_cam.button_warning;
            RelativeLayout Layout_dialog = my_cam.Layout_dialog;
            TextView usb_text_button_warning = my_cam.section_label;
            MUR.set_visi(my_cam.texture_view, set_text);


            // A USB camera in state -20 only gets the help layout; the rest of the overlay is left
            // untouched.
            if (MUR.Check_usb_cam(str_usb) && camera_state == -20) {
                MUR.set_visi(Layout_dialog, true);
                set_controls_Layout_dialog(my_cam, camera_state);
                return;
            }

            int count_all_cams2 = InterClas.amount_all_cams();
            boolean need_make_anim;

            // No cameras at all outside IP-only mode: the help layout and the warning button are
            // offered.
            boolean yes_usb_cam_status = !MUR.can_use_ip_cams_ONLY() && count_all_cams2 == 0;
            if (Layout_dialog != null)
                MUR.set_visi(Layout_dialog, yes_usb_cam_status);
            if (usb_text_button_warning != null) {
                usb_text_button_warning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        when_click_button_warning(cam_index, camera_state, yes_usb_cam_status);
                    }
                });
            }

            if (butt != null) {
                // -40: camera in use, a password is asked
                boolean can_show_positive = camera_state == -40 || cam_rewarded_video;

                String secondar_button_text = null;
                if (titl != null)
                    titl = titl.trim();

                // An empty title in the rewarded state is replaced. With ads, a prompt and a
                // secondary button label are set; without ads, a status-and-buy text is set with
                // no label.
                if (MUR.S_empty(titl) && cam_rewarded_video) {
                    if (Ads.APP_w_Ads) {
                        titl = MUR.s(this, R.string.force_Rewarded_video);
                        secondar_button_text = getStr(R.string.force_Rewarded_video_button);
                    } else
                        titl = MUR.s(this, R.string.status_checl_legal)
                                + "\n" + MUR.s(this, R.string.buy_app2);
                }

                // The positive group shows only when a label exists: state 990 with ads shows it,
                // while -40 leaves secondar_button_text null and hides button, container and text.
                need_make_anim = can_show_positive && secondar_button_text != null;
                MUR.set_visi(butt, need_make_anim);
                MUR.set_visi(id_positive_relative, need_make_anim);
                MUR.set_visi(tv, need_make_anim);

                butt.setText(secondar_button_text);

                butt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        on_click_positive_button(camera_state);
                    }
                });


                if (tv != null) {
                    tv.setText(titl);

                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            on_click_positive_button(camera_state);

                        }
                    });
                }
            }

            if (button_warning != null) {
                MUR.set_visi(button_warning, yes_usb_error || yes_usb_cam_status);

                if (yes_usb_cam_status)
                    AClassUt.get_title_connect_ip_usb_camera(this);

                button_warning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        when_click_button_warning(cam_index, camera_state, yes_usb_cam_status);
                    }
                });

            }

            // This last visibility assignment wins over the earlier one: the help layout stays
            // only for STATUS_NO_ONVIF_CAMS_DETECTED in IP-only mode.
            if (Layout_dialog != null) {

                need_make_anim = camera_state == NewCam.STATUS_NO_ONVIF_CAMS_DETECTED
                        && MUR.can_use_ip_cams_ONLY();

                MUR.set_visi(Layout_dialog, need_make_anim);
                if (need_make_anim)
                    set_controls_Layout_dialog(my_cam, camera_state);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Hides both warning views first. For the no-camera status outside IP-only mode, a device with
     * USB host support gets the help layout, otherwise the phone camera is toggled; IP-only mode
     * always gets the layout. Otherwise state 1030 goes to the buy path.
     */
    private void when_click_button_warning(int cur_page, int cam_state, boolean yes_usb_cam_status) {

        if (cur_page < 0)
            return;
        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        if (my_cam == null) return;

        Button button_warning = my_cam.button_warning;
        RelativeLayout Layout_dialog = my_cam.Layout_dialog;
        TextView usb_text_button_warning = my_cam.section_label;
        MUR.set_visi(usb_text_button_warning, false);
        MUR.set_visi(button_warning, false);


        if (yes_usb_cam_status) {
            if (!MUR.can_use_ip_cams_ONLY()) {
                boolean supports_usb_host = BigUSBClass.hasSystemFeature(this, null);
                if (supports_usb_host) {
                    MUR.set_visi(Layout_dialog, true);
                    set_controls_Layout_dialog(my_cam, cam_state);
                } else
                    call_add_phone_cam();
                return;
            }
            MUR.set_visi(Layout_dialog, true);
            set_controls_Layout_dialog(my_cam, cam_state);

        } else {

            if (cam_state == 1030) {
                show_to_buy(this, 1);
                return;
            }
        }

    }

    /**
     * Fills the help layout: the USB connection texts are set only outside IP-only mode, so in
     * IP-only mode both texts become null. The cancel button is relabelled Help and opens the
     * about page, and the YES button is hidden.
     */
    private void set_controls_Layout_dialog(PlaceholderFragmentClass.My_camera_texture my_cam, int cam_state) {
        RelativeLayout Layout_dialog = my_cam.Layout_dialog;
        Button id_b_cancel = my_cam.id_b_cancel;
        Button id_b_YES = my_cam.id_b_YES;
        TextView dialog_title = my_cam.dialog_title;
        TextView my_comment = my_cam.my_comment;

        String titl = MUR.s(this, R.string.Help);

        String dialog_title_text = null, dialog_title_comment = null;

        boolean yes_can_use_ip_cams = MUR.can_use_ip_cams_ONLY();

        if (!yes_can_use_ip_cams) {
            dialog_title_text = MUR.s(this, R.string.how_connect_usb_camera);

            dialog_title_comment = MUR.s(this, R.string.how_connect_usb_camera_info);
            MUR.set_visi(my_cam.button_warning, false);
        }

        if (dialog_title != null) {
            dialog_title.setText(dialog_title_text);
        }
        if (my_comment != null) {
            my_comment.setText(dialog_title_comment);
            my_comment.setTextColor(Color.BLACK);
        }

        if (id_b_cancel != null) {
            final MainActivity context = this;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    MeSettingsActivity.call_help_html(context
                            , MUR.s(context, R.string.about_app_htm));
                }
            };

            final Runnable final_r = r;

            id_b_cancel.setText(titl);
            id_b_cancel.setTextColor(Color.BLACK);

            id_b_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final_r.run();
                }
            });
        }

        if (id_b_YES != null) {
            MUR.set_visi(id_b_YES, false);
        }

    }

    private static boolean cams_exist() {
        return InterClas.amount_all_cams() > 0;
    }

    /**
     * -1 selects the current page; the camera's alarm-advert flag is cleared before its own
     * update_controls(false) runs.
     */
    public void update_controls(int cur_position_incom) {
        if (cur_position_incom == -1)
            cur_position_incom = InterClas.cur_position;
        int cur_position = cur_position_incom;

        if (!check_correct_page(cur_position))
            return;

        if (aclass == null)
            return;
        try {
            NewCam newcam = aclass.get_NewCamera(cur_position);
            if (newcam == null)
                return;

            newcam.show_alarm_adv = false;
            newcam.update_controls(false);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the advert button refresh so it runs on the handler after the caller returns.
     */
    public void change_button_adv(final int cam_index) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {

                do_change_button_adv(cam_index);
            }
        };
        mHandler.post(r);
    }

    /**
     * A negative page means the current one. The advert button shows only when neither MUR.IsPAA()
     * nor Ads.APP_w_Ads holds, pulses when shown, and opens show_pa_app on click.
     */
    public void do_change_button_adv(int cur_page) {

        try {
            if (cur_page < 0)
                cur_page = InterClas.cur_position;
            if (!check_correct_page(cur_page))
                return;

            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
            if (my_cam == null) return;

            Button button_adv = my_cam.button_adv;

            boolean can_use_adv_button = !MUR.IsPAA() && !Ads.APP_w_Ads;
            MUR.set_visi(button_adv, can_use_adv_button);
            if (can_use_adv_button)
                try {
                    new AnimateClas(me
                            , R.anim.my_animate_adv, null, -1).make_anim_ifNeed(button_adv);
                } catch (Exception e) {
                }

            if (button_adv != null)
                button_adv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.show_pa_app(MainActivity.this);
                    }
                });
        } catch (Exception e) {
        }

    }

    /**
     * Clears the blocked-camera flag. With cameras present, record and photo are shown and the
     * positive, advert and text views are hidden; change_button_adv(-1) then re-decides the advert
     * button on a later handler turn.
     */
    public void deblock_free_ap() {
        AA.now_unlegal_camera = false;
        int cur_position = InterClas.cur_position;

        PlaceholderFragmentClass.My_camera_texture my_cam = null;
        Button button_positive = null, button_adv = null;
        TextView tv = null;
        RelativeLayout id_positive_relative = null;
        try {

            if (check_correct_page(cur_position)) {
                my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_position);

                int count_of_cams = InterClas.amount_all_cams();
                if (count_of_cams > 0) {
                    MUR.set_visi(my_cam.videorecord, true);
                    MUR.set_visi(my_cam.im_photo, true);
                }


                button_positive = my_cam.button_positive;
                button_adv = my_cam.button_adv;
                tv = my_cam.id_positive_tv;
                id_positive_relative = my_cam.id_positive_relative;
                MUR.set_visi(button_positive, false);
                MUR.set_visi(button_adv, false);
                MUR.set_visi(tv, false);
                MUR.set_visi(id_positive_relative, false);
            }
            change_button_adv(-1);

        } catch (Exception e) {
        }
    }

    /**
     * Wires every control of one camera page. State 990 marks the camera as blocked unless
     * MUR.IsPAA() holds, and that flag later hides record and photo in this method. Most
     * visibilities also depend on check_hide_button, and each listener captures cam_index and
     * newcam for this page.
     */
    public void change_munu_page(int cam_index, int audio_index, int static_message) {
        try {

            if (static_message == 990)
                if (!MUR.IsPAA())
                    AA.now_unlegal_camera = true;

            if (!check_correct_page(cam_index))
                return;
            int cam_count = InterClas.amount_all_cams();

            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cam_index);

            ImageView image_louder = my_cam.image_louder;
            if (image_louder != null) {
                set_visi_image_louder(cam_index, audio_index);
                image_louder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        on_click_image_louder_usb_audio(cam_index);
                    }
                });

            }

            ImageView im_hd_video = my_cam.im_hd_video;
            ImageView im_mic = my_cam.im_mic;
            if (im_mic != null) {
                MUR.set_visi(im_mic, cam_count > 0 && check_hide_button());
                im_mic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ShowPopMenu_Mic(MainActivity.this, view, im_hd_video, ShowPopMenu_Mic.TYPE_CALL_DIALOG);
                    }
                });
            }
            TextView mic_help = my_cam.mic_help;
            if (mic_help != null) {
                mic_help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ShowPopMenu_Mic(MainActivity.this, view, im_hd_video, ShowPopMenu_Mic.TYPE_CALL_DIALOG);
                    }
                });
            }

            final Button id_cn_records = my_cam.id_cn_records;
            final TextView id_hd_resolution = my_cam.id_hd_resolution;
            final Button id_cn_records_deleted = my_cam.id_cn_records_deleted;
            final VerticalSeekBarTop seekBar = my_cam.my_louder_seek;
            VerticalSeekBarTop vert_seekBar = my_cam.vert_seekBar;
            SeekBar seek_filter = my_cam.seekBar_filter;

            // While controls are toggled hidden these six views go first; the sections below test
            // check_hide_button again, so they stay hidden.
            if (!check_hide_button()) {
                MUR.set_visi(id_cn_records, false);
                MUR.set_visi(id_cn_records_deleted, false);
                MUR.set_visi(seekBar, false);
                MUR.set_visi(vert_seekBar, false);
                MUR.set_visi(seek_filter, false);
                MUR.set_visi(id_hd_resolution, false);
            }

            if (aclass == null)
                return;
            NewCam newcam = aclass.get_NewCamera(cam_index);
            if (newcam == null)
                return;

            MeCloud cloud = MeCloud.get_cloud_from_list(newcam.serial, true);
            // A cloud entry in on-button record mode enables the record button even for cameras
            // that are not USB.
            boolean yes_use_cloud = cloud != null && cloud.videorecord_mode == AA.VIDERORECORDMODE_ON_BUTTON;

            TextureView textureView_curr = my_cam.texture_view;
            MUR.set_visi(textureView_curr, true);
            if (textureView_curr != null)
                textureView_curr.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    boolean set = false;
                    if (AA.enable_zoom) {
                        boolean yes_visible_min_zoom = newcam.multitouch.check_visible_min_zoom();
                        mViewPager.requestDisallowInterceptTouchEvent(yes_visible_min_zoom);
                        set = newcam.on_Touch(v, event);
                        set_controls_zoom_buttons(cam_index);
                    }
                    else {
                        set = on_Touch_no_zoom(v, event);
                    }
                    return set;
                }}
            );

            // The zoom-in click runs runn_plus, which calls make_zoom_out, and the zoom-out click
            // runs runn_minus, which calls make_zoom_in; keep this pairing with the multitouch
            // methods when changing either.
            final Runnable runn_minus = new Runnable() {
                public void run() {

                    newcam.multitouch.make_zoom_in();

                    set_controls_zoom_buttons(cam_index);
                }
            };
            final Runnable runn_plus = new Runnable() {
                public void run() {
                    newcam.multitouch.make_zoom_out();

                    set_controls_zoom_buttons(cam_index);
                }
            };

            ZoomControls zoomControls = my_cam.zoomControls;
            if (zoomControls != null) {


                zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runn_plus.run();

                    }
                });
                zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runn_minus.run();

                    }
                });
            }



            set_controls_zoom_buttons(cam_index);

            final ImageView im_menu = my_cam.im_menu;

            boolean set_im_menu = check_hide_button();
            MUR.set_visi(im_menu, set_im_menu);

            ImageView im_rotate = my_cam.im_rotate;

            // The rotate button shows only for USB cameras.
            set_im_menu = it_usbcam(cam_index) && check_hide_button();
            MUR.set_visi(im_rotate, set_im_menu);
            set_controls_rotate_help(cam_index);

            if (im_rotate != null)
                im_rotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Context context = MainActivity.this;
                        // The returned angle is shown: 90 gives the label followed by " [90]",
                        // while 0 adds nothing; the icon is refreshed before the toast.
                        int new_rotate_angle = ImageRotateClas.get_rotate_next_angle(context, 1);
                        set_controls_rotate_help(cam_index);

                        String info = "";
                        if (new_rotate_angle != 0)
                            info = " [" + new_rotate_angle + "]";

                        info = MUR.s(context, R.string.image_rotate) + info;
                        show_mess(info, 19);
                        ApPlay.vibrate(context, 100);
                    }
                });


            final ImageView im_files = my_cam.im_files;
            MUR.set_visi(im_files, check_hide_button());

            // Computed once from the serial; both the files icon and the record counter open this
            // folder.
            final String sub_folder_for_camera = NewCam.get_sub_folder_for_camera(this, newcam.serial);

            if (im_files != null) {
                im_files.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        call_my_archive(sub_folder_for_camera);
                    }
                });
            }
            if (id_cn_records != null) {
                id_cn_records.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        call_my_archive(sub_folder_for_camera);
                    }
                });
            }

            final ImageView im_setup = my_cam.im_setup;
            MUR.set_visi(im_setup, check_hide_button());
            if (im_setup != null) {
                im_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        call_ShowPopMenu_Main(view, cam_index);
                    }
                });
            }


            final Button id_record = my_cam.id_record;
            if (id_record != null) {
                id_record.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        invoke_all_files(view);
                    }
                });
            }

            final ImageView im_hd_video_main = my_cam.im_hd_video;

            // The HD button and resolution label show only for USB or phone cameras, with visible
            // controls, when Ads.APP_w_PREMIUM is set.
            boolean yes_use_im_hd_video = (it_usbcam(cam_index) || it_android_cam(cam_index))
                    && check_hide_button() && Ads.APP_w_PREMIUM;
            MUR.set_visi(im_hd_video_main, yes_use_im_hd_video);
            MUR.set_visi(id_hd_resolution, yes_use_im_hd_video);
            set_controls_hd_video(cam_index, true);

            if (im_hd_video_main != null)
                im_hd_video_main.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        on_click_hd_video(view, cam_index);
                    }

                });
            if (id_hd_resolution != null)
                id_hd_resolution.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        call_ShowPopMenu_Main(view, cam_index);
                    }

                });

            ImageView im_face = my_cam.im_face;
            MUR.set_visi(im_face, it_android_cam(cam_index) && check_hide_button());

            set_controls_im_face(cam_index);

            if (im_face != null)
                im_face.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        on_click_im_face(cam_index);
                    }
                });

            ImageView id_show_motion = my_cam.id_show_motion;
            // Shown only for cameras that are not USB; the click handler still checks it_usbcam at
            // click time.
            MUR.set_visi(id_show_motion, !it_usbcam(cam_index) && check_hide_button());
            set_controls_motion_detector(cam_index, 0);


            if (id_show_motion != null)
                id_show_motion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (MainActivity.this.it_usbcam(cam_index))
                            on_click_hd_video(view, cam_index);
                        else
                            on_click_motion_detector_button(cam_index);
                    }
                });
            // Three seek bars follow: loudness, logarithmic and filter, each forwarding ACTION_UP
            // through on_Touch_my_seek with its own AA seek code.
            set_controls_my_louder_seek(audio_index, cam_index);
            int cur_progress = AA.my_louder_seek_position;

            if (seekBar != null) {
                final int index_to_seek = AA.SEEKBAR_louder;

                seekBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return on_Touch_my_seek(view, event, cam_index, index_to_seek);
                    }
                });
                seekBar.setProgress(cur_progress);
            }

            set_controls_vert_seekBar(cam_index);


            if (vert_seekBar != null) {
                vert_seekBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return on_Touch_my_seek(view, event, cam_index, AA.SEEKBAR_logarithm);
                    }
                });
                vert_seekBar.setProgress(AA.my_louder_seek_position_logar);
            }

            set_controls_seekBar_filter(cam_index);


            if (seek_filter != null) {
                final int index_to_seek = AA.SEEKBAR_filter;

                seek_filter.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return on_Touch_my_seek(view, event, cam_index, index_to_seek);
                    }
                });
                seek_filter.setProgress(AA.my_filter_position);
            }


            Button id_detector = my_cam.id_detector;
            MUR.set_visi(id_detector, false);

            if (id_detector != null)
                id_detector.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        on_click_motion_detector_button(cam_index);
                    }

                });


            Button id_videorecord = my_cam.videorecord;
            if (id_videorecord != null) {

                // Shown for a USB camera or a cloud on-button camera, unless the camera is blocked
                // or the controls are hidden; calling with false and -1 only refreshes the button
                // colour and label.
                boolean local_one = (it_usbcam(cam_index) || yes_use_cloud) && !AA.now_unlegal_camera && check_hide_button();

                on_start_stop_videorecord(cam_index, false, -1);
                MUR.set_visi(id_videorecord, local_one);

                id_videorecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean by_button = true;
                        on_start_stop_videorecord(cam_index, by_button, -1);

                    }
                });
            }

            ImageView id_photo = my_cam.im_photo;


            // Photo button: hidden while the camera is blocked or controls are hidden.
            set_im_menu = !AA.now_unlegal_camera && check_hide_button();
            MUR.set_visi(id_photo, set_im_menu);


            if (id_photo != null)
                id_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        make_photo(cam_index);
                    }
                });


        } catch (Exception e) {
        }

        // Runs even when the try block returned early or failed, so the zoom controls always match
        // the current state.
        set_controls_zoom_buttons(cam_index);
    }

    /**
     * Sets the logarithmic bar to the stored position only when set_visible_logarithm_seekbar
     * shows it and the controls are visible.
     */
    private void set_controls_vert_seekBar(int cur_page) {

        try {
            if (!check_correct_page(cur_page))
                return;
            if (aclass == null)
                return;
            NewCam newcam = aclass.get_NewCamera(cur_page);
            if (newcam == null)
                return;


            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
            VerticalSeekBarTop vert_seekBar = my_cam.vert_seekBar;
            int result = AA.my_louder_seek_position_logar;
            boolean yes_visi = set_visible_logarithm_seekbar(cur_page);

            if (yes_visi && check_hide_button())
                if (vert_seekBar != null)
                    vert_seekBar.setProgress(result);

        } catch (Exception e) {
        }

    }

    /**
     * The speaker icon needs cameras, RECORD_AUDIO permission and visible controls; its picture
     * and the loudness bar are refreshed either way.
     */
    public void set_visi_image_louder(int cur_page, int need_check_of_watch_audio) {
        if (!check_correct_page(cur_page))
            return;

        int count_all_cams = InterClas.amount_all_cams();
        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        ImageView image_louder = my_cam.image_louder;
        if (image_louder != null) {

            boolean yes_use_RECORD_AUDIO = MUR.permission_exists(this, Manifest.permission.RECORD_AUDIO);
            MUR.set_visi(image_louder, count_all_cams > 0 && yes_use_RECORD_AUDIO && check_hide_button());

            set_image_louder(image_louder, cur_page, false, 0);
            set_controls_my_louder_seek(need_check_of_watch_audio, cur_page);

        }
    }

    /**
     * False only when zoom is off, the controls were toggled hidden and the current page is not a
     * phone camera. It tests InterClas.cur_position, not the page being wired.
     */
    private boolean check_hide_button() {
        int cur_position = InterClas.cur_position;

        return AA.enable_zoom || (!AA.enable_zoom && !yes_hide_button) || it_android_cam(cur_position);
    }

    /**
     * Remembers the page, then asks for RECORD_AUDIO; denial runs an empty runnable, so nothing
     * changes.
     */
    private void on_click_image_louder_usb_audio(int cam_index_usb_audio) {
        this.cam_index_usb_audio = cam_index_usb_audio;

        check_android_permission(this, mHandler, Manifest.permission.RECORD_AUDIO
                , runn_on_click_image_louder_usb_audio
                , runn_on_click_image_louder_usb_audio_bad
                , 0);
    }

    final Runnable runn_on_click_image_louder_usb_audio = new Runnable() {
        @Override
        public void run() {
            do_on_click_image_louder_usb_audio();
        }
    };

    final  Runnable runn_on_click_image_louder_usb_audio_bad = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * If live audio is already on, it is turned off directly. Otherwise an info dialog is shown
     * whose action marks the info as seen, saves that flag and turns live audio on.
     */
    private void do_on_click_image_louder_usb_audio() {
        if (AA.enable_live_usb_audio)
            proc_on_click_image_louder_usb_audio();
        else {
            final MainActivity context = this;
            Runnable accept = new Runnable() {
                @Override
                public void run() {
                    AA.was_show_live_usb_audio_info = true;
                    ReadIniFile.Save_bool_pref(null
                            , MUR.s(context, R.string.live_usb_audio_info)
                            , AA.was_show_live_usb_audio_info);
                    proc_on_click_image_louder_usb_audio();
                }
            };

            String Yes, Yes_full_finish, Title, cor_dialog2_COMMENT_mess;
            Yes_full_finish = MUR.s(this, R.string.LIVE_SOUND);
            cor_dialog2_COMMENT_mess = MUR.s(this, R.string.live_usb_audio_info);


            Yes = MUR.s(this, R.string.Select_Speaker);
            Title = Yes_full_finish;

            int cor_dialog = R.layout.cor_dialog2;

            int icon = -1;


            new CallDialogClas(this, Yes_full_finish, mHandler, accept, null
                    , cor_dialog2_COMMENT_mess
                    , Title, null, Yes, accept, null, icon, null
                    , cor_dialog, null);

        }
    }

    /**
     * Toggles live audio for the remembered page, restarts the audio pipeline if one exists, then
     * redraws the icon (which also saves the flag) and the loudness bar.
     */
    private void proc_on_click_image_louder_usb_audio() {
        try {
            int cur_page = cam_index_usb_audio;
            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);

            ImageView image_louder = my_cam.image_louder;

            AA.enable_live_usb_audio = !AA.enable_live_usb_audio;
            if (StartStopAudio.med != null)
                StartStopAudio.med.start_stop_IfCan(true, true);

            set_image_louder(image_louder, cur_page, true, 0);
            set_controls_my_louder_seek(-1, cur_page);
        } catch (Exception e) {
        }
    }

    /**
     * The loudness bar shows only while live audio is on, a USB audio device is detected and the
     * controls are visible.
     */
    private void set_controls_my_louder_seek(int need_check_of_watch_audio, int cur_page) {


        try {
            if (!check_correct_page(cur_page))
                return;
            if (aclass == null)
                return;
            NewCam newcam = aclass.get_NewCamera(cur_page);
            if (newcam == null)
                return;


            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
            VerticalSeekBarTop my_louder_seekBar = my_cam.my_louder_seek;
            int result = AA.my_louder_seek_position;

            boolean yes_visi = AA.enable_live_usb_audio
                    && AudioDevice_Class.usb_audio_detected() && check_hide_button();
            MUR.set_visi(my_louder_seekBar, yes_visi);

            if (yes_visi)
                if (my_louder_seekBar != null) my_louder_seekBar.setProgress(result);

        } catch (Exception e) {
        }

    }

    /**
     * The filter bar is for USB cameras; passing action -1 to do_seek_filter_Change applies its
     * thumb and the logarithmic bar without a toast.
     */
    private void set_controls_seekBar_filter(int cur_page) {

        try {
            if (!check_correct_page(cur_page))
                return;
            if (aclass == null)
                return;
            NewCam newcam = aclass.get_NewCamera(cur_page);
            if (newcam == null)
                return;


            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
            SeekBar seekBar_filter = my_cam.seekBar_filter;
            int result = AA.my_filter_position;

            boolean yes_visi = it_usbcam(cur_page) && check_hide_button();
            MUR.set_visi(seekBar_filter, yes_visi);

            if (yes_visi) {


                if (seekBar_filter != null)
                    seekBar_filter.setProgress(result);

                int action = -1;
                do_seek_filter_Change(action, cur_page);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Lets every camera redraw its own controls through update_controls(true); errors are
     * swallowed.
     */
    public void set_controls_zoom_buttons_all_cams() {
        if (InterClas.me == null) return;
        try {

            for (NewCam newcam : InterClas.me.all_cams_list)
                if (newcam != null)
                    newcam.update_controls(true);

        } catch (Exception e) {
        }
    }

    /**
     * Phone cameras never show zoom controls; otherwise zoom-in is enabled by
     * check_visible_max_zoom and zoom-out by check_visible_min_zoom.
     */
    private void set_controls_zoom_buttons(int cur_page) {
        if (cur_page == -1)
            cur_page = InterClas.cur_position;
        try {
            if (!check_correct_page(cur_page))
                return;
            if (aclass == null)
                return;
            NewCam newcam = aclass.get_NewCamera(cur_page);
            if (newcam == null)
                return;


            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
            ZoomControls zoomControls = my_cam.zoomControls;
            boolean yes_visible_max_zoom = newcam.multitouch.check_visible_max_zoom();

            yes_visible_max_zoom = yes_visible_max_zoom && !it_android_cam(cur_page);

            if (zoomControls != null)
                zoomControls.setIsZoomInEnabled(yes_visible_max_zoom);

            boolean yes_set_visi = !it_android_cam(cur_page) && check_hide_button();
            MUR.set_visi(zoomControls, yes_set_visi);

            boolean yes_visible_min_zoom = newcam.multitouch.check_visible_min_zoom() && !it_android_cam(cur_page);
            if (zoomControls != null)
                zoomControls.setIsZoomOutEnabled(yes_visible_min_zoom);


        } catch (Exception e) {
        }

    }

    /**
     * In the default branch the icon reflects live audio state and AA.enable_live_usb_audio is
     * saved to prefs, so each icon refresh also persists the flag. Mode 1 picks the brightness
     * icon, brit_90 for filter position 1, saves the filter position and re-applies the
     * logarithmic level on the camera.
     */
    private void set_image_louder(ImageView im, int position, boolean yes_change_seek_position_logar, int enable_my_louder_seek_position_logar) {

        try {
            int imRes = R.drawable.louder_no90_red;

            NewCam newcam = null;
            if (aclass != null)
                newcam = aclass.get_NewCamera(position);


            if (enable_my_louder_seek_position_logar == 1) {
                imRes = R.drawable.britness_no90;
                imRes = AA.my_filter_position == 1
                        ? R.drawable.brit_90 : imRes;

                ReadIniFile.Save_int_pref(null, getStr(R.string.my_filter_position_no)
                        , AA.my_filter_position);
                if (newcam != null && AA.my_filter_position == 1)
                    newcam.change_my_louder_seek_position_logar(true);

            } else {
                imRes = AA.enable_live_usb_audio ? R.drawable.louder80z : imRes;
                ReadIniFile.Save_bool_pref(null, MUR.s(this, R.string.live_usb_audio)
                        , AA.enable_live_usb_audio);
            }

            im.setImageDrawable(getResources().getDrawable(imRes));


        } catch (Exception e) {
        }

    }

    /**
     * Only sets yes_show_dialog, so the next start_app call is skipped once and when_pause stops
     * saving until start_app consumes the flag.
     */
    private void show_dialog_enter_password() {


        final Runnable runn_miss = new Runnable() {
            @Override
            public void run() {

            }
        };

        yes_show_dialog = true;
        mHandler.postDelayed(runn_miss, 0);

    }

    //ANIMATION
    public void make_anim_ifNeed(ImageView im) {

        // A null view cancels a running animation; otherwise a fresh one is loaded and started
        // only on a visible view. Because each end posts a restart after 100 ms, the loop runs
        // until the view stops being visible.
        try {
            if (im == null)
                if (an != null) {
                    an.cancel();
                    an = null;
                    return;
                }

            an = set_animation(im);
            if (im != null)
                if (im.getVisibility() == View.VISIBLE)
                    if (an != null) {
                        im.startAnimation(an);
                    }
        } catch (Exception e) {
            err = 0;
        }

    }

    /**
     * Loads the fast animation and attaches a listener that calls make_anim_ifNeed again 100 ms
     * after each end.
     */
    private Animation set_animation(final ImageView im) {
        Animation result_anim = null;
        try {
            result_anim = AnimationUtils.loadAnimation(this, R.anim.animation_web_fast);

        } catch (Exception e) {
        }

        if (result_anim != null)
            result_anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // restart the animation after a short pause
                    final Runnable r = new Runnable() {

                        @Override
                        public void run() {

                            make_anim_ifNeed(im);
                        }
                    };

                    if (mHandler != null)
                        mHandler.postDelayed(r, 100);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        return result_anim;
    }

    /**
     * Cancels the label animation and always clears the reference.
     */
    public void cancel_anim_label_ifNeed() {

        try {
            if (an_label != null) {
                an_label.cancel();
            }
            an_label = null;
        } catch (Exception e) {
        }
    }

    /**
     * Starts the label loop on a visible view and cancels it on an INVISIBLE one; a GONE view
     * neither starts nor cancels, so the loop just stops.
     */
    public void make_anim_label_ifNeed(TextView tv) {

        try {
            an_label = set_animation(tv);

            if (tv != null) {
                if (tv.getVisibility() == View.VISIBLE && an_label != null)
                    tv.startAnimation(an_label);
                else if (tv.getVisibility() == View.INVISIBLE && an_label != null) {
                    cancel_anim_label_ifNeed();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same restart loop as the ImageView overload, with the slower animation, calling
     * make_anim_label_ifNeed on each end.
     */
    private Animation set_animation(final TextView section_label) {
        Animation result_anim = null;
        try {
            result_anim = AnimationUtils.loadAnimation(this, R.anim.m_animate_web_slow);
        } catch (Exception e) {
        }

        if (result_anim != null)
            result_anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // restart the animation after a short pause
                    final Runnable r = new Runnable() {

                        @Override
                        public void run() {

                            make_anim_label_ifNeed(section_label);
                        }
                    };

                    if (mHandler != null)
                        mHandler.postDelayed(r, 100);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        return result_anim;
    }

    /**
     * Releases and drops the wake lock; failures are swallowed so callers can call this at any
     * time.
     */
    private void mWakeLock_release() {
        try {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Locking always releases any held lock first and then takes a new screen-bright lock with
     * ACQUIRE_CAUSES_WAKEUP, named by the current time. The result is false for lock and true for
     * unlock, whatever happens inside.
     */
    @SuppressWarnings("deprecation")
    public boolean lock_screen_bright(boolean yes_lock) {
        boolean result = false;
        if (yes_lock) {
            result = false;
            try {
                mWakeLock_release();

                if (mWakeLock == null) {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    int scr = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
                    mWakeLock = powerManager.newWakeLock(scr, "" + System.currentTimeMillis());
                    mWakeLock.acquire();
                }
            } catch (Exception e) {
            }
        } else {
            result = true;
            try {
                mWakeLock_release();
            } catch (Exception e) {
            }
        }

        return result;
    }


    /**
     * With the permission granted, the ok runnable is posted after delay_before_permission and
     * false is returned. Otherwise the request is posted after
     * AA.PAUSE_BEFORE_CALLING_PERMISSION_ms and true is returned. Example: onCreate after stopping
     * a running service with storage granted continues the chain 3005 ms later.
     */
    public static boolean check_android_permission(Activity acivity, Handler mHandler
            , String what_permission
            , Runnable runnable_when_ok_permission
            , Runnable runnable_when_bad_permission, long delay_before_permission) {
        boolean need_do_permission = true;
        if (MUR.permission_exists(acivity, what_permission)) {
            mHandler.postDelayed(runnable_when_ok_permission, delay_before_permission);
            return !need_do_permission;
        } else {
            Runnable get_permisssion = new Runnable() {
                @Override
                public void run() {
                    do_get_permisssion(acivity, what_permission, runnable_when_ok_permission
                            , runnable_when_bad_permission, mHandler);
                }
            };
            long delay_before_call_permission = AA.PAUSE_BEFORE_CALLING_PERMISSION_ms;
            mHandler.postDelayed(get_permisssion, delay_before_call_permission);
        }
        return need_do_permission;
    }

    /**
     * Stores the callbacks in the static slots before requesting, so onRequestPermissionsResult
     * can find them; if the permission was granted in the meantime the callback runs inline
     * instead.
     */
    public static void do_get_permisssion(Activity acivity
            , String permission, Runnable run_after_permission
            , Runnable runnable_when_bad_permission, Handler runn_mHandler) {


        MainActivity.runn_after_permission = run_after_permission;
        MainActivity.runnable_when_bad_permission = runnable_when_bad_permission;
        MainActivity.runn_mHandler = runn_mHandler;
        if (acivity.checkSelfPermission(permission) !=
                PackageManager.PERMISSION_GRANTED) {

            String[] requestedPermissions = new String[]
                    {permission};
            int requestCode = cur_pass + 1;
            acivity.requestPermissions(requestedPermissions,
                    requestCode);
        } else {
            run_after_permission.run();
        }
    }

    /**
     * Only the first entry of grantResults decides, and requestCode is not checked; the matching
     * stored callback is posted to the stored handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            boolean was_granted = grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (was_granted) {
                if (runn_after_permission != null) {
                    if (runn_mHandler != null)
                        runn_mHandler.post(runn_after_permission);
                }
            } else {
                if (runnable_when_bad_permission != null)
                    if (runn_mHandler != null)
                        runn_mHandler.post(runnable_when_bad_permission);
            }
        } catch (Exception e) {

        }

    }

    /**
     * No live activity counts as paused.
     */
    public static boolean is_paused() {
        if (me == null) return true;
        return me.paused;
    }

    /**
     * Posts the drawing to mHandler; the rect list is passed by reference, not copied.
     */
    public void show_motion_detection(final int cam_index, int motion_detected, int max_process_frame_ms
            , boolean min_zoom_button_exists, int show_motion, Rect all_rect, ArrayList<Rect> List_of_super_areas_gabarit
            , int summa_matrix_width, int summa_matrix_height) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                do_show_motion_detection(cam_index, motion_detected, max_process_frame_ms
                        , min_zoom_button_exists, show_motion, all_rect, List_of_super_areas_gabarit
                        , summa_matrix_width, summa_matrix_height);
            }
        };
        mHandler.post(r);
    }

    /**
     * Clears the drawn rectangles and, when asked, drops the overlay so the next draw creates a
     * new one.
     */
    private void clear_showerMotionClass_IfNeed(boolean need_delete_showerMotion) {
        if (showerMotionClass != null)
            showerMotionClass.clear();
        if (need_delete_showerMotion)
            showerMotionClass = null;
    }

    public void show_motion_detection_w_message(final int cur_page, final String message) {

        if (!check_correct_page(cur_page))
            return;

        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        Button id_detector = my_cam.id_detector;
        MUR.set_visi(id_detector, true);


        if (id_detector != null)
            id_detector.setText(message);
    }

    /**
     * The overlay is created on first use for this page's layout and record_cut. Rectangles are
     * redrawn only when show_motion is 1 and no min-zoom button exists, and sizes are inclusive:
     * left 10, right 19 gives width 10.
     */
    public void do_show_motion_detection(int cur_page, int yes_motion, int delta_time_motion
            , boolean min_zoom_button_exists, int show_motion
            , Rect record_cut, ArrayList<Rect> records, int w, int h) {

        if (!check_correct_page(cur_page))
            return;

        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);

        RelativeLayout my_camera_view_layout = my_cam.my_camera_view_layout;

        Button id_detector = my_cam.id_detector;

        if (showerMotionClass == null)
            if (my_camera_view_layout != null)
                showerMotionClass = new ShowerMotionClas(my_camera_view_layout, record_cut, this);
        if (showerMotionClass != null) {
            showerMotionClass.clear();

            if (show_motion == 1 && !min_zoom_button_exists) {
                int size = records.size();

                for (int i = 0; i < size; i++) {
                    Rect rect = records.get(i);

                    int width = rect.right - rect.left + 1;
                    int height = rect.bottom - rect.top + 1;

                    showerMotionClass.createimageView(i, rect.left, rect.top, width, height, w, h);
                }
            }

        }

        // The detector button shows only while motion is reported and the controls are visible;
        // set_camera_controls then sets the red or empty border.
        MUR.set_visi(id_detector, yes_motion == 1 && check_hide_button());

        set_camera_controls(cur_page, yes_motion);
    }

    /**
     * Returns false only for an out-of-range page; motion value 1 picks the red border.
     */
    private boolean set_camera_controls(int page, int is_motion) {
        if (!check_correct_page(page))
            return false;

        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(page);
        RelativeLayout my_camera_view_layout = my_cam.my_camera_view_layout;


        try {

            int border = R.drawable.rect_web_empt;
            if (is_motion == 1)
                border = R.drawable.rrect_web_red_bold;


            if (my_camera_view_layout != null)
                my_camera_view_layout.setBackgroundDrawable(getResources().
                        getDrawable(border));

        } catch (Exception e) {
        }

        set_controls_motion_detector(page, is_motion);

        return true;
    }

    /**
     * Slides the files icon in after a save to show that the archive changed.
     */
    public void set_controls_after_saving(int cur_page) {
        if (!check_correct_page(cur_page))
            return;
        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        final ImageView im_files = my_cam.im_files;
        if (im_files == null) return;
        int anim_id = android.R.anim.slide_in_left;

        new MyAnimClas(this).setAnimView(im_files, anim_id);
    }

    /**
     * Recording state 1 with a directory id other than -1 shows a pulsing record marker. State 0
     * shows the counter as cn_records - 1, floored at 1: 5 gives 4, 1 and 0 both give 1. It also
     * stops the pulse and clears the border. The border is changed only for USB cameras.
     */
    public void show_start_stop_video_writing(int cur_page, int state_recording, int id_MeDir, int cn_records) {
        if (!check_correct_page(cur_page))
            return;
        try {
            boolean is_usbcam = it_usbcam(cur_page);


            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);

            RelativeLayout my_camera_view_layout = my_cam.my_camera_view_layout;
            Button id_record = my_cam.id_record;
            Button id_cn_records = my_cam.id_cn_records;
            int color_back = R.drawable.rrect_web_red_bold;

            boolean yes_make_animation = state_recording == 1 && id_MeDir != -1 && check_hide_button();
            MUR.set_visi(id_record, yes_make_animation);
            if (id_record != null)
                if (yes_make_animation) {
                    animate_pulse_record = new AnimateClas(this
                            , R.anim.m_animate_pulse, null, -1);
                    animate_pulse_record.make_anim_ifNeed(id_record);
                }


            if (state_recording == 0) {

                if (id_cn_records != null) {
                    boolean yes_visi = check_hide_button();
                    MUR.set_visi(id_cn_records, yes_visi);


                    cn_records--;
                    cn_records = cn_records > 0 ? cn_records : 1;
                    id_cn_records.setText("" + cn_records);
                    try {
                        if (yes_visi) {
                            AnimateClas animate_pulse_record2 = new AnimateClas(this
                                    , R.anim.animation_web_fast_rotate, null, 2000);

                            animate_pulse_record2.make_anim_ifNeed(id_cn_records);
                        }
                        if (animate_pulse_record != null) {
                            animate_pulse_record.abort();
                            animate_pulse_record = null;
                        }
                    } catch (Exception e) {
                    }
                }


                color_back = R.drawable.rect_web_empt;
            }

            if (is_usbcam)
                if (my_camera_view_layout != null)
                    my_camera_view_layout.setBackgroundDrawable(getResources().getDrawable(color_back));
            boolean by_button = false;
            // Passing false with the reported state only syncs the record button's colour and
            // label.
            on_start_stop_videorecord(cur_page, by_button, state_recording);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the cleaner notice to the handler.
     */
    public void show_disk_cleaner(final int cam_index) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                do_show_disk_cleaner(cam_index);
            }
        };
        mHandler.post(r);
    }

    /**
     * Shows the deleted-records button, spins it and hands AnimateClas a callback with 2000 that
     * hides it again.
     */
    public void do_show_disk_cleaner(int cur_page) {
        if (!check_correct_page(cur_page))
            return;
        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        final Button id_cn_records_deleted = my_cam.id_cn_records_deleted;
        if (id_cn_records_deleted == null) return;


        try {
            MUR.set_visi(id_cn_records_deleted, check_hide_button());
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        MUR.set_visi(id_cn_records_deleted, false);

                    } catch (Exception e) {
                    }
                }
            };
            new AnimateClas(this, R.anim.animation_web_fast_rotate, r, 2000)
                    .make_anim_ifNeed(id_cn_records_deleted);

        } catch (Exception e) {
        }

    }

    /**
     * Non-OK results are dropped; OK results go to ExternalstorageClas with their request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (resultCode != Activity.RESULT_OK) {

            return;
        }
        ExternalstorageClas.onActivityResult(this, requestCode, resultData);

    }

    /**
     * Acts only on ACTION_UP and returns false, so the seek bar still handles the touch itself;
     * posting in my_seek_Change then reads getProgress after the view has processed that same
     * event.
     */
    private boolean on_Touch_my_seek(View view, MotionEvent event, int cur_page, int index_to_seek) {
        boolean bResult = false;
        int action = (event.getAction() & MotionEvent.ACTION_MASK);

        if (action != MotionEvent.ACTION_UP)
            return false;
        my_seek_Change(action, cur_page, index_to_seek);
        return bResult;
    }

    private void my_seek_Change(final int code, final int cam_index, final int index_to_seek) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // These codes must match the index_to_seek values set in change_munu_page. Any
                // other code does nothing.
                if (index_to_seek == AA.SEEKBAR_louder)
                    do_my_seek_Change(code, cam_index);
                else if (index_to_seek == AA.SEEKBAR_logarithm)
                    do_vertical_seek_Change(code, cam_index);
                else if (index_to_seek == AA.SEEKBAR_filter)
                    do_seek_filter_Change(code, cam_index);
            }
        };
        mHandler.post(r);
    }

    /**
     * Saves the logarithmic position and applies it to the camera. The * mynum / 100 step leaves
     * the value unchanged, so 37 is shown as 37; the toast is skipped for action -1.
     */
    private void do_vertical_seek_Change(int action, int cur_page) {
        if (!check_correct_page(cur_page))
            return;
        if (aclass == null) {
            return;
        }
        NewCam newcam = aclass.get_NewCamera(cur_page);
        if (newcam == null) {
            return;
        }
        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        VerticalSeekBarTop s = my_cam.vert_seekBar;
        if (s != null) {
            int progress = s.getProgress();
            AA.my_louder_seek_position_logar = progress;
            newcam.change_my_louder_seek_position_logar(true);

            ReadIniFile.Save_int_pref(null, getStr(R.string.my_louder_seek_position_logar), progress);

            int mynum = 100;

            progress = AA.my_louder_seek_position_logar * mynum / 100;
            String label = getStr(R.string.my_louder_seek_position_logar);
            String message = label + " " + progress;
            if (action != -1) {
                MUR.Show_toast(this, message, 20, AA.SHORT);
            }
        }
    }

    /**
     * Converts the position to a gain through get_cur_Gain_Amplitue_from_position with range 100,
     * saves the position and always shows a short message.
     */
    private void do_my_seek_Change(int action, int cur_page) {
        if (!check_correct_page(cur_page))
            return;
        if (aclass == null) {
            return;
        }
        NewCam newcam = aclass.get_NewCamera(cur_page);
        if (newcam == null) {
            return;
        }
        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        VerticalSeekBarTop s = my_cam.my_louder_seek;
        if (s != null) {
            int progress = s.getProgress();
            AA.cur_Gain_Amplitue_100 = MeSettingsActivity
                    .get_cur_Gain_Amplitue_from_position(progress, 100);
            err = 0;
            AA.my_louder_seek_position = progress;
            String intm = MUR.s(this, R.string.my_louder_seek_position);
            ReadIniFile.Save_int_pref(null, intm, progress);

            String my_louder_seek_position = MUR.s(this, R.string.my_louder_seek_position);
            String message = my_louder_seek_position + " " + progress;
            show_mess(message, 20);
        }
    }

    /**
     * Positions 0, 1 and 2 select red, green and yellow thumbs with their messages; any other
     * value keeps the red thumb and an empty message. The logarithmic bar is re-evaluated because
     * it depends on position 1.
     */
    private void do_seek_filter_Change(int action, int cur_page) {
        if (!check_correct_page(cur_page))
            return;

        if (aclass == null)
            return;
        try {
            NewCam newcam = aclass.get_NewCamera(cur_page);
            if (newcam == null) {
                return;
            }
            String message = "";
            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
            SeekBar s = my_cam.seekBar_filter;
            if (s != null) {
                int progress = s.getProgress();
                AA.my_filter_position = progress;
                String intm = MUR.s(this, R.string.my_filter_position_no);
                ReadIniFile.Save_int_pref(null, intm, progress);
                int id_MeDir = R.xml.circle_drawable_red_big;

                if (progress == 0) {
                    message = MUR.s(this, R.string.my_filter_position_no);
                } else if (progress == 1) {
                    id_MeDir = R.xml.circle_drawable_green_big;
                    message = MUR.s(this, R.string.my_filter_position);
                } else if (progress == 2) {
                    id_MeDir = R.xml.circle_drawable_yellow_big;
                    message = MUR.s(this, R.string.my_filter_position_color);
                }

                set_visible_logarithm_seekbar(cur_page);
                s.setThumb(getResources().getDrawable(id_MeDir));

                if (action != -1)
                    show_mess(message, Gravity.CENTER);

            }
        } catch (Exception e) {
        }

    }

    /**
     * Out-of-range pages return true without touching any view; otherwise the bar shows only for a
     * USB camera with filter position 1.
     */
    private boolean set_visible_logarithm_seekbar(int cur_page) {


        if (!check_correct_page(cur_page))
            return true;
        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        VerticalSeekBarTop vert_seekBar = my_cam.vert_seekBar;
        boolean visi = AA.my_filter_position == 1 && it_usbcam(cur_page);

        MUR.set_visi(vert_seekBar, visi);

        return visi;
    }

    /**
     * Flips and saves the motion overlay setting, shows the info, then refreshes the current page
     * without resetting its surface.
     */
    private void on_click_motion_detector_button(final int cur_page) {

        AA.show_motion = !AA.show_motion;
        String key = MUR.s(this, R.string.pref_title_show_motion_objects);
        ReadIniFile.Save_bool_pref(null, key
                , AA.show_motion);

        String mes = MUR.s(this, R.string.pref_title_show_motion_objects);
        int err = 0;

        MeSettingsActivity.show_info(this, mes
                , mHandler, null, null, null, err);
        set_controls_motion_detector(cur_page, 0);

        do_update_screen(-1, false);
    }

    /**
     * Picks the info text for resolutions 1, 2 and 3, with normal for anything else; only the
     * dialog's confirm action calls do_change_hd_resolution.
     */
    public void do_on_click_hd_video_usbcam(final int new_resolution, final int cam_index) {
        Runnable start_r = new Runnable() {
            @Override
            public void run() {
                aclass.do_change_hd_resolution(MainActivity.this
                        , cam_index, new_resolution, mHandler);
            }
        };
        Runnable abort_r = new Runnable() {
            @Override
            public void run() {

            }
        };

        String value = MUR.s(this, R.string.normal_quality_video_info);
        if (new_resolution == 1)
            value = MUR.s(this, R.string.hi_quality_video_info);
        else if (new_resolution == 2)
            value = MUR.s(this, R.string.FullHD_quality_video_info);
        else if (new_resolution == 3)
            value = MUR.s(this, R.string.K4_quality_video_info);

        String title = MUR.s(this, R.string.HD_capture);
        MeSettingsActivity.show_info(this, title
                , mHandler, start_r, value, abort_r, new_resolution);
    }

    /**
     * Stops the camera and builds a new one at the same index, so camindex must equal the camera's
     * position in all_cams_list; the new camera's thread is started right away.
     */
    private void set_new_resolution_phone(NewCam newcam) {
        int cam_index = newcam.camindex;

        newcam.stop_camera();
        NewCam newCam = aclass.setup_android_camera(cam_index);
        aclass.all_cams_list.set(cam_index, newCam);
        newCam.start_thread(0, false);
    }

    /**
     * Unlike the USB variant, any resolution above 1 uses the 4K text, and the last dialog
     * argument is cam_index. The saved setting and the camera rebuild happen only in the confirm
     * action.
     */
    public void on_click_hd_video_android_cam(final int new_resolution, final int cam_index) {

        Runnable start_r = new Runnable() {
            @Override
            public void run() {

                AA.HD_capture_phone = new_resolution;
                String intm = MUR.s(MainActivity.this, R.string.HD_capture_phone);
                ReadIniFile.Save_int_pref(null, intm, AA.HD_capture_phone);

                NewCam newcam = aclass.get_NewCamera(cam_index);
                if (newcam != null) {
                    set_new_resolution_phone(newcam);
                    set_controls_hd_video(cam_index, false);
                }

            }
        };
        Runnable abort_r = new Runnable() {
            @Override
            public void run() {

            }
        };

        String value = MUR.s(this, R.string.normal_quality_video_info_phone);

        if (new_resolution == 1)
            value = MUR.s(this, R.string.hi_quality_video_info_phone);
        else if (new_resolution > 1)
            value = MUR.s(this, R.string.K4_quality_video_info);

        String title = MUR.s(this, R.string.HD_capture);
        MeSettingsActivity.show_info(this, title
                , mHandler, start_r, value, abort_r, cam_index);
    }

    /**
     * The button shows the state after the action. On a refresh (by_button false), recording gives
     * red "stop" and idle gives green "start". On a press, a recording camera turns green and
     * stops, and an idle one turns red and starts; force_state 1 counts as recording.
     */
    private void on_start_stop_videorecord(final int cur_page, boolean by_button, int force_state) {
        NewCam newcam = aclass.get_NewCamera(cur_page);
        if (newcam == null)
            return;

        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);

        Button id_videorecord = my_cam.videorecord;
        boolean yes_recording = newcam.now_writing || force_state == 1;

        int id_MeDir = R.xml.circle_green;
        int str_id = R.string.start;
        if (yes_recording && !by_button || !yes_recording && by_button) {
            id_MeDir = R.xml.circle_red_bold;
            str_id = R.string.stop;
        }

        if (id_videorecord != null) {
            id_videorecord.setBackgroundDrawable(this.getResources().getDrawable(id_MeDir));
            id_videorecord.setText(MUR.s(this, str_id));
        }

        if (by_button) {
            if (yes_recording) {
                newcam.signal_by_button = false;
                newcam.stop_record_IfCan();
            } else {
                // photo_or_video is set to 0 before recording starts, as make_photo sets 1 before
                // a still.
                AA.photo_or_video = 0;
                newcam.signal_by_button = true;
                newcam.start_recording(0);
                show_mess(MUR.s(this, R.string.video_started), 51);
            }

            try {

                new AnimateClas(me
                        , R.anim.animation_web_fast_rotate, null, 500).make_anim_ifNeed(id_videorecord);
            } catch (Exception e) {

            }
        }


    }

    /**
     * A negative page means the current one; the camera is told to shoot before the pulse, toast
     * and 300 ms vibration.
     */
    private void make_photo(int cur_page) {

        if (cur_page < 0)
            cur_page = InterClas.cur_position;
        NewCam newcam = aclass.get_NewCamera(cur_page);
        if (newcam == null)
            return;

        AA.photo_or_video = 1;
        newcam.make_photo();
        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        ImageView im_photo = my_cam.im_photo;

        AnimateClas animate_pulse_photo = new AnimateClas(this
                , R.anim.animation_web_fast_rotate, null, 700);
        animate_pulse_photo.make_anim_ifNeed(im_photo);


        String value = MUR.s(this, R.string.Photo);
        show_mess(value, 51);
        ApPlay.vibrate(this, 300);


    }

    /**
     * Returns false when the page has no camera; aclass must already exist.
     */
    public boolean it_android_cam(int cur_page) {
        boolean result = false;
        NewCam newcam = aclass.get_NewCamera(cur_page);
        if (newcam != null)
            result = newcam.it_android_camera;
        return result;
    }

    /**
     * Any negative index means the current page; it_hdmi_dev below does this only for -1.
     */
    public boolean it_usbcam(int set_cur_position) {
        int cur_position = set_cur_position < 0 ? InterClas.cur_position : set_cur_position;
        boolean result = false;
        NewCam newcam = aclass.get_NewCamera(cur_position);
        if (newcam != null)
            result = newcam.it_usb_cam;
        return result;
    }

    /**
     * Reports HDMI only for USB cameras; other cameras give false.
     */
    public boolean it_hdmi_dev(int set_cur_position) {
        int cur_position = set_cur_position == -1 ? InterClas.cur_position : set_cur_position;
        boolean result = false;
        NewCam newcam = aclass.get_NewCamera(cur_position);
        if (newcam != null)
            if (newcam.it_usb_cam)
                result = newcam.it_hdmi_dev;
        return result;
    }

    private void set_controls_motion_detector(int cur_page, int yes_motion) {
        if (!check_correct_page(cur_page)) return;

        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        ImageView id_show_motion = my_cam.id_show_motion;

        String mes = MUR.s(this, R.string.NoShow);

        if (AA.show_motion)
            mes = MUR.s(this, R.string.Show);

    }

    /**
     * An empty resolution string is shown as "HD-i".
     */
    public void set_controls_hd_video(int cur_page, boolean init) {


        if (!check_correct_page(cur_page))
            return;
        try {
            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
            TextView id_hd_resolution = my_cam.id_hd_resolution;
            if (id_hd_resolution != null)

            {
                String mes = Get_hd_resolution(cur_page);
                mes = MUR.S_empty(mes) ? "HD-i" : "" + mes;


                id_hd_resolution.setText(mes);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Builds "WxH" from the current frame, for example "1280x720"; a 640-wide frame with
     * MUR.IsPAA() and AA.HD_capture 1 is shown as "720 (HD-i)" instead.
     */
    private String Get_hd_resolution(int cur_page) {

        String mes = "";
        NewCam camera = aclass.get_NewCamera(cur_page);
        if (camera != null) {
            int width = camera.cur_width_frame;

            mes = width + "x" + camera.cur_height_frame;

            boolean is_can_use_hd720 = width == 640 && MUR.IsPAA()
                    && AA.HD_capture == 1;
            if (is_can_use_hd720)
                mes = "720 (HD-i)";
        }
        return mes;
    }

    /**
     * AA.cur_index_camera 1 selects the portrait icon, any other value the landscape one.
     */
    private void set_controls_im_face(int cur_page) {
        if (!check_correct_page(cur_page)) return;

        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        ImageView im_face = my_cam.im_face;
        int id_MeDir_id_im_face = AA.cur_index_camera == 1 ? R.drawable.portrait90z : R.drawable.landscape;

        if (im_face != null)
            im_face.setImageDrawable(getResources().getDrawable(id_MeDir_id_im_face));


    }

    /**
     * Stops recording on the current page and saves durations before the archive activity is
     * opened by the after-callback of the market prompt.
     */
    private void exe_my_archive(String sub_folder_for_camera) {
        Runnable run_after_finish = new Runnable() {
            public void run() {
                Uri path = Uri.parse(sub_folder_for_camera);
                Class activityClass = MeFilesApp.class;
                MUR.Call_activity(MainActivity.this, activityClass, path);
            }
        };
        stop_record_IfCan();

        InterClas.save_camera_duration_all();
        MeSettingsActivity.show_invoke_googl_market(MainActivity.this, mHandler, run_after_finish, false);


    }

    private void call_my_archive(final String sub_folder_for_camera) {
        exe_my_archive(sub_folder_for_camera);
    }

    /**
     * Sorts the shared serial list in place by String.compareTo, then builds one item per serial
     * whose id is its index in that order, with 1-based numbering in the title. The click maps the
     * id back to the list, guarded by a size check.
     */
    public void invoke_all_files(final View anchor) {
        if (anchor == null) return;
        Comparator<String> comp = new Comparator<String>() {
            @Override
            public int compare(String str_One, String str_two) {
                return str_One.compareTo(str_two);
            }
        };
        Collections.sort(MeSettingsActivity.list_of_all_serials, comp);

        PopupMenu popupMenu = new PopupMenu(this, anchor);

        int num = 0;
        for (String serial : MeSettingsActivity.list_of_all_serials){
            MenuItem mitem = popupMenu.getMenu().add(Menu.NONE,num,num,MUR
                    .s(this, R.string.IP_Camera) + "-" + (num + 1));
            try {
                mitem.setIcon(R.drawable.icon_usbcamaudio);
            }
            catch (Exception e){

            }
            num++;
        }

        popupMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        int index = item.getItemId();
                        try {
                            if (index < MeSettingsActivity.list_of_all_serials.size()) {
                                String serial = MeSettingsActivity.list_of_all_serials.get(index);
                                String sub_folder_for_camera = NewCam.get_sub_folder_for_camera(MainActivity.this, serial);
                                call_my_archive(sub_folder_for_camera);


                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                popupMenu.setForceShowIcon(true);
            } catch (Exception e) {

            }
        }

        popupMenu.show();

    }

    /**
     * Without Ads.APP_w_PREMIUM only the camera durations are saved. Otherwise they are saved and
     * Pay_Dialog opens after the market prompt when the activity is alive, or at once when it is
     * not.
     */
    public static void show_pa_app(final Context context) {

        if (!Ads.APP_w_PREMIUM) {
            InterClas.save_camera_duration_all();
            return;
        }
        Runnable run_after_finish = new Runnable() {
            public void run() {
                new Pay_Dialog(context);
            }
        };
        InterClas.save_camera_duration_all();
        if (me != null)
            MeSettingsActivity.show_invoke_googl_market(me, me.mHandler, run_after_finish, true);
        else
            run_after_finish.run();

    }

    public static void do_show_pa_app(Context context) {

        String link = MUR.get_pa_ap_url();
        MUR.call_link_bro(context, link);

    }

    /**
     * Show_inter_adv_IfCan runs run_adv immediately, so this always ends in show_pa_app.
     */
    public static void show_to_buy(final Context context, final int type_adv) {

        Runnable run_adv = new Runnable() {
            public void run() {
                show_pa_app(context);
            }
        };
        Show_inter_adv_IfCan(type_adv, run_adv);
    }

    /**
     * After 150 ms the buy path runs unless zapret_show_app_rate() returns true.
     */
    @SuppressLint("WrongConstant")
    public void check_pai() {
        final Runnable run_adv = new Runnable() {
            @Override
            public void run() {
                if (!MeSettingsActivity.zapret_show_app_rate())
                    show_to_buy(MainActivity.this, -1);
            }
        };
        mHandler.postDelayed(run_adv, 150);
    }

    /**
     * Opens the archive folder of the current page's camera; errors are swallowed.
     */
    private void call_my_archive() {

        try {
            int cur_page = InterClas.cur_position;
            NewCam camera = aclass.get_NewCamera(cur_page);
            if (camera != null)
                call_my_archive(NewCam.get_sub_folder_for_camera(this, camera.serial));

        } catch (Exception e2) {
        }
    }

    /**
     * Does nothing without phone cameras. Otherwise it flips and saves the phone-camera setting,
     * sets the probe counter to 1 and asks aclass to rebuild all pages with message 2.
     */
    public void call_add_phone_cam() {
        if (AndroidCameraClas.amount_phone_cams(this) == 0) return;

        AA.use_android_camera = !AA.use_android_camera;
        ReadIniFile.Save_bool_pref(null, AA.Android_camera, AA.use_android_camera);
        InterClas.counter_all_probes = 1;
        int message_mes = 2;
        int start_waite_finish_service = 0;
        aclass.refresh_all_pages_after_add_del_cams(mHandler, message_mes, start_waite_finish_service);
    }

    /**
     * 1 - x flips between 0 and 1; the choice is saved and the icon updated before the camera
     * switches.
     */
    private void on_click_im_face(int cur_page) {

        NewCam camera = aclass.get_NewCamera(cur_page);
        if (camera == null)
            return;

        AA.cur_index_camera = 1 - AA.cur_index_camera;
        String intm = MUR.s(this, R.string.android_camera_list);
        ReadIniFile.Save_int_pref(null, intm, AA.cur_index_camera);

        set_controls_im_face(cur_page);
        camera.change_android_camera();
    }

    /**
     * Shows the result of setSharpnessMax on the current camera as a long toast.
     */
    private void my_test(final Context context) {
        String result = "";
        int cur_position = InterClas.cur_position;

        NewCam newcam = aclass.get_NewCamera(cur_position);
        if (newcam != null)
            result = newcam.setSharpnessMax();

        MUR.Show_toast(context.getApplicationContext(), result, 0, AA.LONG);
    }

    /**
     * Returns true when no activity exists or an exception occurs.
     */
    public static boolean is_pa_ap() {
        boolean result = true;
        try {
            if (me == null) return true;
            result = me.pa_ap == 1 || MUR.IsPAA();
        } catch (Exception e) {
        }
        return result;
    }

    public void call_SettingsActivity() {
        Class cls = MeSettingsActivity.class;
        Uri path = null;
        MUR.Call_activity(this, cls, path);
    }

    /**
     * Only acts when a USB audio device is detected and no audio feeder can be created: audio is
     * restarted and mess_audio_devs is posted to aclass.
     */
    public void after_RECORD_AUDIO_permission() {
        if (AudioDevice_Class.usb_audio_detected()) {
            if (!AudioFeeder.can_create_audio_feeder(this)) {

                if (StartStopAudio.med != null)
                    StartStopAudio.med.start_stop_IfCan(true, true);

                postmes(AA.mess_audio_devs, 1, 0, 0, 0, "", "", 100);
            }
        }
    }

    /**
     * A first finger down or any extra finger down toggles the controls; every event is consumed
     * by returning true.
     */
    private boolean on_Touch_no_zoom(View v, MotionEvent event) {
        if (event == null) return true;
        try {
            int action = event.getActionMasked();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    on_click_screen();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    on_click_screen();

                    break;
            }
        } catch (Exception e) {
            err = 0;
        }

        return true;
    }

    /**
     * Flips the hide flag, then lets each camera redraw its controls with the new value.
     */
    private void on_click_screen() {
        if (InterClas.me == null) return;

        yes_hide_button = !yes_hide_button;

        try {

            for (NewCam newcam : InterClas.me.all_cams_list)
                if (newcam != null)
                    newcam.update_controls(true);

        } catch (Exception e) {
        }
    }

    /**
     * The reset action resets saturation, brightness and hue for all cameras; NO1 carries
     * CallDialogClas.ZAPRET_ABORT_DIALOG_SYMBOL.
     */
    public void show_saturation() {
        String titl = MUR.s(this, R.string.satur_brit_hue);

        String Settings = MUR.s(this, R.string.RESET);
        String Yes = MUR.s(this, R.string.OK);
        String NO1 = CallDialogClas.ZAPRET_ABORT_DIALOG_SYMBOL;
        int cor_dialog_saturation = R.layout.cor_dialog_saturation;
        final MainActivity context = this;
        Runnable begin_finish_runn = new Runnable() {
            @Override
            public void run() {

                MeSaturationClass.reset_satur_brit_hue_all(context);
            }
        };

        new CallDialogClas(this, titl, mHandler, begin_finish_runn, null
                , null
                , Settings, Yes, NO1, null, null, -1, null, cor_dialog_saturation, null);
    }

    /**
     * Runs run_adv at once when it is non-null; no advert is shown here.
     */
    public static void Show_inter_adv_IfCan(int AP_see_adv, Runnable run_adv) {
        if (run_adv != null)
            run_adv.run();
    }

    /**
     * Negative becomes 0 and anything under 4 becomes 4, so -1 gives 4 and 6 stays 6.
     */
    public void setOffscreenPageLimit(int getPageLimit) {

        int cur_limit = getPageLimit;
        if (cur_limit < 0)
            cur_limit = 0;
        cur_limit = cur_limit < 4 ? 4 : cur_limit;
        try {
            if (mViewPager != null)
                mViewPager.setOffscreenPageLimit(cur_limit);
        } catch (Exception e) {
        }
    }


    /**
     * On API 30+ with an insets controller, the bars are shown through it. Otherwise the five
     * legacy flags are cleared with & ~flags, keeping any other visibility bits.
     */
    public void showSystemUI(Window window) {
        try {
            if (window == null)
                window = getWindow();

            // the flags are used below API 30 or when no insets controller exists
            boolean set_def = Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
            // With an insets controller on API 30+ this shows the bars; the flag path below clears
            // the flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController == null) {

                    set_def = true;
                } else {
                    insetsController.show(WindowInsets.Type.systemBars());
                    insetsController.show(WindowInsets.Type.navigationBars());
                    insetsController.show(WindowInsets.Type.captionBar());
                }
            }
            if (set_def) {

                View decorView = window.getDecorView();
                int flag_enabled = View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flag_enabled);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Mirror of showSystemUI: the controller hides the bars, or the same five legacy flags are
     * OR-ed into the current visibility.
     */
    public void hideSystemUI(Window window) {
        try {
            if (window == null)
                window = getWindow();

            // the flags are used below API 30 or when no insets controller exists
            boolean set_def = Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController == null) {

                    set_def = true;
                } else {
                    insetsController.hide(WindowInsets.Type.systemBars());
                    insetsController.hide(WindowInsets.Type.navigationBars());
                    insetsController.hide(WindowInsets.Type.captionBar());
                }
            }
            if (set_def) {

                View decorView = window.getDecorView();
                int flag_to_add = View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flag_to_add);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Stops recording only on the current page, through the same button path as a user press.
     */
    private void stop_record_IfCan() {

        try {
            int cur_page = InterClas.cur_position;
            NewCam camera = aclass.get_NewCamera(cur_page);
            if (camera == null)
                return;
            boolean yes_recording = camera.now_writing;
            if (yes_recording) {
                boolean by_button = true;
                on_start_stop_videorecord(cur_page, by_button, -1);
            }

        } catch (Exception e2) {
        }
    }

    /**
     * Posted with 0 delay so the toast runs on the handler even when called during layout work.
     */
    public void show_mess(final String mes, final int gravity) {

        try {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    main2.show_toast(mes, AA.SHORT, gravity);
                }
            };

            if (mHandler != null)
                mHandler.postDelayed(r, 0);

        } catch (Exception e) {
        }
    }

    public void Show_toast(String mes) {
        MUR.Show_toast(getApplicationContext(), mes, 0, AA.LONG);
    }

    /**
     * An empty message hides the help text on the current page.
     */
    public void set_microphone_help(String mes) {

        try {
            int cur_page = InterClas.cur_position;
            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
            TextView mic_help = my_cam.mic_help;
            boolean yes_visi = !MUR.S_empty(mes);
            MUR.set_visi(mic_help, yes_visi);

            if (mic_help != null)
                mic_help.setText(mes);

        } catch (Exception e) {
        }
    }

    /**
     * Runs only in landscape and only until a height has been stored; the strip is measured 12 ms
     * later and converted from pixels to dp.
     */
    private void get_controls_size() {

        if (!AA.landscape) return;
        if (Real_height_of_pagerTabStrip != 0) return;
        final Runnable r = new Runnable() {
            @Override
            public void run() {

                if (pagerTabStrip != null) {
                    int h = pagerTabStrip.getHeight();
                    Real_height_of_pagerTabStrip = MUR.px2dip(MainActivity.this, h);
                }
            }
        };
        mHandler.postDelayed(r, 12);
    }

    /**
     * The popup is placed next to the photo button in portrait and the record button in landscape.
     */
    private void call_ShowPopMenu_Main(View view, int cur_page) {
        try {
            PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
            View videorecord = my_cam.videorecord;

            View pos_view;
            if (!AA.landscape) {
                pos_view = my_cam.im_photo;
            } else
                pos_view = videorecord;

            new ShowPopMenu_Main(MainActivity.this, view, pos_view);


        } catch (Exception e) {
        }
    }

    /**
     * A positive value shows the advert, warning and positive buttons of the current page, and
     * zero or less hides them.
     */
    public void show_controls_free_app(int pas_ap) {
        int cur_position = InterClas.cur_position;
        boolean need_show = pas_ap > 0;

        if (cur_position >= 0)
            try {
                PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_position);
                Button button_positive = my_cam.button_positive;
                Button button_adv = my_cam.button_adv;
                Button button_warning = my_cam.button_warning;
                MUR.set_visi(button_adv, need_show);
                MUR.set_visi(button_warning, need_show);

                MUR.set_visi(button_positive, need_show);
            } catch (Exception e) {
            }
    }

    /**
     * Rotation angle 0 gives the 0-degree icon, and any other angle the 90-degree icon.
     */
    private void set_controls_rotate_help(int cur_page) {
        if (!check_correct_page(cur_page)) return;

        int angle = ImageRotateClas.get_rotate_next_angle(this, 0);
        PlaceholderFragmentClass.My_camera_texture my_cam = PlaceholderFragmentClass.my_cam_texture.get(cur_page);
        ImageView im_rotate = my_cam.im_rotate;

        int id_res = R.drawable.rotate0grad;
        if (angle != 0)
            id_res = R.drawable.rotate90grad;
        if (im_rotate != null)
            im_rotate.setImageDrawable(getResources().getDrawable(id_res));

    }

    /**
     * Stops when the Wi-Fi check vetoes; if no activity handles the cast settings intent, an error
     * toast is shown.
     */
    private void exec_call_Miracast() {
        boolean yes_zapret_no_wifi = AClassUt.check_no_wifi(this, mHandler, true);
        if (yes_zapret_no_wifi) return;
        try {
            Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            String mes = MUR.s(this, R.string.Screen_Miracast_error);
            Show_toast(mes);
        }
    }

    public void Show_Miracast_dialog() {

        int id_MeDir = R.drawable.mircast, id_cor_dialog = R.layout.cor_dialog1;

        String titl = MUR.s(this, R.string.Screen_Miracast);

        String NO1 = MUR.s(this, R.string.Screen_Miracast_comm),
                Yes = MUR.s(this, R.string.connect_to_tv);

        Runnable call_runn_Miracast = new Runnable() {
            @Override
            public void run() {

                exec_call_Miracast();
            }
        };

        new CallDialogClas(this, titl, mHandler, call_runn_Miracast, null
                , NO1, Yes, null, null, null, null, id_MeDir, null, id_cor_dialog, null);
    }

    private String getStr(int string_id_int) {
        return getString(string_id_int);
    }

    /**
     * SDK 35 in landscape is always fullscreen, and the older SDK in portrait never is; other
     * cases are fullscreen only when cameras exist.
     */
    private boolean check_use_fullscreen() {
        int count_cams = InterClas.amount_all_cams();
        boolean yes_full_screen = count_cams > 0;

        boolean portrait = MUR.Check_portrait(this);
        boolean sdk_ver_w_35 = MUR.is_SDK35_w_Android15(this);
        if (sdk_ver_w_35 && !portrait)
            yes_full_screen = true;
        if (!sdk_ver_w_35 && portrait)
            yes_full_screen = false;
        return yes_full_screen;
    }

    /**
     * Runs only on API 30 or newer; errors are swallowed so onCreate continues.
     */
    private void applyEdgeToEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            try {
                EdgeToEdgeUtils.applyEdgeToEdge(getWindow(), false);

            } catch (Exception e) {
            }
    }

    /**
     * -40 opens the password path; 990 and 1030 go to buying when the build has no ads, or to a
     * rewarded video when it does.
     */
    private void on_click_positive_button(int count_status) {
        if (count_status == -40) {
            show_dialog_enter_password();
        } else if (count_status == 990 || count_status == 1030) {
            if (!Ads.APP_w_Ads)
                show_to_buy(this, 1);
            else
                show_REWARDED_VIDEO();
        }
    }

    /**
     * When no rewarded video can be shown, Ads_ERROR is set to -1 so the failure dialog picks the
     * "failed to load" text.
     */
    private void show_REWARDED_VIDEO() {
        ApPlay.vibrate(this, -2);
        if (Ads.check_show_REWARDED_VIDEO())
            Ads.show_RewardedVideo(this, mHandler, play_file_runn_after_RewardedVideo, play_file_runn_after_RewardedVideo_bad);
        else {
            Ads.Ads_ERROR = -1;
            mHandler.post(play_file_runn_after_RewardedVideo_bad);
        }
    }


    public static void Show_PrivacyPolicy(Context context) {
        // The two replaceAll calls remove every '#' from the literal before MUR.call_link opens
        // it.
        String link = "#ht#tps#:#/#/#sit#es.g#o#ogl#e.#co#m#/#v#iew#/#u#sb#-#c#am#er#a-#vi#de#oa#ud#io#/#po#lic#y"
                .replaceAll("#", "##").replaceAll("##", "");
        MUR.call_link(context, link, null);
    }

    /**
     * The banner is destroyed before the layout reload, which is posted 10 ms later; start_app
     * then calls on_change_screen_orientation because aclass already exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Ads.Destroy_banner(Ads.Main_Page);
        load_layout(0);
    }

    /**
     * Unblocks at once. After 3000 ms both counters are reduced by the free seconds and floored at
     * 0 (500 minus 300 gives 200, 100 minus 300 gives 0), then saved, unblocked again and reported
     * to aclass.
     */
    final Runnable play_file_runn_after_RewardedVideo = new Runnable() {
        @Override
        public void run() {
            AA.now_unlegal_camera = false;
            ApPlay.vibrate(MainActivity.this, -2);

            deblock_free_ap();

            Runnable after_sleep = new Runnable() {
                @Override
                public void run() {

                    int durationSeconds0 = AA.FREE_PASSED_SECONDS_0_USB_CAMERA_FR_after_ads;
                    int camera_0_duration_sec = AA.camera_0_duration_sec - durationSeconds0;
                    int camera_usb_duration_sec = AA.camera_usb_duration_sec - durationSeconds0;
                    camera_0_duration_sec = camera_0_duration_sec < 0 ? 0 : camera_0_duration_sec;
                    camera_usb_duration_sec = camera_usb_duration_sec < 0 ? 0 : camera_usb_duration_sec;

                    MeSettingsActivity.Save_camera_duration(MainActivity.this
                            , camera_0_duration_sec
                            , camera_usb_duration_sec);
                    deblock_free_ap();

                    aclass.on_after_reward_video();

                }
            };


            int after_show_rewardeb_video_sleep = 3000;
            mHandler.postDelayed(after_sleep, after_show_rewardeb_video_sleep);
        }
    };
    /**
     * Ads_ERROR -3 selects the "closed" text, -1 the "failed to load" text, and any other value
     * the generic failure.
     */
    final Runnable play_file_runn_after_RewardedVideo_bad = new Runnable() {
        @Override
        public void run() {
            try {
                String titl = MainActivity.this.getStr(R.string.RewardedVideo_BAD);

                String NO1 = MainActivity.this.getStr(R.string.RewardedVideoShowFailed);
                if (Ads.Ads_ERROR == -3)
                    NO1 = MainActivity.this.getStr(R.string.RewardedVideoClosed);
                else if (Ads.Ads_ERROR == -1)
                    NO1 = MainActivity.this.getStr(R.string.RewardedVideoFailedToLoad);

                String Settings = MainActivity.this.getStr(R.string.Cancel);
                final int finalid_cor_dialog = R.layout.cor_dialog1_center;

                new CallDialogClas(MainActivity.this, titl, mHandler, null, null
                        , NO1, null, Settings, null, null, null, -1, null, finalid_cor_dialog, null);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Always returns true and runs none of the runnables.
     */
    public static boolean call_loadInterstitial(final Runnable to_show_ADV, Runnable adv_gone, Runnable adv_bad) {
        return true;
    }


    private void on_click_hd_video(View view, int cur_page) {

    }

    private void on_click_hd_video_usbcam(View view, final int cur_page) {

    }

    public static void on_setup_menu(View view, Context context, Handler handler) {

    }

}
