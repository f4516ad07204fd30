/*
 * Shows a themed popup menu with three toggles for recording USB, wired and Bluetooth audio; each
 * toggle carries a tick icon taken from the matching AA flag. A click flips one flag and offers a
 * help dialog if that flag was switched on. It then saves all three flags as preferences and calls
 * StartStopAudio.check_restart_StartStopAudio(true). The static call_help_pageIfCan can also be
 * called on its own; it builds that dialog from MeAudioDevs.TITLES_of_TABS.
 */
package za.za.core;

import am.am.archive.CallDialogClas;
import am.am.archive.ReadIniFile;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import net.peltanex.usby8.R;

import tech.lanvovel.cam.audio.StartStopAudio;

import za.za.add.MeAudioDevs;
import za.za.add.UnitTitleClas;

public class ShowPopMenu_Microphone {
    Context cnt;


    /**
     * Menu_NONE is the group for all three items, and the ID_menu_* values are what the click
     * listener tells apart.
     */
    final int  Menu_NONE=1111,MENU3=12
            ,ID_menu_usb=151
            ,ID_menu_BT=152
            ,ID_menu_WIRED=153
            ;
    View v;
        final Handler mHandler=new Handler();


    public ShowPopMenu_Microphone(Context cnt,
                                  View v
    ){





        this.v=v;
        this.cnt=cnt;


        popMenu();


    }
    private void popMenu(){

        // The wrapper applies R.style.PopupMenu to the popup.
        ContextThemeWrapper ctw = new ContextThemeWrapper(cnt, R.style.PopupMenu);

        PopupMenu menu = new PopupMenu(ctw, v);


        try {

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                        int itemId = item.getItemId();

                    // Each branch passes its own help tab index: 1 for USB, 2 for wired, 3 for
                    // Bluetooth.
                    if (itemId == ID_menu_usb) {


                        AA.record_usb_audio = !AA.record_usb_audio;


                        call_help_pageIfCan(cnt,mHandler,1,AA.record_usb_audio);

                    } else if (itemId == ID_menu_BT) {


                        AA.record_bluetooth_audio = !AA.record_bluetooth_audio;


                        call_help_pageIfCan(cnt,mHandler,3,AA.record_bluetooth_audio);

                    } else if (itemId == ID_menu_WIRED) {


                        AA.record_wired_audio = !AA.record_wired_audio;


                        call_help_pageIfCan(cnt,mHandler,2,AA.record_wired_audio);

                    }



                    // All three flags are saved after every click, even one on no known item, so
                    // the stored values follow the in-memory AA values.
                    ReadIniFile.Save_bool_pref(null, MUR.s(cnt, R.string.record_wired_audio), AA.record_wired_audio);

                    ReadIniFile.Save_bool_pref(null, MUR.s(cnt, R.string.record_usb_audio), AA.record_usb_audio);

                    ReadIniFile.Save_bool_pref(null, MUR.s(cnt, R.string.record_bluetooth_audio), AA.record_bluetooth_audio);



                    StartStopAudio.check_restart_StartStopAudio(true);

                    return true;
                }

            });


            // Items are added as USB, wired, Bluetooth at positions 0 to 2, and each tick shows
            // its flag as it stands when the menu opens.
            int pos = 0;


                {

                    String title = cnt.getString(R.string.record_usb_audio);

                    check_need_select_mic(

                            menu.getMenu().add(Menu_NONE, ID_menu_usb, pos, title)
                             , pos
                            , AA.record_usb_audio

                    );

                    ++pos;
                }
                {

                    String title = cnt.getString(R.string.record_wired_audio);

                    check_need_select_mic(

                            menu.getMenu().add(Menu_NONE, ID_menu_WIRED,  pos, title)
                            ,pos, AA.record_wired_audio

                    );

                    ++pos;
                }


                {

                    String title = cnt.getString(R.string.record_bluetooth_audio);

                    check_need_select_mic(

                            menu.getMenu().add(Menu_NONE, ID_menu_BT,  pos, title)
                            , pos
                            , AA.record_bluetooth_audio

                    );

                    ++pos;
                }


            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {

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
     * Sets the ticked or unticked icon depending on need_select; a null item is skipped.
     */
    private void check_need_select_mic(MenuItem menu, int iItem, boolean need_select){

        if(menu==null){
            return;
        }


        if(need_select){

            menu.setIcon(R.drawable.ttick_checked);
        }
        else{
            menu.setIcon(R.drawable.ttick_unchecked);
        }



    }

    /**
     * Shows help only when on_off is true, so switching a source off shows nothing. tab_index
     * selects the entry in MeAudioDevs.TITLES_of_TABS and is also passed to the dialog. An index
     * outside the array throws, and the catch swallows it.
     */
    public static void call_help_pageIfCan(Context cnt,Handler mHandler,int tab_index, boolean on_off){

        if(!on_off){
            return;
        }
        try{

            UnitTitleClas tab = MeAudioDevs.TITLES_of_TABS[tab_index];

            String namea = tab.caption;

            String title = MUR.s(cnt, R.string.you_can_connect);


            String all_devs="";
            // A resource ID of -1 means the tab has no such text, which leaves that side of the
            // separator empty.
            int res = tab.rs_all_devs;
            if(res!=-1)
            {all_devs=MUR.s(cnt, res);}


            String comm_below="";
            res = tab.rs_comm_below;
            if (res != -1) {
                comm_below = MUR.s(cnt, res);

            }

            String text = all_devs + CallDialogClas.MeSEPAR_SYMBOL + comm_below;




            CallDialogClas unused = new CallDialogClas(
                    cnt
                    , namea
                    , mHandler
                    ,null
                    ,null
                    ,title
                    ,null
                    ,null
                    ,null
                    ,null
                    ,null
                    ,tab_index
                    ,null
                    ,R.layout.cor_dialog_info

                    ,text
            );


        }
        catch(Exception ex){}

    }

}
