/*
 * Shows the recorded videos or photos of one camera sub-folder as a list. The user can open an
 * item, delete one item or all of them, and see the free space on the storage. onCreate reads the
 * sub-folder from the intent, picks the storage mode (a granted document tree or a plain folder
 * path) and runs runn_after_STORAGE_permission. That runnable posts a list rebuild, which calls
 * get_file_list_ and then refresh_listview, and a free-space title update to mHandler, in that
 * order. The list and the selected index are public statics, so they outlive recreation and can be
 * read from other classes. Deletion runs on its own thread and then re-posts the rebuild. Ads are
 * paused, resumed and shown from the lifecycle callbacks.
 */
package am.am.archive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.system.Os;
import android.system.StructStatVfs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.peltanex.usby8.R;

import za.za.ads.Ads;
import za.za.core.AA;
import za.za.core.AShowHideSystemUI;
import za.za.core.MUR;
import za.za.core.MainActivity;
import za.za.core.NewCam;
import za.za.core.Utils;

/**
 * Archive of videos and photos.
 */
public class MeFilesApp extends Activity {
    /**
     * err is only ever reset to 0 in this class; s_err keeps the text of the last exception caught
     * while scanning files or sizing a row's duration bar.
     */
    static int err;
    static String s_err;

    /**
     * Replaced as a whole on each rebuild; it is null when the plain-folder branch of
     * get_file_list_ finds no directory, which every reader here tolerates.
     */
    public static List<File_Info_Class> file_list = new ArrayList<>();
    /**
     * When true, the sort comparator negates compareTo, giving descending name order; when false,
     * names sort ascending.
     */
    static boolean SORT_BY_DATE = true;

    /**
     * Index of the highlighted row; because it is static it keeps its value across recreation and
     * is reset to 0 only on a fresh start.
     */
    public static int selected_list_index;
    /**
     * Taken from the launching intent's data string, or "" when that is empty, so path joins never
     * see null.
     */
    public static String sub_folder_for_camera = null;
    /**
     * Counts videos launched from the list; reset only on a fresh start.
     */
    static int cn_video_played = 0;

    /**
     * 1 means the free-space title is shown, 0 hidden; on_click_files_menu_title flips it with 1 -
     * value.
     */
    private int my_files_menu_title_visibility;//visible

    RadioGroup toggle;
    MeRadioGrupClass radioGrupClass;
    RelativeLayout id_layout_no_files, id_layout_menu_title;
    TextView id_my_files_menu_title;

    /**
     * Base folder path used only in plain-folder mode; do_update_file_list sets it to null first
     * and fills it only when externalstorage_folder_exists is 0.
     */
    String what_sd_folder;
    /**
     * Storage mode from ExternalstorageClas.check_externalstorage: 1 reads and deletes through the
     * granted tree ExternalstorageClas.sd_card_uri, and 0 resolves a base folder path with
     * MUR.choose_folder_for_archive.
     */
    int externalstorage_folder_exists;
    Button but_close;
    ListView id_ListView;
    AShowHideSystemUI showHideSystemUI;

    boolean paused;
    /**
     * Static handle so try_finish_activity can reach the live instance; cleared in onDestroy.
     */
    public static MeFilesApp me;
    /**
     * Set from outside by try_finish_activity; onResume consumes it and posts finish, so the close
     * happens on the next resume, not at once.
     */
    boolean zapros_need_finish;

    /**
     * Created on the thread that builds the activity. Posting to it moves list rebuilds and title
     * updates onto that thread, even when the delete thread asks for them.
     */
    final Handler mHandler = new Handler();
    ImageView im_basket;
    boolean yes_first_started = false;
    /**
     * Set when a list click finds an interstitial allowed; the next onResume shows that ad instead
     * of the banner and clears the flag.
     */
    boolean Need_start_ads;

    /**********************************************************************************************/
    private void MESS(String s) {
    }

