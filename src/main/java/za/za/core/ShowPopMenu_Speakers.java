/*
 * Lists the available output audio device types in a themed popup menu and stores the chosen one
 * both as AA.Preferred_speaker and as an int preference. Before the menu shows,
 * check_PreferredSpeaker_undef makes sure a valid preference exists, and the item for the
 * preferred type is ticked. After a choice, the new speaker goes to ApPlay.me if that exists.
 * Otherwise StartStopAudio checks it and, if it is accepted, restart_engage is posted on mHandler.
 */
package za.za.core;

import a.google.google.audio_devs.AudioDevice_Class;

import am.am.archive.ApPlay;
import am.am.archive.ReadIniFile;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.List;

import net.peltanex.usby8.R;

import tech.lanvovel.cam.audio.StartStopAudio;

public class ShowPopMenu_Speakers {
    Context cnt;


    /**
     * Base item ID: an item's ID minus this value gives its position in list_of_speaker.
     */
    final int ID_menu_speaker=100;



    final  int  Menu_NONE=111;

    View v;
        final Handler mHandler=new Handler();


    public  ShowPopMenu_Speakers(Context cnt,
                                 View v
    ){

        this.v=v;
        this.cnt=cnt;

        popMenu();


    }
    /**
     * Device type codes from AudioDevice_Class.find_legal_speaker_List, compared with the
     * AudioDeviceInfo TYPE_* values. popMenu sets it before any click or save reads it.
     */
    List<Integer> list_of_speaker;

    private void popMenu(){

        ContextThemeWrapper ctw = new ContextThemeWrapper(cnt, R.style.PopupMenu);

        PopupMenu menu = new PopupMenu(ctw, v);


        try {

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {


                    // Example: the third added item has ID 102, which gives index 2 and
                    // list_of_speaker.get(2).
                    int index = item.getItemId() - ID_menu_speaker;


                    save_PreferredSpeaker(index);



                    // When ApPlay.me exists it receives the new speaker directly. Otherwise the
                    // engine restart is posted only if check_new_speaker accepts the speaker.
                    if (ApPlay.me != null) {

                        ApPlay.me.set_Preferred_speaker(AA.Preferred_speaker);

                    } else {
                        boolean bOK = StartStopAudio.check_new_speaker(cnt, AA.Preferred_speaker);
                        if (bOK) {

                            call_StartStopAudio();


                        }
                    }

                    return true;
                }

            });



            list_of_speaker =
            AudioDevice_Class.find_legal_speaker_List(cnt);

            // Runs before the items are built, so check_selected sees an up-to-date preference.
            check_PreferredSpeaker_undef(cnt,list_of_speaker);


            int pos = 0;

