/*
 * Shows a popup of capture resolutions for the camera at the current position, marks the active
 * one, and applies a new choice. Each item maps to a capture mode number that depends on the kind
 * of camera. A phone camera uses 0 HD, 1 Full HD and 2 4K; other cameras use 0 640, 1 HD, 2 Full
 * HD and 3 4K. After a real change, the main popup is dismissed through ShowPopMenu_Main.me.
 */
package za.za.add;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import net.zenlalix.encoder.Media_VideoBuf_Encoder;
import net.peltanex.usby8.R;

import za.za.core.AA;
import za.za.core.InterClas;
import za.za.core.MUR;
import za.za.core.MainActivity;

public class ShowPopMenu_Resolution {
    Context cnt;
    public PopupMenu menu;
    MainActivity mainActivity;


    final int ID_menu_HD   = 110;
    final int ID_menu_640  = 120;
    final int ID_menu_FullHD = 130;
    final int ID_menu_4K = 140;

    final Handler mHandler = new Handler();
    final int Menu_NONE = 1111;
    /**
     * The camera index is taken when the menu is built and used for the mode mapping on click.
     * on_click_hd_video reads the current position again.
     */
    int cam_index = 0;

    View anchor;

    public ShowPopMenu_Resolution(Context cnt, View anchor) {
        this.mainActivity = MainActivity.me;
        this.cnt = cnt;
        this.anchor = anchor;
        popMenu();
    }

