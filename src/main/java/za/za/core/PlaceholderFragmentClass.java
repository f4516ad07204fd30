/*
 * Builds the views for one camera page of a paged screen and publishes them into a static table
 * shared by all pages. zero_camera_textureview_arr2 must run before any page's onCreateView,
 * because onCreateView looks up its slot in my_cam_texture by the page number. newInstance stores
 * that page number in the arguments, and onCreate reads it back. onCreateView inflates the layout,
 * finds most controls and hides them, records the view handles in the page's My_camera_texture
 * slot, then labels the page through fill_section_label. A per-page My_SurfaceTextureListener
 * writes the live surface and its size into the same slot when the texture becomes available and
 * clears the slot when it is destroyed, so surface_exists reports whether that page currently has
 * a surface.
 */
package za.za.core;

import ab.ab.widgets.VerticalSeekBarTop;

import am.am.archive.MeSettingsActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.peltanex.usby8.R;

import za.za.add.ShowPopMenu_Main;

public class PlaceholderFragmentClass extends Fragment {
    /**
     * Key under which newInstance stores the page index and under which onCreate reads it back
     * from the arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Index of this page's slot in my_cam_texture; stays 0 until onCreate reads the argument.
     */
    public int pageNumber = 0;
    /**
     * Written only in onSaveInstanceState; onCreate reads the page from the arguments, not from
     * this key.
     */
    static final String SAVE_PAGE_NUMBER = "save_page_number";
    static int err = 0;
    /**
     * One slot per page, shared by every fragment instance: slot i holds page i's views and
     * surface. Null until zero_camera_textureview_arr2 runs.
     */
    public static List<My_camera_texture> my_cam_texture;
    /**
     * Number of slots zero_camera_textureview_arr2 creates. A page number at or above it makes the
     * slot lookup in onCreateView throw, and onCreateView then returns null.
     */
    public static int MAX_camera_textureview_AT_SCREEN = 16;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; SetupMenuClickListener hands it to on_setup_menu.
     */
    final Handler mHandler = new Handler();
    static ImageView image_main;
    /**
     * Taken from MainActivity.me in onCreate. If that is null, this stays null and aClassObj is
     * never set.
     */
    Context mcontext = null;
    InterClas aClassObj;

    /**
     * Per-page holder. init, called from the surface listener, fills the surface fields;
     * onCreateView fills the view fields.
     */
    public static class My_camera_texture {
        public int surf_width, surf_height;
        public SurfaceTexture surfaceTexture;
        public TextureView texture_view;
        public RelativeLayout id_positive_relative;
        public RelativeLayout Layout_dialog;
        public RelativeLayout my_camera_view_layout;

        ImageView im_menu;
        ImageView im_setup;
        ImageView im_photo;
        ImageView image_louder;
        ImageView im_mic;
        ImageView id_show_motion;
        ImageView im_hd_video;
        ImageView im_face;
        ImageView im_files;
        ImageView im_rotate;

        TextView id_hd_resolution;

        VerticalSeekBarTop my_louder_seek;
        SeekBar seekBar_filter;

        ZoomControls zoomControls;
        VerticalSeekBarTop vert_seekBar;

        Button button_adv;

        TextView section_label2;
        TextView section_label;
        TextView id_positive_tv;

        TextView dialog_title;
        TextView my_comment;

        TextView mic_help;

        Button button_positive;
        Button button_warning;
        Button videorecord;
        Button id_b_cancel;
        Button id_b_YES;

        Button id_detector;
        Button id_cn_records;
        Button id_cn_records_deleted;
        Button id_record;

        /**
         * A default-constructed slot has no view and no surface, so surface_exists returns false
         * until a surface arrives.
         */
        public My_camera_texture() {
            clear();
        }

        public My_camera_texture(TextureView t, SurfaceTexture s, int w, int h) {
            init(t, s, w, h);
        }

        public void init(TextureView t, SurfaceTexture s, int w, int h) {
            texture_view = t;
            surfaceTexture = s;
            surf_width = w;
            surf_height = h;
        }

