/*
 * Builds and shows the app's main popup menu at an anchor view and routes each choice to
 * MainActivity, a settings screen or the resolution menu. The constructor stores itself in the
 * static me and builds the menu at once. Items are added only when their conditions hold: a USB
 * camera, the premium flag, at least one camera, or IsPAA. Choosing video quality opens
 * ShowPopMenu_Resolution at the secondary anchor. That menu later dismisses this one through me.
 */
package za.za.add;

import am.am.archive.CallDialogClas;
import am.am.archive.MeSettingsActivity;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.ump.UserMessagingPlatform;

import net.peltanex.usby8.R;

import tech.lanvovel.cam.audio.StartStopAudio;

import za.za.ads.Ads;
import za.za.core.InterClas;
import za.za.core.MUR;
import za.za.core.MainActivity;

public class ShowPopMenu_Main  {
    /**
     * Holds the most recently constructed main menu. ShowPopMenu_Resolution reads it to dismiss
     * this popup after a resolution change.
     */
    public static ShowPopMenu_Main me;
    PopupMenu menu;
    MainActivity mainActivity;
    int type_menu;
    View anchor, secondaryAnchor;
    Context cnt;


    final int ID_FILES = 90;
    final int ID_VideoQuality = 100;

    final int ID_SETTINGS = 111;
    final int ID_PHONECAMERA = 112;
    final int ID_EXIT = 113;
    final int ID_Sharpness_and_saturation = 114;
    final int ID_buy_app = 115;
    final int ID_Miracast = 116;
    final int ID_PrivacyOptionsRequired = 117;

    final int Menu_NONE = 11;
    final int MENU3 = 12;
    final int MENU4 = 13;

    final Handler mHandler = new Handler();

    public ShowPopMenu_Main(Context cnt, View anchor, View secondaryAnchor) {
        me = this;
        this.cnt = cnt;
        mainActivity = MainActivity.me;
        this.anchor = anchor;
        // Without a secondary anchor, the resolution menu opens at the same anchor as this menu.
        this.secondaryAnchor = (secondaryAnchor == null) ?anchor: secondaryAnchor;
        popMenu();
    }