    private void popMenu() {
        ContextThemeWrapper ctx = new ContextThemeWrapper(cnt, R.style.PopupMenu);
        menu = new PopupMenu(ctx, anchor);
        try {
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Maps the item to a mode for the camera kind. For example, HD gives mode 0 on
                    // a phone camera and mode 1 on others.
                    int id = item.getItemId(), mode = 0;
                    if( id == ID_menu_640 ) {

                            on_click_hd_video(0);
                    } else if (id == ID_menu_HD) {
                        mode = mainActivity.it_android_cam(cam_index) ? 0 : 1;
                            on_click_hd_video(mode);
                    } else if (id == ID_menu_FullHD) {
                        mode = mainActivity.it_android_cam(cam_index) ? 1 : 2;
                            on_click_hd_video(mode);
                    } else if (id == ID_menu_4K) {
                        mode = mainActivity.it_android_cam(cam_index) ? 2 : 3;
                            on_click_hd_video(mode);
                    }

                    return true;
                }
            });


            cam_index = InterClas.cur_position;
            String str;
             int order = 0;
            int cur_id;
            // The first item, mode 0, is 640 for other cameras and HD for a phone camera.
            str = getStringOrNull(R.string.resolution_640);
            cur_id = ID_menu_640;
            if (mainActivity.it_android_cam(cam_index)) {
                str = getStringOrNull(R.string.resolution_HD_ONLY);
                cur_id = ID_menu_HD;
            }
            MenuItem item = menu.getMenu().add(Menu_NONE, cur_id, order++, str);
            set_item_checked(item, 0);
            str = getStringOrNull(R.string.resolution_HD_ONLY);
            cur_id = ID_menu_HD;
            // The second item, mode 1, is HD only when AA.exists_HD is set. For a phone camera it
            // is always Full HD.
            boolean can_hd = AA.exists_HD;
            if (mainActivity.it_android_cam(cam_index)) {
                str = getStringOrNull(R.string.resolution_FULLHD_ONLY);
                cur_id = ID_menu_FullHD;
                can_hd = true;
            }
            if (can_hd) {
                item = menu.getMenu().add(Menu_NONE, cur_id, order++, str);
                set_item_checked(item, 1) ;
            }
            // Other cameras get a Full HD item only when AA.exists_FHD is set. For a phone camera,
            // Full HD was already added as mode 1.
            if( (!mainActivity.it_android_cam(cam_index)) && AA.exists_FHD ) {
                str = getStringOrNull(R.string.resolution_FULLHD_ONLY);
                item = menu.getMenu().add(Menu_NONE, ID_menu_FullHD, order++, str);
                // Full HD is capture mode 2, wherever it stands in the menu.
                set_item_checked(item, 2);
            }
            // 4K is offered only when Codec_max_with exceeds 2000, and then either for a phone
            // camera or when AA.exists_4K is set.
            if( (Media_VideoBuf_Encoder.Codec_max_with > 2000 ) &&
                   (mainActivity.it_android_cam(cam_index) || AA.exists_4K) ) {
                str = getStringOrNull(R.string.resolution_4K);
                item = menu.getMenu().add(Menu_NONE, ID_menu_4K, order++, str);
                // 4K is mode 2 of a phone camera and mode 3 of the others, as the click maps it.
                set_item_checked(item, mainActivity.it_android_cam(cam_index) ? 2 : 3);
            }
            try{   // setForceShowIcon needs API 29
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) menu.setForceShowIcon(true);
            }catch (Exception ignored) { }

            menu.show();

        } catch (Exception bug) {
        }
    }

    /**
     * Marks the item whose mode equals the current capture mode. That is AA.HD_capture_phone for a
     * phone camera and AA.HD_capture for others. From API 29 the mark is a tick icon; below that,
     * the title gets a filled-circle prefix. For example, a USB camera with HD_capture 1 marks its
     * HD item.
     */
    private void set_item_checked(MenuItem item, int n) {
        int ps = InterClas.cur_position;
        boolean make_bold = false;

        if( n == AA.HD_capture ) make_bold = true;
        if( mainActivity.it_android_cam(ps) )
            make_bold = (n == AA.HD_capture_phone);
        try {
            if(make_bold) {
                if (MUR.android_sdk_is_GE(Build.VERSION_CODES.Q)) {
                    item.setIcon(R.drawable.ttick_checked);

                } else {

                    String str = item.getTitle().toString();
                    if (!MUR.S_empty(str)) {
                        String s2 = "\u25CF";
                        item.setTitle(s2 + " " + str);

                    }
                }
            } else {
                if (!MUR.android_sdk_is_GE(Build.VERSION_CODES.Q)) {
                    String str = item.getTitle().toString();
                    if (!MUR.S_empty(str)) {
                        item.setTitle(str);
                    }
                }
            }
        } catch (Exception ignored ) {}

    }

    /**
     * Returns an empty string without a context, and null if the lookup throws.
     */
    private String getStringOrNull(int n_res) {
        if( cnt == null) return "";
        String result = null;
        try{
            result = cnt.getString(n_res);
        }catch (Exception ignored){}
        return result;
    }

    /**
     * Choosing the mode that is already active returns early, so nothing is changed and the main
     * popup stays open. Otherwise the change goes to the USB or phone camera handler, and the main
     * popup is dismissed either way.
     */
    private void on_click_hd_video(int id) {
        int ps = InterClas.cur_position;
        boolean return_fun = false;

        if(id == AA.HD_capture) return_fun = true;
        if( mainActivity.it_android_cam(ps) )
            return_fun = (id == AA.HD_capture_phone);
        if(return_fun) return;
        if( mainActivity.it_usbcam(ps) ) {
            mainActivity.do_on_click_hd_video_usbcam(id, ps);

        } else if( mainActivity.it_android_cam(ps) ) {
            mainActivity.on_click_hd_video_android_cam(id,ps);
        }
        post_main_menu_dismiss();
    }

    /**
     * The dismissal is posted so it runs after the current click handling finishes. It acts on
     * whichever main menu instance is stored in ShowPopMenu_Main.me.
     */
    private void post_main_menu_dismiss() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                ShowPopMenu_Main mainMenu = ShowPopMenu_Main.me;
                if(mainMenu != null) {
                    mainMenu.menu.dismiss();
                }
            }
        };
        mHandler.post(run);
    }

}