        /**
         * Resets the surface fields and only some of the view references (both section labels,
         * image_louder, im_mic, button_positive, button_warning and videorecord); the other view
         * fields keep their previous values.
         */
        public void clear() {
            init(null, null, 0, 0);
            section_label2 = section_label = null;
            image_louder = im_mic = null;
            button_positive = button_warning = videorecord = null;
        }

        /**
         * True only between an init with a non-null surface and the next clear.
         */
        public boolean surface_exists() {
            boolean b = surfaceTexture != null;
            if (!b) err = 0;
            return b;
        }
    }

    /**
     * Replaces the whole table with MAX_camera_textureview_AT_SCREEN empty slots, which drops
     * every reference held by the earlier list.
     */
    public static void zero_camera_textureview_arr2() {
        my_cam_texture = new ArrayList<PlaceholderFragmentClass.My_camera_texture>();
        for (int i = 0; i < MAX_camera_textureview_AT_SCREEN; i++) {
            PlaceholderFragmentClass.My_camera_texture my = new PlaceholderFragmentClass.My_camera_texture();
            my_cam_texture.add(my);
        }
    }

    /**
     * Pages must be created here so that onCreate finds the section number in the arguments.
     */
    public static PlaceholderFragmentClass newInstance(int sectionNumber) {
        PlaceholderFragmentClass fragment = new PlaceholderFragmentClass();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context and aClassObj are captured before super.onCreate. Without MainActivity.me,
        // aClassObj stays null, onCreateView skips the title lookup, and vi becomes true.
        mcontext = MainActivity.me;
        if (mcontext != null)
            aClassObj = MainActivity.me.aclass;

        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // If the fragment was not made through newInstance, getArguments returns null and this
        // line throws, because it is outside any try.
        pageNumber = arguments.getInt(ARG_SECTION_NUMBER);
    }

