/*
 * Shows, anchored at the caller's view, either a popup menu with microphone and speaker entries or
 * an information dialog about the recording microphone, depending on type_menu. Both paths first
 * print the current recording device title through MainActivity.show_mess. Choosing the microphone
 * entry opens MeSettingsActivity with a URI built from the live_usb_audio string. Choosing the
 * speaker entry opens ShowPopMenu_Speakers anchored at the second view.
 */
package za.za.core;

import am.am.archive.CallDialogClas;
import am.am.archive.MeSettingsActivity;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;

import net.peltanex.usby8.R;

import tech.lanvovel.cam.audio.StartStopAudio;

/**
 * class show in UI popup menu for select Mic or speaker
 */
public class ShowPopMenu_Mic {
    Context cnt;


    /**
     * ID_Select_Mic and ID_SPEAKER are the item IDs the click listener acts on.
     */
    final int ID_Select_Mic=140
            , ID_SPEAKER=150
            ,ID_menu_usb=151
            ,ID_menu_BT=152
            ,ID_menu_WIRED=153
            ;




    /**
     * Group IDs for the microphone submenu (MENU3) and the speaker submenu (MENU4).
     */
    final  int  Menu_NONE=11 ,  MENU3=Menu_NONE+1 ,MENU4=Menu_NONE+2;

    /**
     * Holds one of the TYPE_* constants: TYPE_CALL_DIALOG selects the dialog, and the others pick
     * which menu entries appear.
     */
    int type_menu;

    public static final int TYPE_MENU__ALL=10;
    public static final int TYPE_MENU__SPEAKERONLY=TYPE_MENU__ALL+1;//11
    public static final int TYPE_MENU__MIC=TYPE_MENU__ALL+2;//12
    public static final int TYPE_CALL_DIALOG=TYPE_MENU__ALL+3;//13


    MainActivity mainActivity;
    PopupMenu menu;

    /**
     * Last device title shown. It is static, so every instance and every caller of show_what_mic
     * share it. The constructor resets it to null so the first call from here always displays.
     */
    static String old_display_what;

    View v;
    View v2;
    final Handler mHandler=new Handler();

    public ShowPopMenu_Mic(Context cnt,
                           View v_anchor,
                           View v_SpeakerOnly,
                           int type_menu
    ){

        this.type_menu=type_menu;

        this.cnt=cnt;

        mainActivity=MainActivity.me;

        v=v_anchor;

        // Anchor for the speaker menu; falls back to the main anchor when no separate view is
        // given.
        v2=(v_SpeakerOnly==null ? v_anchor : v_SpeakerOnly);

        old_display_what = null;

        if(type_menu==TYPE_CALL_DIALOG){
            show_dialog();
        }
        else {

            show_what_mic(cnt,-1);
            popMenu();



        }


    }
    /**
     * Returns without showing anything when no camera is counted. The title is compared by
     * reference, so a new String with the same text is still shown again.
     */
    public static void show_what_mic(Context cnt, int current_in_display_device_defaoult){

        int n= InterClas.amount_all_cams();
        if(n==0)
        {
            return;
        }

        try {


            String display_what =
                    StartStopAudio
                            .get_Title_record_device(
                                    cnt
                                    ,1
                                    ,current_in_display_device_defaoult
                            );

            if (display_what == old_display_what) {
                return;
            }

            old_display_what = display_what;
            if (display_what != null) {


                String mess = "" + display_what;

                if (MainActivity.me != null) {
                    MainActivity.me.show_mess(mess, -1);
                }


            }
        } catch (Exception ex) {
        }
    }
    /**
     * Entries are added in order using pos, so the microphone entry comes first when both appear.
     * Example: TYPE_MENU__SPEAKERONLY on API 27 adds no entries, and show is still called on the
     * empty menu.
     */
    private void popMenu(){




        menu = new PopupMenu(cnt, v);


        try {

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {


                    int itemId = item.getItemId();

                    if(itemId== ID_SPEAKER) {

                        new ShowPopMenu_Speakers(cnt
                                , v2
                        );
                    }
                    else if (
                            itemId== ID_Select_Mic
                    ) {


                        call_external_mic();

                    }


                    return true;
                }

            });


            int pos = 0;

            {

                String title_mic = cnt.getString(R.string.Select_Mic);

                if (   type_menu==TYPE_MENU__ALL
                        || type_menu==TYPE_MENU__MIC
                ) {

                    SubMenu sx = menu.getMenu().addSubMenu(
                            MENU3
                            , ID_Select_Mic
                            , pos++
                            , title_mic
                    );


                    if (sx != null) {

                        sx.setIcon(R.drawable.mmic81z);
                        sx.clearHeader();
                    }
                }
            }



            if(       type_menu==TYPE_MENU__ALL
                    || type_menu== TYPE_MENU__SPEAKERONLY) {
                String title_speaker = cnt.getString(R.string.Select_Speaker);


                // The speaker entry appears only from API 28 (P).
                if (MUR.android_sdk_is_GE(Build.VERSION_CODES.P)) {
                    SubMenu sx = menu.getMenu().addSubMenu(
                            MENU4
                            , ID_SPEAKER
                            , pos++
                            , title_speaker
                    );


                    if (sx != null) {
                        sx.setIcon(R.drawable.louder80z);

                        sx.clearHeader();

                    }
                }
            }


            // setForceShowIcon exists only from API 29, hence the version check; the inner catch
            // lets the menu still show if the call fails.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    menu.setForceShowIcon(true);
                }

            } catch (Exception ex) {

            }


            menu.show();

        }
        catch (Exception ex) {

        }




    }
    /**
     * Sets a ticked or unticked icon depending on need_select; a null item is ignored.
     */
    private void check_need_select_mic(MenuItem menu, int pos, boolean need_select){

        if(menu==null){
            return;
        }


        if(need_select){

            menu.setIcon(R.drawable.mi_tick_checked);
        }
        else{
            menu.setIcon(R.drawable.mi_tick_unchecked);
        }



    }
    /**
     * Parses the live_usb_audio string as a URI and passes it to MeSettingsActivity through
     * MUR.Call_activity.
     */
    private void call_external_mic() {

        String id = getStringRes(R.string.live_usb_audio);
        Uri uri = Uri.parse(id);
        MUR.Call_activity(cnt, MeSettingsActivity.class, uri);


    }

    /**
     * Builds the dialog from string resources. The title is the current recording device, on_ok
     * opens the microphone settings, and the message ends with CallDialogClas.MeSEPAR_SYMBOL.
     */
    private void show_dialog(){

        show_what_mic(cnt,-1);

        Runnable on_ok
                =
                new Runnable() {
                    @Override
                    public void run() {
                        call_external_mic();
                    }
                }
                ;

        String name
                =getStringRes(R.string.mic_for_recording);



        String title =  StartStopAudio.get_Title_record_device(cnt, 1,-1);
        String button_ok =  getStringRes(R.string.Select_Mic);

        String button_cancel =  getStringRes(R.string.Select_Mic);

        String  msg = getStringRes(R.string.mic_comment)+ CallDialogClas.MeSEPAR_SYMBOL;

        CallDialogClas unused = new CallDialogClas(
                cnt
                ,name
                ,mHandler,
                on_ok
                ,null
                ,title
                ,button_ok
                ,null
                ,button_cancel
                ,null
                ,null
                ,-1
                ,null
                ,R.layout.cor_dialog1_comment2
                ,msg
        );





    }
    /**
     * Returns an empty string instead of throwing when no context is set.
     */
    private String getStringRes(int it){

        String res="";

        if(cnt!=null){

            res = cnt.getString(it);

        }

        return res;
    }

}