            if (list_of_speaker != null) {

                for (Integer speaker_id : list_of_speaker) {

                    String speaker_name =

                    AudioDevice_Class.
                            GetAudioDeviceTypeOut(speaker_id);

                    // A type without a name gets no item and does not advance pos.
                    if(speaker_name!=null) {


                        MenuItem added_menu = menu.getMenu().add(Menu_NONE, ID_menu_speaker + pos, pos, speaker_name);


                        if (added_menu != null) {
                            check_selected(added_menu, speaker_id);
                            pos++;
                        }
                    }

                }

                // With exactly one device, that device is saved as the preference at once, even
                // without a click.
                int list_lg = list_of_speaker.size();
                int last_index = list_lg - 1;
                if (list_lg == 1) {

                    save_PreferredSpeaker(last_index);


                }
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
     * An index past the end of the list is ignored.
     */
    private void save_PreferredSpeaker(int index){

        if(index>=list_of_speaker.size()) {
            return;
        }

        int speaker_device_id = list_of_speaker.get(index);

        do_save_PreferredSpeaker(cnt, speaker_device_id);

    }
    /**
     * The item is ticked when its type equals AA.Preferred_speaker or when it is the only entry.
     */
    private void check_selected(MenuItem menu, int speaker_id){

        if(menu==null){
            return;
        }

        boolean need_select=(speaker_id==AA.Preferred_speaker);

        if(!need_select){

            need_select = list_of_speaker.size()==1;

        }

        set_item_checked(menu, need_select);



    }
    /**
     * From API 29 the state is shown by an icon. Below that, a checked item gets a marker
     * character and a space prefixed to its title, and an unchecked item has its title set to
     * itself.
     */
    private void set_item_checked(MenuItem item, boolean on){

        try {


            if (on) {

                if(MUR.android_sdk_is_GE(Build.VERSION_CODES.Q)) {
                    item.setIcon(R.drawable.ttick_checked);
                }
                else{
                    String title = item.getTitle().toString();
                    if(!MUR.S_empty(title)) {
                        item.setTitle("\u25CF" + " " + title);

                    }
                }
            } else if(!MUR.android_sdk_is_GE(Build.VERSION_CODES.Q)) {
                String title = item.getTitle().toString();
                if(!MUR.S_empty(title)) {
                    item.setTitle(title);
                }
            }

        }
        catch (Exception ex) {

        }

    }
    /**
     * Posts the restart, so it runs on the handler's thread after the click returns; it is skipped
     * if StartStopAudio.med is null at that time.
     */
    private void  call_StartStopAudio(){

        Runnable  r=new Runnable() {
            public void run() {
                if(StartStopAudio.med!=null) {
                    StartStopAudio.med.restart_engage(0, -2, 1);
                }
            }
        };

        mHandler.post(r);

    }

    /**
     * Fetches the list itself when given null, and returns if it is still null. Otherwise it saves
     * the first type found in this order: wired headset, wired headphones, Bluetooth SCO,
     * Bluetooth A2DP, built-in speaker. If none is present, the preference stays as it was.
     * Example: the list [built-in speaker, Bluetooth A2DP] with preference -1 saves Bluetooth
     * A2DP.
     */
    public  static void check_PreferredSpeaker_undef(  Context cnt
            ,List<Integer> list_of_speaker){

        if(list_of_speaker==null){
            list_of_speaker  =AudioDevice_Class.find_legal_speaker_List(cnt);
        }
        if(list_of_speaker ==null){
            return ;
        }


        if(
            AA.Preferred_speaker != -1
        ){
            // keep the saved speaker if it is still available
            for (Integer id : list_of_speaker) {

                if (id == AA.Preferred_speaker) {
                    return ;
                }
            }
        }

        boolean bOK = find_PreferredSpeaker(
                cnt,
                list_of_speaker
                ,AudioDeviceInfo.TYPE_WIRED_HEADSET
        );


        if (!bOK) {

            bOK = find_PreferredSpeaker(
                    cnt,
                    list_of_speaker
                    ,AudioDeviceInfo.TYPE_WIRED_HEADPHONES
            );

        }
        if (!bOK) {

            bOK = find_PreferredSpeaker(
                    cnt,
                    list_of_speaker
                    ,AudioDeviceInfo.TYPE_BLUETOOTH_SCO
            );

        }
        if (!bOK) {
            bOK = find_PreferredSpeaker(
                    cnt,
                    list_of_speaker
                    ,AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
            );
        }
        if (!bOK) {

            bOK = find_PreferredSpeaker(
                    cnt,
                    list_of_speaker
                    , AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
            );
        }

    }
    /**
     * Saves the first entry equal to find_it and reports whether one was found.
     */
    private static boolean find_PreferredSpeaker(Context cnt
            ,List<Integer> list_of_speaker, int find_it){
        boolean res=false;


        for (Integer i : list_of_speaker) {

            if(i==find_it){

                do_save_PreferredSpeaker(cnt, i);

                res=true;
                break;
            }

        }



        return res;

    }

    /**
     * Keeps the in-memory value and the stored one in step; the key of the int preference is the
     * Select_Speaker string.
     */
    private static void do_save_PreferredSpeaker(Context cnt,int i) {
        AA.Preferred_speaker=i;

        ReadIniFile.Save_int_pref(null, MUR.s(cnt, R.string.Select_Speaker), AA.Preferred_speaker);
    }
}