    /**
     * Nothing extra is stored; a non-null bundle only tells onCreate that this is a recreation.
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        my_files_menu_title_visibility = 1;
        what_sd_folder = "";
        paused = false;
        externalstorage_folder_exists = 0;
        zapros_need_finish =false;
        Need_start_ads = false;
        me = this;

        // A null bundle marks a fresh start; only then are the static selection and play counter
        // reset, so a rotation keeps the highlighted row.
        yes_first_started = (savedInstanceState == null);
        if (yes_first_started){
            selected_list_index = 0;
            cn_video_played=0;
        }

        // requestWindowFeature must run before setContentView or the platform throws; any failure
        // here just leaves the title bar in place.
        try{//Hide status bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window ww = this.getWindow();
            if (ww != null) {
                ww.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch(Exception e){
        }

        setContentView(R.layout.my_app_files_ads);

        sub_folder_for_camera = null;
        Intent intent = this.getIntent();
        // getDataString can return null; MUR.S_empty maps that case to "" before the value is
        // joined into paths.
        if (intent != null) sub_folder_for_camera = intent.getDataString();
        if(MUR.S_empty(sub_folder_for_camera)) sub_folder_for_camera="";

        //Если нет внешней памяти, то нужно разрешение для использования SD-карты
        externalstorage_folder_exists = ExternalstorageClas.check_externalstorage(this);

        find_controls();
        set_controls_photo_or_video(false);
        // Runs the same sequence as a photo/video switch: the SD-card permission hook, then a
        // posted list rebuild and a posted free-space title.
        runn_after_STORAGE_permission.run();

        showHideSystemUI = new AShowHideSystemUI(this);
        Andro15Utils.check_Fullscreen35(this, showHideSystemUI,but_close);
    }

    /**********************************************************************************************/
    private void find_controls() {
        // The close button finishes the activity; it starts hidden by MUR.set_visi.
        but_close = findViewById(R.id.but_close);
        if (but_close != null){
            but_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeFilesApp.this.finish();
                }
            });
        }
        MUR.set_visi(but_close,false);

        RadioButton[] rbs = {
                findViewById(R.id.rb_video),
                findViewById(R.id.rb_photo),
        };
        // Buttons are passed video first, then photo, and the helper is set from
        // AA.photo_or_video, which the rest of the class treats as 0 for video and 1 for photo.
        radioGrupClass = new MeRadioGrupClass(rbs);
        radioGrupClass.setup_RadioButton_arr(AA.photo_or_video);

        //Видео/Фото
        toggle = findViewById(R.id.toggle);
        if (toggle != null) {
            // On a change, the checked index is read back from the helper, re-applied to the
            // buttons, stored globally, saved as a preference and the list is rebuilt for the new
            // type.
            toggle.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            int photo_or_video = radioGrupClass.get_checked_RadioButton();
                            radioGrupClass.setup_RadioButton_arr(photo_or_video);
                            AA.photo_or_video = photo_or_video;
                            on_click_photo_or_video(AA.photo_or_video);
                        }
                    });
        }

        ImageView im_menu = findViewById(R.id.im_menu);
        if (im_menu != null){
            im_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the archive pop-up menu anchored on the tapped icon.
                    new DisplayPopMenuArchive(MeFilesApp.this,v);
                                  }
            });
        }

        id_layout_no_files = findViewById(R.id.id_layout_no_files);
        // Kept invisible until refresh_listview knows whether the list is empty.
        if (id_layout_no_files != null) id_layout_no_files.setVisibility(View.INVISIBLE);
        id_layout_menu_title = findViewById(R.id.id_layout_menu_title);
        id_my_files_menu_title = findViewById(R.id.id_my_files_menu_title);

        id_ListView = findViewById(R.id.id_ListView);
        // A tap stores the position, redraws so the highlight moves, then opens the file;
        // start_INTERSTITIAL_Ifcan opens it in both of its branches.
        AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position1, long id) {
                MeFilesApp.this.set_hit_pos(position1);
                MeFilesApp.this.refresh_listview(1);

                MeFilesApp.this.start_INTERSTITIAL_Ifcan();
            }
        };
        id_ListView.setOnItemClickListener(itemClickListener);
    }

    /**********************************************************************************************/
    private void play_file() {
        if (AA.photo_or_video == 0) {
            MUR.Call_activity(this, ApPlay.class,null);
            cn_video_played ++;
        }
        else{
            String path=ApPlay.get_full_path();
            MUR.Call_activity(this, AppImage_Viewer.class, Uri.parse("file:///" + path));
        }
    }

    /**********************************************************************************************/
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MainActivity.runn_after_permission runs whether the first permission was granted, denied
        // or the result array is empty, because both branches call it; exceptions are swallowed.
        try{
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (MainActivity.runn_after_permission != null) MainActivity.runn_after_permission.run();
            } else {
                if (MainActivity.runn_after_permission != null) MainActivity.runn_after_permission.run();
            }
        }catch(Exception e){}
    }

    /**********************************************************************************************/
    private void set_hit_pos(int position) {
        // Only the stored index changes; the caller redraws the list.
        selected_list_index = position;
    }

    /**********************************************************************************************/
    public void update_file_list(final long msec) {//Строим файл-лист заного
        // Posting lets the delete thread call this safely, because the scan and adapter swap then
        // run on mHandler's thread.
        Runnable runn = new Runnable() {
            public void run() {
                do_update_file_list(msec);
            }};
        mHandler.post(runn);
    }

    /**********************************************************************************************/
    private void do_update_file_list(long msec) {
        // Reset first so tree mode never carries a stale folder path; free-space sizing then
        // relies on the tree URI instead.
        what_sd_folder = null;
        if (externalstorage_folder_exists == 0){
            int n = AA.disk_space_allocation_index;
            what_sd_folder = MUR.choose_folder_for_archive(n);//n=index of card
        }
        // The extension chosen here is both the filter and the cut point for titles in
        // get_file_list_.
        String mime = AA.MP4_EXT;
        if (AA.photo_or_video == 1){
            mime = AA.JPEG_EXT;
        }

        // need_show_time is true here, so titles are cut at the time/duration separator and
        // durations are parsed.
        file_list = get_file_list_(this, what_sd_folder, sub_folder_for_camera, mime, true,externalstorage_folder_exists);
        refresh_listview(4);
    }

    /**********************************************************************************************/
    private void refresh_listview(int who) {
        // Exactly one of the two views is visible: with cnf 0 the empty-state layout is VISIBLE
        // and the list gets the opposite visibility from MUR.get_opposit_visibility; with cnf 3 it
        // is reversed.
        int cnf = get_cn_file_list();
        int visi = View.VISIBLE;    if (cnf != 0) visi = View.INVISIBLE;
        if (id_layout_no_files != null) id_layout_no_files.setVisibility(visi);
        visi = MUR.get_opposit_visibility(visi);
        if (id_ListView != null) id_ListView.setVisibility(visi);

        // A null file_list leaves the list with no adapter, which shows no rows.
        ListAdapter srcAdapter=null;
        if (file_list != null)
            srcAdapter = new MyAdapter(file_list);
        // The new adapter keeps the list scrolled where it was.
        int first_visible = this.id_ListView.getFirstVisiblePosition();
        this.id_ListView.setAdapter(srcAdapter);
        // setSelection with the old first visible position restores the scroll after the adapter
        // swap.
        this.id_ListView.setSelection(first_visible);
    }

    /**********************************************************************************************/
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**********************************************************************************************/
    public static class File_Info_Class {

        /**
         * Text shown in the row; also the source of the date compared by the red separator line.
         */
        public String title_in_list;
        /**
         * A content URI string in tree mode, a plain file path otherwise; is_uri and delete_file
         * tell the two apart.
         */
        public String full_path;
        /**
         * Duration in seconds parsed from the name, or -1 when no duration could be read.
         */
        int file_long_sec;

        public File_Info_Class(String title, String full, int long_sec) {
            title_in_list = title;
            full_path = full;
            file_long_sec = long_sec;
        }
    }

    /**********************************************************************************************/
    public static List<File_Info_Class> get_file_list_(Context context, String what_sd_folder, String sub_folder_for_camera, String MP_ext,
                                                       boolean need_show_time,int externalstorage_folder_exists) {
        // The list starts empty and grows per matching name. An exception stops the scan and
        // returns whatever was collected before it; only the plain-folder branch can return null.
        List<File_Info_Class> file_list = new ArrayList<>();
        err=0;
        String full_path="";
        try {
            String[] file_list_arr;
            // Tree mode looks up the camera sub-folder by name inside the granted tree and gathers
            // the URI strings of its non-directory children; a missing sub-folder returns the
            // empty list.
            if (externalstorage_folder_exists == 1) {//*******SD_CARD in Permission**************
                Uri uri = ExternalstorageClas.sd_card_uri;
                DocumentFile pickedDir = DocumentFile.fromTreeUri(context, uri);
                pickedDir = pickedDir.findFile(sub_folder_for_camera);
                if (pickedDir == null) {
                    return file_list;
                }
                List<String> lst = new ArrayList<>();
                for (DocumentFile file : pickedDir.listFiles()) {
                    if (file.isDirectory()) continue;
                    String path = file.getUri().toString();
                    lst.add(path);
                }
                // Copies to an array so both modes share the sorting and parsing below.
                file_list_arr = new String[lst.size()];
                for (int i = 0; i < lst.size(); i++) {
                    file_list_arr[i] = lst.get(i);
                }
            } else {//Other mode
                File path_ = new File(what_sd_folder, sub_folder_for_camera);
                // A missing folder returns null rather than an empty list, so callers must treat
                // null as empty.
                if (!path_.isDirectory()) return null;
                file_list_arr = path_.list();
            }
            // In tree mode the sorted strings are whole URIs, in folder mode bare names, so
            // SORT_BY_DATE flips plain string order in both.
            Arrays.sort(file_list_arr, new Comparator<String>() {
                public int compare(String s1, String s2) {
                    int res = s1.compareTo(s2);
                    return (SORT_BY_DATE? -res: res);//SORT_BY_DATE --- Name or Date
                }});//Sort

            for (String long_path1 : file_list_arr) {//все файлы
                String long_path = long_path1;
                int file_long_sec=-1;

                if (externalstorage_folder_exists == 1) {//*******SD_CARD in Permission**************
                    // Tree-mode URI strings are converted to readable text before the name is
                    // extracted and matched.
                    long_path = ExternalstorageClas.convert_from_uri_2_stroka(long_path);
                }
                long_path = Utils.scan_to_first_symbol_from_end(long_path,'/',':');//.mp4
                String title = "";
                // Names that do not contain the extension are skipped entirely and never reach the
                // list.
                int index = long_path.indexOf(MP_ext);
                if (index != -1) {
                    if (need_show_time){//Short String
                        // Short form: the title is everything before
                        // AA.propusk_beetw_time_and_duration. delete(ind_sub, 2000) clamps its end
                        // to the length, so in a 30-character name with the separator at 19,
                        // characters 0 to 18 remain. Without the separator the title stays "" and
                        // the duration stays -1.
                        String subs = AA.propusk_beetw_time_and_duration;
                        int ind_sub = long_path.indexOf(subs);
                        if (ind_sub != -1) {
                            StringBuilder builder = new StringBuilder(long_path);
                            builder.delete(ind_sub, 2000);//Substring
                            title = builder.toString();

                            subs = MUR.get_substr_seconds_in_file(context);
                            // The duration is the slice from the separator up to the seconds
                            // marker, minus its first three characters, parsed by
                            // MUR.Int_from_Str. A slice of three separator characters followed by
                            // 34 yields 34; without a marker the duration stays -1.
                            int ind_long_sec = long_path.indexOf(subs);//"__3sec"
                            if (ind_long_sec != -1) {
                                subs = long_path.substring(ind_sub,ind_long_sec);//"___34sec"
                                builder = new StringBuilder(subs);
                                builder.delete(0, 3);
                                file_long_sec = MUR.Int_from_Str(builder.toString());
                                err=0;
                            }
                        }
                    }
                    else{//Long String
                        // Long form: the title is everything before the extension; delete(index,
                        // 400) clamps to the length just as above.
                        StringBuilder builder = new StringBuilder(long_path);
                        builder.delete(index, 400);//Substring
                        title = builder.toString();
                    }

                    // Tree mode keeps the untouched URI string so delete_file can parse it back.
                    // Folder mode joins the base folder directly to the sub-folder with no
                    // separator, unlike new File above, and adds AA.THE_FILE_SEPAR only before the
                    // name.
                    if (externalstorage_folder_exists == 1) //*******SD_CARD in Permission**************
                        full_path = long_path1;//Это uri
                    else
                        full_path = what_sd_folder + sub_folder_for_camera + AA.THE_FILE_SEPAR + long_path;

                    // Entries that fail ExternalstorageClas.check_legal_path are dropped even
                    // though they matched the extension.
                    boolean ok_path = ExternalstorageClas.check_legal_path(full_path);
                    if (ok_path) file_list.add(new File_Info_Class(title, full_path, file_long_sec));
                }//endif
            }//endfor
        } catch (Exception e) {
            // The message is kept for inspection and the partial list is still returned.
            s_err = e.toString();
            err=0;
        }
        return file_list;
    }

    /**********************************************************************************************/
    public void show_delete_files(Context context, final Handler mHandler, final int what_file, final Runnable after_deleted_runn) {
        // what_file -1 means every listed file, and the dialog then uses the generic title;
        // otherwise the text names a single video or photo according to the current mode.
        String str_title = MUR.s(context, R.string.delete_files);
        final String what_delete = (what_file!=-1
                ? (AA.photo_or_video == 0 ? MUR.s(context, R.string.delete_video) : MUR.s(context, R.string.delete_photo))
                : str_title);

        final int f = what_file; final Runnable runn=after_deleted_runn;
        // Only the yes action is given; it starts the threaded delete with the same index and
        // callback.
        final Runnable runn_IF_YES = new Runnable() {public void run() {
            MeFilesApp.this.delete_files(f, runn);
        }};

        new CallDialogClas(context,what_delete,mHandler,runn_IF_YES,null,null,what_delete,null,null,null,null,-1,null,-1,null);
    }

    /**********************************************************************************************/
    private void delete_files(final int what_file, final Runnable after_deleted_runn) {

        // Deletion runs off the UI thread. Afterwards the rebuild is posted back to mHandler, and
        // after_deleted_runn runs on this worker thread.
        Thread thr = new Thread() {
            public void run() {
                do_delete_files(what_file, after_deleted_runn);
            }};
        thr.start();
    }

    /**
     * Out-of-range positions wrap: with 5 entries, pos 5 becomes 0 and pos -1 becomes 4. An empty
     * list gives null for any pos, because 0 is not below a size of 0; a null list throws inside
     * the try and also gives null.
     */
    public static String get_full_path(int pos) {
        String full_path = null;
        try{
            int size = file_list.size();
            if (pos >= size) {
                pos = 0;
            }
            if (pos < 0) {
                pos = size - 1;
            }
            if ((pos >= 0) && (pos < size)) {
                full_path = file_list.get(pos).full_path;
            }
        }catch(Exception e){}
        return full_path;
    }

    /**
     * Same wrap-around as get_full_path, but returns the title: with 3 entries, pos 3 reads entry
     * 0 and pos -1 reads entry 2.
     */
    public static String get_title_of_file_in_list(int pos) {
        String title_in_list = null;
        try{
        int size = file_list.size();
        if (pos >= size) {
            pos = 0;
        }
        if (pos < 0) {
            pos = size - 1;
        }
        if ((pos >= 0) && (pos < size)) {
            title_in_list = file_list.get(pos).title_in_list;
        }
        }catch(Exception e){}
        return title_in_list;
    }

    /**********************************************************************************************/
    private void do_delete_files(int what_file, Runnable after_deleted_runn) {
        // A single index is resolved through get_full_path, so it wraps like any other lookup. For
        // -1 every entry of the current file_list is deleted, and the return values are ignored in
        // both cases.
        try{
        if (what_file != -1){
            String full_path1 = get_full_path(what_file);
            delete_file(this, full_path1);
            err=0;
        }
        else{
            for (File_Info_Class file : file_list) {
                delete_file(this, file.full_path);
            }}
        // Posted, so the list rebuild and adapter swap happen on the handler thread rather than
        // this worker thread.
        update_file_list(0);

        // Any exception above skips both the rebuild and the callback.
        if (after_deleted_runn != null) after_deleted_runn.run();
        }catch(Exception e){ }
    }

    /**********************************************************************************************/
    public static int get_cn_file_list(){
        // Returns 0 both for a null list and an empty one; refresh_listview uses 0 to show the
        // empty-state layout.
        int s = 0;
        try{
        if (file_list != null) {
            s = file_list.size();
        }
        }catch(Exception e){}
        return s;
    }

    /**********************************************************************************************/
    final Runnable after_delete_file_runn=  new Runnable() {public void run(){
        // Can serve as after_deleted_runn: it only posts the free-space refresh, so running it
        // from the delete thread is fine.
        MeFilesApp.this.show_my_files_menu_title();
    }};

    /**********************************************************************************************/
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded to ExternalstorageClas, which receives the request
        // code and the data intent.
        if (resultCode != Activity.RESULT_OK) return;

        ExternalstorageClas.onActivityResult(this,requestCode,data);
    }//onActivityResult

    /**********************************************************************************************/
    public static boolean is_uri(String path){
        // A path counts as a URI when its converted text contains "content:" anywhere; null is
        // never treated as one.
        if (path == null) return false;
        path = ExternalstorageClas.convert_from_uri_2_stroka(path);
        return (path.contains("content:"));
    }

    /**********************************************************************************************/
    private void on_click_files_menu_title() {
        // Toggles between 1 and 0, so 1 becomes 0 and the title hides; when it becomes visible
        // again the free-space text is recomputed.
        my_files_menu_title_visibility = 1 - my_files_menu_title_visibility;
        int visi=View.INVISIBLE;   if (my_files_menu_title_visibility==1) visi=View.VISIBLE;
        if (id_layout_menu_title != null) {
            id_layout_menu_title.setVisibility(visi);
            if (visi != View.INVISIBLE) {
                show_my_files_menu_title();
            }
        }
    }

    /**********************************************************************************************/
    private void show_my_files_menu_title() {
        // Posted so callers on any thread, such as the delete callback, update the views on the
        // handler thread.
        Runnable runn = new Runnable() {
            public void run() {
                MeFilesApp.this.do_show_my_files_menu_title();
            }
        };
        mHandler.post(runn);
    }

    /**********************************************************************************************/
    private void do_show_my_files_menu_title() {
        // A negative result from get_free_mem hides the title; otherwise it reads as a padded line
        // with the megabyte count, "MB" and the localized free-space word, e.g. 512 gives " 512 MB
        // " followed by that word.
        long mbytes_avaliable = get_free_mem(this,what_sd_folder,externalstorage_folder_exists);
        if (mbytes_avaliable>=0){
            String s = " ";
            s += mbytes_avaliable + " MB ";
            s += MUR.s(this, R.string.free_space);
            s += " ";
            if (id_my_files_menu_title != null) id_my_files_menu_title.setText(s);
            if (id_layout_menu_title != null) id_layout_menu_title.setVisibility(View.VISIBLE);
        }
        else{
            if (id_layout_menu_title != null) id_layout_menu_title.setVisibility(View.INVISIBLE);
        }
    }

    /**********************************************************************************************/
    final Runnable runn_after_STORAGE_permission = new Runnable() {public void run() {
        // The permission hook runs inline and the rest are posted, so the queue order is list
        // rebuild, free-space title, then the allocation-index check.
        MeSettingsActivity.on_sd_card_permission(MeFilesApp.this);
        MeFilesApp.this.update_file_list(0);
        MeFilesApp.this.show_my_files_menu_title();
        MeFilesApp.this.check_non_legal_disk_space_allocation_index();
    }};

    /**********************************************************************************************/
    public static boolean add_overlay(Activity activity, int row_for_overlay) {
        // Inflates the layout with no parent and adds it over the whole content at MATCH_PARENT;
        // any exception returns false.
        boolean no_error=true;
        try {
            LayoutInflater myinflater = LayoutInflater.from(activity);
            View overl = null;
            if (myinflater != null) overl = myinflater.inflate(row_for_overlay, null);
            if (overl != null) activity.addContentView(overl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            no_error=false;
            err=0;}
        return no_error;
    }

    /**********************************************************************************************/
    @Override
    public void onDestroy() {
        // Clearing me makes later try_finish_activity calls do nothing.
        me = null;
        Ads.Destroy_banner(Ads.Archive_Page);

        super.onDestroy();
    }

    /**********************************************************************************************/
    @Override
    public void onPause() {
        paused = true;
        // The ad SDK is paused for the archive page before the activity pauses.
        Ads.IronSource_onPause(this, Ads.Archive_Page);
        super.onPause();
    }
    /**********************************************************************************************/
    @Override
    public void onBackPressed() {
        // Back closes the activity directly with finish.
        finish();
    }

    /**********************************************************************************************/
    @Override
    public void onResume() {
        // A pending finish request is posted first; the interstitial replaces the banner only once
        // per flag, so later resumes show the banner again.
        Ads.IronSource_onResume(this, Ads.Archive_Page);
        super.onResume();
        paused = false;
        if (zapros_need_finish) {
            zapros_need_finish=false;
            post_finish();
        }
        if (Need_start_ads){
            Ads.show_INTERSTITIAL(this, mHandler, null);
            Need_start_ads = false;
        }
        else{
            Ads.show_banner(this, mHandler, Ads.Archive_Page, 0);
        }
    }

    /**********************************************************************************************/
    public static boolean delete_file(Context context, String full_path){
        // ok is set only in the document branch, so plain-file deletions return false whatever
        // MUR.file_delete does; do_delete_files ignores the result.
        boolean ok=false;
        try{
            if (!is_uri(full_path)){
               MUR.file_delete(full_path);
            }
            else{//uri
              // The URI string stored in full_path in tree mode is parsed back here and deleted
              // through DocumentFile.
              Uri uri = Uri.parse(full_path);
              DocumentFile document = DocumentFile.fromTreeUri(context, uri);
              ok = document.delete();
            }
        }catch(Exception e){}
      return ok;
    }

    /**********************************************************************************************/
    private void check_non_legal_disk_space_allocation_index(){
        // Posted so the check runs after the list rebuild and free-space title queued just before
        // it.
        Runnable runn = new Runnable() {
            public void run() {
                MeFilesApp.this.do_check_non_legal_disk_space_allocation_index();
            }};
        mHandler.post(runn);
    }

    /**********************************************************************************************/
    private void do_check_non_legal_disk_space_allocation_index(){
    }

    /**********************************************************************************************/
    private void on_click_photo_or_video(int i) {
        // The choice is saved under the key from R.string.Photo, then the full refresh sequence
        // runs for the new type.
        AA.photo_or_video = i;
        ReadIniFile.Save_int_pref(null, MUR.s(this,R.string.Photo), i);
        set_controls_photo_or_video(true);
    }

    /**********************************************************************************************/
    private void set_controls_photo_or_video(boolean update_list) {
        // onCreate passes false, so its list build comes only from its own explicit run and is not
        // done twice.
        if (update_list) {
            runn_after_STORAGE_permission.run();
        }
    }

    /**********************************************************************************************/
    final Runnable refresh_listview_runn = new Runnable() {public void run(){
        // Redraws the list from the current file_list on the handler thread.
        MeFilesApp.this.refresh_listview(3);
    }};

    /**********************************************************************************************/
    final Runnable play_file_runn = new Runnable() {public void run() {
        // Wraps play_file so the ad logic can open the selected file.
        MeFilesApp.this.play_file();
    }};

    /**********************************************************************************************/
    public static void show_folder(final Activity activity, final String sub_folder, final Handler mHandler) {

        // In mode 0 the dialog offers choosing public memory through the settings dialog;
        // otherwise it shows the decoded folder path, or the raw SD folder when decoding gives
        // null, and the yes action opens that folder.
        int externalstorage_folder_exists = ExternalstorageClas.check_externalstorage(activity);

        String title = MUR.s(activity, R.string.file_folder);
        String yes_str = MUR.s(activity, R.string.show_files_folder);
        String comment;

        final Runnable runn;
        if (externalstorage_folder_exists == 0){
            comment = MUR.s(activity, R.string.sel_Public_mem_comment) + "\n";
            yes_str = MUR.s(activity, R.string.sel_Public_mem);
            runn = new Runnable() {public void run() {
                  MeSettingsActivity.invoke_public_folder_Dialog(activity, mHandler);
            }};
        }
        else{
            String sd_folder = ExternalstorageClas.Get_sd_folder(activity, sub_folder);
            String public_folder1 = ExternalstorageClas.decode_SD_folder(activity, sd_folder, sub_folder);

            String br = "\n";
            if (public_folder1 == null) public_folder1 = sd_folder;
            comment = br+public_folder1+br;
            runn = new Runnable() {public void run() {
                   ExternalstorageClas.Open_Folder2(activity, sub_folder);
            }};
        }
        new CallDialogClas(activity,title,mHandler,runn,null,comment,yes_str,null,null,null,null,-1,null,-1,null);
    }

    /**********************************************************************************************/
    public static void show_folder_main(final Activity activity, final Handler mHandler){
        // With no sub-folder from the intent, the first known camera serial supplies one; an empty
        // serial list leaves "", which still opens the dialog, and only null skips it.
        mHandler.post(new Runnable() {public void run() {
            String sub_folder = sub_folder_for_camera;
            if (MUR.S_empty(sub_folder) && (MeSettingsActivity.list_of_all_serials.size() > 0)) {
              String serial = MeSettingsActivity.list_of_all_serials.get(0);
              sub_folder = NewCam.get_sub_folder_for_camera(activity, serial);
            }
            if (sub_folder != null) {
              show_folder(activity, sub_folder, mHandler);
            }
        }});
    }

    /**********************************************************************************************/
    public static void try_finish_activity(){
        // Only sets the flag; the activity closes on its next onResume, so an instance already in
        // the foreground stays open until then.
        if (me != null) {
            try {
                me.zapros_need_finish = true;
            } catch (Exception e) {}
        }
    }

    /**********************************************************************************************/
    private void post_finish() {
        // Posted so finish runs after onResume has returned.
        Runnable runn = new Runnable() {
            public void run() {
                MeFilesApp.this.finish();
            }
        };
        mHandler.post(runn);
    }

    /**********************************************************************************************/
    class MyAdapter extends ArrayAdapter<File_Info_Class> {

        /**
         * The same list object is handed to ArrayAdapter, so the adapter's count and these lookups
         * agree.
         */
        List<File_Info_Class> list;

        MyAdapter(List<File_Info_Class> list) {
            super(MeFilesApp.this, R.layout.row_my_app_files,  list);
            this.list = list;
        }

        private String get_item_title(int position) {
            File_Info_Class mp = list.get(position);
            return mp.title_in_list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null parent gives a null row; so do inflate or bind failures below.
            if (parent==null) return null;

            try {
                // Recycled rows are reused; only a missing view is inflated.
                if (convertView == null)
                    convertView = newView(parent);
                bindView(position, convertView);
            } catch (Exception e) {
                return null;
            }

            try {
                RelativeLayout frame_row = convertView.findViewById(R.id.id_row);
                TextView viewtitle = convertView.findViewById(R.id.label_title);
                ImageView viewimage = convertView.findViewById(R.id.im_icon);

                File_Info_Class mp = list.get(position);
                if (viewtitle != null) {
                    viewtitle.setText(mp.title_in_list);
                    viewtitle.setTextColor(Color.BLACK);
                }
                // The play icon is used for video mode and the photo icon for mode 1.
                int iddrawable = R.drawable.play_30;
                if (AA.photo_or_video == 1) iddrawable = R.drawable.photo60;
                viewimage.setImageDrawable(getResources().getDrawable(iddrawable));
                if (frame_row != null) {
                    // Only the row whose position equals selected_list_index gets the 0xFFFFCCDF
                    // background; every other row gets the other value.
                    boolean is_hit = (selected_list_index== position);
                    frame_row.setBackgroundColor(is_hit   ? 0xFFFFCCDF : 5);
                }

                // Posted so the bar is sized after getView returns and the row's current widths
                // are read then.
                PropClass d = new PropClass(position, convertView);
                mHandler.post(d);     //refresh_duration_prop_for_all_frames

            } catch (Exception e) { }

            return(convertView);
        }

        private View newView(ViewGroup parent) {
            if (parent==null) return null;
            try{
            return (getLayoutInflater().inflate(R.layout.row_my_app_files , parent, false));
            }catch(Exception e){return null;}
        }

        private void bindView(int position, View view) { }

        /**
         * Runs once per bound row to set the date separator and size the duration bar from
         * file_long_sec.
         */
        private class PropClass implements Runnable {
            int position;
            View row;
            /**
             * Stretches the space left after the icon and title by 1.5 before it is used as the
             * full bar length.
             */
            float coeff = 1.5f;

            PropClass(int position,View row) {
                this.position=position;
                this.row=row;
            }

            public void run() {
                try {
                    File_Info_Class mp = list.get(position);
                    if (mp==null) return;
                    RelativeLayout id_row = row.findViewById(R.id.id_row);
                    TextView id_layout_duration = row.findViewById(R.id.id_layout_duration);
                    ImageView im_icon = row.findViewById(R.id.im_icon);
                    TextView label_title = row.findViewById(R.id.label_title);
                    RelativeLayout id_redline = row.findViewById(R.id.id_redline);

                    // A red line marks a row whose date differs from the previous row's; the first
                    // row never gets one.
                    boolean is_break_by_date = is_break_by_date(position);
                    //Красная линия
                    if (id_redline != null){
                        int resource = R.drawable.rect_empt;
                        if (is_break_by_date) resource = R.drawable.rrect_red_a;
                        Drawable drawable = getResources().getDrawable(resource);
                        id_redline.setBackgroundDrawable(drawable);
                    }

                    // Photos get no bar: the bar view is hidden and the run ends here.
                    boolean visi_id_layout_duration = (AA.photo_or_video == 0);//Only video
                    MUR.set_visi(id_layout_duration,visi_id_layout_duration);
                    if ((id_layout_duration == null)||(id_row == null) || !visi_id_layout_duration) return;

                    //Ширина части под текстовой дисплей (Width_befo_txt)
                    int Width_befo_txt = 10;
                    if (im_icon != null) Width_befo_txt += im_icon.getWidth();
                    if (label_title != null) Width_befo_txt += label_title.getWidth();

                    int cell_file_long_sec = mp.file_long_sec;

                    //Ширина отображеия после текстового дисплея (Width_after_txt)
                    int Width_after_txt = id_row.getWidth() - Width_befo_txt;
                    // Example: row 600, icon 60, title 300 gives 600 - 370 = 230, scaled to 345.
                    Width_after_txt = (int)( (float)Width_after_txt * coeff );
                    int frame_height = id_row.getHeight();

                    if (AA.Max_long_video_file_sec > 0) {
                        // Integer math: 30 s in a 345-wide space with a 120 s maximum gives 10350
                        // / 120 = 86 pixels.
                        int prog_ = (cell_file_long_sec * Width_after_txt) / ((int)AA.Max_long_video_file_sec);
                        err=0;
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) id_layout_duration.getLayoutParams();
                        // A file of unknown length (-1) gets no bar.
                        param.width = Math.max(prog_, 0);
                        id_layout_duration.setLayoutParams(param);
                        id_layout_duration.requestLayout();
                    }
                } catch (Exception e) {
                    s_err = e.toString();
                    err=0;
                }
            }
            /**
             * String.split takes AA.propusk_beetw_date_time as a regular expression; the first
             * piece, trimmed, is the date, so a title without the separator is returned whole.
             */
            private String get_date_only(String the_txt) {
                if (the_txt == null) return null;
                try{
                    String[] arr = the_txt.split(AA.propusk_beetw_date_time);
                    the_txt = null;
                    if ((arr != null) && (arr.length > 0)) the_txt = arr[0].trim();
                }catch(Exception e){   }
                return the_txt;
            }
            /**
             * Dates are compared case-insensitively; a null title on either side, or any
             * exception, means no break.
             */
            private boolean is_break_by_date(int position) {
                int pos_prev = position - 1; if (pos_prev < 0) return false;
                try {
                    File_Info_Class mp = list.get(position);
                    File_Info_Class mp1 = list.get(pos_prev);
                    String the_txt = mp.title_in_list;
                    String the_txt1 = mp1.title_in_list;

                    the_txt = get_date_only(the_txt);
                    the_txt1 = get_date_only(the_txt1);

                    err=0;
                    if ((the_txt != null) && (the_txt1 != null)){
                        if (!the_txt.equalsIgnoreCase(the_txt1)) return true;
                    }
                } catch (Exception e) { }
                return false;
            }
        }

        public class ViewHolder{
            TextView the_title;
        }
    }

    private void start_INTERSTITIAL_Ifcan(){
        // The file opens in both branches; an allowed ad is only flagged here and shown by
        // onResume when the user returns.
        if(Ads.check_show_INTERSTITIAL()){
            Need_start_ads=true;
            play_file_runn.run();
        }
        else {
            play_file_runn.run();
        }
    }

    /**********************************************************************************************/
    private int get_free_mem(Context context, String what_sd_folder1, int externalstorage_folder_exists) {
    // Returns whole MiB, or -1 if the folder branch throws; tree-mode failures give 0 instead, so
    // the title still shows.
    int size_mb;
    long size,blockSize;
    try {
        if (externalstorage_folder_exists != 1) {
            // Folder mode asks StatFs about the base path for its available blocks and block size.
            StatFs statFs = new StatFs(what_sd_folder1);
            size = statFs.getAvailableBlocks();
            blockSize = statFs.getBlockSize();
        }
        else {//*******SD_CARD in Permission**************
            // Tree mode opens the root document of the granted tree and reads its filesystem stats
            // with fstatvfs.
            Uri allowed_dir = ExternalstorageClas.sd_card_uri;
            String df_id1 = DocumentsContract.getTreeDocumentId(allowed_dir);
            Uri uriFolder = DocumentsContract.buildDocumentUriUsingTree(allowed_dir, df_id1);
            ParcelFileDescriptor pfd_in_res = null;
            try {
                pfd_in_res = context.getContentResolver().openFileDescriptor(uriFolder, "r");
                // No descriptor means unknown space, counted as 0 blocks.
                if (pfd_in_res == null) {blockSize=0;size=0;}
                else{
                    StructStatVfs stat = Os.fstatvfs(pfd_in_res.getFileDescriptor() );
                    size = stat.f_bavail;
                    blockSize = stat.f_bsize;
                }
            } catch (Exception e) {
                size=0; blockSize=0;
            }
            // The descriptor is closed even when fstatvfs failed, so it is never left open.
            if (pfd_in_res != null) {
                try {
                    pfd_in_res.close();
                } catch (Exception e) { }
            }
        }
        // bytes to MiB
        size_mb = (int) ((blockSize * size) / 1048576.0f);

    } catch (Exception e) {
        return -1;
    }
    return size_mb;
}

}