    private void popMenu() {
        ContextThemeWrapper ctx = new ContextThemeWrapper(cnt, R.style.LiPopupMenu);
        menu = new PopupMenu(ctx, anchor);
        try {

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Every click returns true, including ids not listed here, so the popup always
                    // treats the click as handled.
                    int ui_id = item.getItemId();
                    if (ui_id == ID_FILES) {
                        mainActivity.invoke_all_files(anchor);
                    } else if (ui_id == ID_Miracast) {
                        mainActivity.Show_Miracast_dialog();
                     } else if (ui_id == ID_VideoQuality) {
                        new ShowPopMenu_Resolution(cnt, secondaryAnchor);
                     } else if (ui_id == ID_SETTINGS) {
                        mainActivity.call_SettingsActivity();
                    } else if (ui_id == ID_PHONECAMERA) {
                        mainActivity.call_add_phone_cam();
                   } else if (ui_id == ID_Sharpness_and_saturation) {
                        mainActivity.show_saturation();
                  } else if (ui_id == ID_buy_app) {
                        MainActivity.show_pa_app(mainActivity);
                  } else if (ui_id == ID_PrivacyOptionsRequired) {
                        show_PrivacyOptionsRequired();
                   } else if (ui_id == ID_EXIT) {
                        mainActivity.check_fin();
                    }
                    return true;
                }
            });

            String str;
            // order rises with each added item, so items appear in the sequence they are added,
            // and skipped items leave no gaps.
            int order = 0;
            boolean no_cam = (InterClas.amount_all_cams() == 0);
                str = getStringOrNull(R.string.settings);
                menu.getMenu().add(Menu.NONE, ID_SETTINGS, order++, str).
                        setIcon(R.drawable.icon_setup60);
                if (mainActivity.it_usbcam(-1)) {
                    str = getStringOrNull(R.string.Sharpness_and_saturation);
                    menu.getMenu().add(Menu.NONE, ID_Sharpness_and_saturation, order++, str).
                            setIcon(R.drawable.brit70);

                }
                // The video quality entry needs both the premium flag and at least one camera. It
                // is added as an empty submenu, and choosing it opens the separate resolution
                // popup.
                if ((Ads.APP_w_PREMIUM) && (!no_cam)) {
                    str = getStringOrNull(R.string.VideoQuality);
                    SubMenu subMenu_VideoQuality = menu.getMenu().addSubMenu(MENU3, ID_VideoQuality, order++, str);
                    if (subMenu_VideoQuality != null) {
                        subMenu_VideoQuality.setIcon(R.drawable.hd80z);
                        subMenu_VideoQuality.clearHeader();
                    }
                }

                str = MainActivity.get_title_menu_of_android_camera(cnt);
                menu.getMenu().add(Menu.NONE, ID_PHONECAMERA, order++, str).
                        setIcon(R.drawable.landscape);

                if (MUR.IsPAA()) {
                    str = getStringOrNull(R.string.Screen_Miracast);
                    menu.getMenu().add(Menu.NONE, ID_Miracast, order++, str).
                            setIcon(R.drawable.mircast);
                }
                // The buy entry appears only in the premium build when IsPAA is false, which is
                // the opposite condition to the Miracast entry above.
                if( (Ads.APP_w_PREMIUM) && (!MUR.IsPAA()) ) {
                    str = getStringOrNull(R.string.buy_app);
                    menu.getMenu().add(Menu.NONE, ID_buy_app, order++, str).
                            setIcon(android.R.drawable.ic_menu_upload_you_tube);
                }

                str = getStringOrNull(R.string.exit2);
                // The exit title switches from exit2 to exit when check_use_background_menu
                // reports true.
                if( MainActivity.check_use_background_menu()) {
                    str = getStringOrNull(R.string.exit);
                }
                menu.getMenu().add(Menu.NONE, ID_EXIT, order++, str).
                        setIcon(R.drawable.exit_button);

            try{   // setForceShowIcon needs API 29
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) menu.setForceShowIcon(true);
            }catch (Exception ignored) {}

            menu.show();

        } catch (Exception bug) {
        }
    }

    /**
     * Sets a ticked or unticked icon according to check. pos_check does not affect the result.
     */
    private void check_need_select_mic(MenuItem item, int pos_check, boolean check)
    {
        if( item == null ) return;
        int resid = R.drawable.mi_tick_unchecked;
        if( check ) resid = R.drawable.mi_tick_checked;
        item.setIcon(resid);
    }

    /**
     * Opens MeSettingsActivity with a Uri parsed from the live_usb_audio string resource.
     */
    private void call_external_mic() {
        Uri uri = Uri.parse(MUR.s(cnt,R.string.live_usb_audio));
        MUR.Call_activity(cnt, MeSettingsActivity.class, uri);
    }
    /**
     * Opens a dialog that explains which microphone is used for recording. Its done action leads
     * to the settings screen through call_external_mic.
     */
    private void show_dialog() {

        Runnable runOnDone = new Runnable() {
            @Override
            public void run() {
                call_external_mic();
            }
        };
        Runnable onFinish = null;

        // Entries 1 and 5 are never filled and stay null. Entries 3 and 4 both hold the Select_Mic
        // text.
        String messages[] = new String[6];

        messages[0] = MUR.s(cnt, R.string.mic_for_recording);  // Header
        messages[2] = StartStopAudio.get_Title_record_device(cnt, 1, -1);
        messages[3] = MUR.s(cnt, R.string.Select_Mic); //button
        messages[4] = MUR.s(cnt, R.string.Select_Mic);

        new CallDialogClas(
                cnt,
                messages[0],  // header
                mHandler,
                runOnDone,
                onFinish,
                messages[2],
                messages[4],
                null,
                messages[3],
                null,
                null,
                -1,
                null,
                R.layout.cor_dialog1_center, null
        );
    }

    private void show_PrivacyOptionsRequired(){
        // A null listener means the form's completion is not reported back.
        UserMessagingPlatform.showPrivacyOptionsForm(mainActivity, null);
    }

    /**
     * Returns null if the resource lookup throws, and the menu item is then added with a null
     * title.
     */
    private String getStringOrNull(int n_res) {
        String result = null;
        try{
            result = cnt.getString(n_res);
        }catch (Exception ignored){}
        return result;
    }

}