    // The label text is split on '#' into the main label, the second label and the positive button text.
    public static void fill_section_label(String label_text, TextView tv_label, TextView tv_label2, int color, Button bpositive, TextureView texture_view, boolean vi) {
        // The texture view shows only when vi is true.
        int texture_visibility = vi ? View.VISIBLE : View.INVISIBLE;
        // Parts are taken in order: "A#B#C" gives "A", "B", "C"; "A#B" leaves s_third null;
        // anything after a third '#' is ignored.
        String s_main = null;
        String s_second = null;
        String s_third = null;
        // Any exception, such as a null label_text with vi false, is swallowed here and skips
        // every later step, including setting the texture visibility.
        try {

            // When vi is true and label_text is empty, nothing is split and both labels are hidden.
            // When vi is false, label_text is expected to be non-null.
            if (vi && MUR.S_empty(label_text)) {
            } else {
                // split drops trailing empty parts, so "A##" yields only "A", while "#B" yields an
                // empty main part and "B".
                String[] split = label_text.split("#");
                if (split.length > 0) s_main = split[0];
                if (split.length > 1) s_second = split[1];
                if (split.length > 2) {
                    s_third = split[2];
                }
            }
            if (tv_label != null) {
                int label_visibility = View.VISIBLE;
                // Labels are hidden only in the case where vi is true and the text is empty; when
                // vi is false they are always shown.
                if (vi && MUR.S_empty(label_text)) {
                    label_visibility = View.INVISIBLE;
                }
                tv_label.setVisibility(label_visibility);
                if (tv_label2 != null) {
                    tv_label2.setVisibility(label_visibility);
                }
                if (label_visibility == View.VISIBLE) {
                    tv_label.setText(s_main);
                    if (tv_label2 != null) {
                        // The second label and the color change apply only when a second part
                        // exists. A white color is replaced by black and any other color passes
                        // through, while the second label is always dark gray.
                        if (!MUR.S_empty(s_second)) {
                            tv_label.setTextColor(color == Color.WHITE ? Color.BLACK : color);
                            tv_label2.setText(s_second);
                            tv_label2.setTextColor(Color.DKGRAY);
                        }
                    }
                }
            }
            if (bpositive != null) {
                // Without a third part, the button keeps whatever text it already had.
                if (s_third != null) {
                    bpositive.setText(s_third);
                }
            }
            if (texture_view != null) texture_view.setVisibility(texture_visibility);
        } catch (Exception e) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String section_label = null;
        try {
            // Throws if the table was never built or pageNumber is past its end; the outer catch
            // then makes the method return null.
            My_camera_texture cam_text = my_cam_texture.get(pageNumber);

            if (aClassObj != null) {
                section_label = aClassObj.aclassUtils.get_title_of_label_fragment(pageNumber, -1);
            }
            // vi is true only when no title came back, either because aClassObj is missing or
            // because the lookup returned null; a title hides the texture view in
            // fill_section_label.
            boolean vi = section_label == null;

            final View rootView = inflater.inflate(R.layout.fragment_ovrlays, container, false);
            RelativeLayout RelativeLayout_full;
            RelativeLayout Layout_dialog;
            RelativeLayout rl_positive;
            TextureView texture_view;
            Button id_detector = null;
            Button videorecord = null;
            Button id_record = null;
            Button id_cn_records = null;
            Button id_cn_records_deleted = null;
            TextView section_label2 = null;
            TextView id_hd_resolution = null;
            TextView section_label_temp;
            TextView tv_section_label;
            ZoomControls zoomControls = null;
            ImageView im_rotate = null;
            ImageView image_louder = null, im_mic = null;
            ImageView im_photo;
            ImageView im_face;
            ImageView im_setup;
            ImageView im_files;
            ImageView im_menu = null;
            ImageView im_hd_video = null;
            ImageView id_show_motion = null;
            TextView dialog_title, my_comment, mic_help;
            Button id_b_cancel = null;
            Button id_b_YES = null;
            Button button_adv, button_warning = null;
            Button button_positive;
            VerticalSeekBarTop my_louder_seek;
            VerticalSeekBarTop vert_seekBar;
            SeekBar seekBar_filter;

            // Each try block returns the partly set-up rootView on failure. All later steps for
            // this page are then skipped, including publishing views into cam_text and attaching
            // the surface listener.
            try {

                RelativeLayout_full = rootView.findViewById(R.id.RelativeLayout_full);

                Layout_dialog = rootView.findViewById(R.id.Layout_dialog);

                rl_positive = rootView.findViewById(R.id.id_positive_relative);
                section_label_temp = rootView.findViewById(R.id.id_positive_tv);
                MUR.set_visi(rl_positive, false);
                MUR.set_visi(section_label_temp, false);


            } catch (Exception e) {
                return rootView;
            }

            try {

                dialog_title = rootView.findViewById(R.id.dialog_title);
                my_comment = rootView.findViewById(R.id.my_comment);
                mic_help = rootView.findViewById(R.id.mic_help);
                id_b_cancel = rootView.findViewById(R.id.id_b_cancel);
                id_b_YES = rootView.findViewById(R.id.id_b_YES);
                button_adv = rootView.findViewById(R.id.button_adv);

                MUR.set_visi(button_adv, false);

                texture_view = rootView.findViewById(R.id.camera_textureview);
                image_louder = rootView.findViewById(R.id.image_louder);
                im_mic = rootView.findViewById(R.id.im_mic);
                im_rotate = rootView.findViewById(R.id.im_rotate);
                MUR.set_visi(im_rotate, false);
                zoomControls = rootView.findViewById(R.id.zoomControls);
                MUR.set_visi(zoomControls, false);
                im_photo = rootView.findViewById(R.id.im_photo);
                im_setup = rootView.findViewById(R.id.im_setup);

                im_face = rootView.findViewById(R.id.im_face);
                videorecord = rootView.findViewById(R.id.videorecord);
                if (videorecord != null) videorecord.setTextColor(Color.WHITE);

            } catch (Exception e) {
                return rootView;
            }

            try {
                id_detector = rootView.findViewById(R.id.id_detector);
                if (id_detector != null) {
                    id_detector.setTextColor(Color.BLACK);
                }

                id_record = rootView.findViewById(R.id.id_record);
                if (id_record != null) id_record.setTextColor(Color.WHITE);

            } catch (Exception e) {
                return rootView;
            }


            try {
                im_files = rootView.findViewById(R.id.im_files);
                id_cn_records = rootView.findViewById(R.id.id_cn_records);
                id_hd_resolution = rootView.findViewById(R.id.id_hd_resolution);
                if (id_hd_resolution != null) id_hd_resolution.setTextColor(Color.BLACK);
                id_cn_records_deleted = rootView.findViewById(R.id.id_cn_records_deleted);
                if (id_cn_records_deleted != null) id_cn_records_deleted.setTextColor(Color.WHITE);

            } catch (Exception e) {
                return rootView;
            }
            try {
                my_louder_seek = rootView.findViewById(R.id.my_louder_seek);
                if (my_louder_seek != null) {
                    // The seek bars start from positions kept in static fields of AA.
                    my_louder_seek.setProgress(AA.my_louder_seek_position);
                }
                seekBar_filter = rootView.findViewById(R.id.seekBar_filter);
                if (seekBar_filter != null) {
                    seekBar_filter.setProgress(AA.my_filter_position);
                }

                vert_seekBar = rootView.findViewById(R.id.vert_seekBar);
                RelativeLayout my_camera_view_layout = rootView.findViewById(R.id.my_camera_view_layout);


                // section_label2 is never looked up in the layout, so the slot's second label
                // stays null, and fill_section_label below also receives null for it.
                section_label2 = null;
                tv_section_label = rootView.findViewById(R.id.section_label);

                button_positive = rootView.findViewById(R.id.id_positive);
                MUR.set_visi(button_positive, false);
                button_warning = rootView.findViewById(R.id.button_warning);
                MUR.set_visi(Layout_dialog, false);


                MUR.set_visi(im_face, false);
                MUR.set_visi(image_louder, false);
                MUR.set_visi(im_mic, false);
                MUR.set_visi(mic_help, false);
                MUR.set_visi(videorecord, false);
                MUR.set_visi(id_detector, false);
                MUR.set_visi(section_label2, false);
                MUR.set_visi(id_show_motion, false);
                MUR.set_visi(my_louder_seek, false);
                MUR.set_visi(seekBar_filter, false);
                MUR.set_visi(id_record, false);
                MUR.set_visi(vert_seekBar, false);
                MUR.set_visi(id_hd_resolution, false);
                MUR.set_visi(id_cn_records, false);
                MUR.set_visi(id_cn_records_deleted, false);
                MUR.set_visi(im_photo, false);
                MUR.set_visi(im_setup, true);
                // im_hd_video and id_show_motion are never found in the layout, so these calls and
                // the slot assignments below receive null.
                MUR.set_visi(im_hd_video, true);
                boolean cvi = false;
                if (im_setup != null) {
                    // Tapping setup opens ShowPopMenu_Main with the tapped view as anchor, using
                    // the context captured in onCreate.
                    im_setup.setOnClickListener(new ImageView.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = PlaceholderFragmentClass.this.mcontext;
                            new ShowPopMenu_Main(context, v, v);
                        }
                    });
                }
                // The files icon is shown only when MeSettingsActivity lists at least one serial.
                if (MeSettingsActivity.list_of_all_serials.size() > 0) {
                    cvi = true;
                }
                MUR.set_visi(im_files, cvi);
                if (im_files != null) {
                    im_files.setOnClickListener(new ImageView.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (MainActivity.me != null) {
                                    // Any exception thrown by invoke_all_files is swallowed, so a
                                    // failed tap does nothing visible.
                                    MainActivity.me.invoke_all_files(v);
                                }
                            } catch (Exception exception) {
                            }
                        }
                    });
                }

                // Publishing the handles lets code holding my_cam_texture.get(pageNumber) reach
                // this page's controls; a recreated view overwrites the references from the
                // previous one.
                cam_text.id_positive_relative = rl_positive;
                cam_text.id_positive_tv = section_label_temp;

                cam_text.texture_view = texture_view;
                cam_text.section_label = tv_section_label;
                cam_text.section_label2 = section_label2;
                cam_text.button_positive = button_positive;
                cam_text.button_warning = button_warning;
                cam_text.image_louder = image_louder;
                cam_text.im_mic = im_mic;
                cam_text.im_rotate = im_rotate;
                cam_text.zoomControls = zoomControls;
                cam_text.im_setup = im_setup;
                cam_text.im_menu = im_menu;
                cam_text.im_photo = im_photo;
                cam_text.videorecord = videorecord;
                cam_text.id_detector = id_detector;
                cam_text.vert_seekBar = vert_seekBar;
                cam_text.id_show_motion = id_show_motion;
                cam_text.im_hd_video = im_hd_video;

                cam_text.im_face = im_face;
                cam_text.id_record = id_record;
                cam_text.im_files = im_files;

                cam_text.id_cn_records = id_cn_records;
                cam_text.id_hd_resolution = id_hd_resolution;
                cam_text.id_cn_records_deleted = id_cn_records_deleted;

                cam_text.my_camera_view_layout = my_camera_view_layout;
                cam_text.Layout_dialog = Layout_dialog;

                cam_text.my_louder_seek = my_louder_seek;
                cam_text.seekBar_filter = seekBar_filter;
                cam_text.dialog_title = dialog_title;
                cam_text.my_comment = my_comment;
                cam_text.mic_help = mic_help;
                cam_text.id_b_cancel = id_b_cancel;
                cam_text.id_b_YES = id_b_YES;
                cam_text.button_adv = button_adv;
                // The value is a color resource id, resolved through getResources below. The
                // background is green unless is_SDK35_w_Android15 reports true, in which case it
                // is black.
                int color = R.color.l_green;
                boolean sdk35 = MUR.is_SDK35_w_Android15(mcontext);
                if (sdk35) {
                    color = R.color.black;
                }
                // A null mcontext throws here, and the catch then returns before the surface
                // listener is attached.
                if (RelativeLayout_full != null) RelativeLayout_full.setBackgroundColor(mcontext.getResources().getColor(color));
                // The listener carries this page's index, so its callbacks update the same slot
                // that was filled above.
                texture_view.setSurfaceTextureListener(new My_SurfaceTextureListener(texture_view, pageNumber));
            } catch (Exception e) {
                return rootView;
            }

            int co = Color.WHITE;
            // Passes null as the second label, so only the main label text and the positive button
            // text come from the title.
            fill_section_label(section_label, tv_section_label, null, co, button_positive, texture_view, vi);
            return rootView;
        } catch (Exception e) {
        }
        // Reached only when the outer try fails, for example on the slot lookup.
        return null;
    }

    /**
     * An inner class, so each listener keeps a reference to its fragment.
     */
    public class My_SurfaceTextureListener implements TextureView.SurfaceTextureListener {
        int textureview_arr_index;
        TextureView tview;

        public My_SurfaceTextureListener(TextureView tview, int textureview_arr_index) {
            this.textureview_arr_index = textureview_arr_index;
            this.tview = tview;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            int size = my_cam_texture.size();
            // An index beyond the table leaves every slot untouched.
            if (textureview_arr_index >= size) {
                err = 0;
                return;
            }
            My_camera_texture my = my_cam_texture.get(textureview_arr_index);
            // surf_width and surf_height keep the size first reported here, because
            // onSurfaceTextureSizeChanged does nothing on a resize.
            my.init(tview, surface, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            try {
                int size = my_cam_texture.size();
                if (textureview_arr_index >= size) {
                    err = 0;
                    return false;
                }
                My_camera_texture my = my_cam_texture.get(textureview_arr_index);
                // After clear, surface_exists returns false for this page until a new surface
                // arrives.
                my.clear();
                // Returning false tells TextureView not to release the SurfaceTexture itself, so
                // releasing it is left to the caller.
                return false;
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Stored for the saved state, although onCreate takes the page from the arguments instead.
        savedInstanceState.putInt(SAVE_PAGE_NUMBER, pageNumber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards a message code and display text to aClassObj.postmes, filling the other parameters
     * with zeros, an empty string and null. It does nothing when aClassObj is null and swallows
     * any exception.
     */
    private void postmess(int d, String a_str_display) {
        try {
            if (aClassObj != null)
                aClassObj.postmes(d, 0, 0, 0, 0, a_str_display, "", 0, null);
        } catch (Exception e) {
            PlaceholderFragmentClass.err = 0;
        }
    }
}
