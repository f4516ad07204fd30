/*
 * Shows the image at MeFilesApp.selected_list_index full screen in a WebView, with arrows that
 * step that shared index, a menu icon that opens DisplayPopMenuImageViewer, and a delete flow that
 * then shows a neighbouring image. load_layout drives each display: it inflates the layout, wires
 * the controls, sets arrow visibility and calls play_image, and it runs again on configuration
 * changes. In portrait, play_image decodes the file, turns it 90 degrees into a JPEG in the cache
 * directory and loads that copy; otherwise, or if the copy fails, the file's own path is loaded.
 * Ads calls follow resume, pause and destroy.
 */
package am.am.archive;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.peltanex.usby8.R;

import za.za.add.Main2;
import za.za.ads.Ads;
import za.za.core.AA;
import za.za.core.AShowHideSystemUI;
import za.za.core.MUR;

public final class AppImage_Viewer extends Activity {
    private WebView webView;
    String url = "";
    ImageView im_menu, im_next, im_prev;
    Button but_close;
    AShowHideSystemUI showHideSystemUI;
    final Handler mHandler = new Handler();
    Main2 toastClass;
    /**
     * These mirror the arrow visibility that set_controls last set.
     */
    boolean can_visible_NEXT, can_visible_PREV;

//============================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why this comes ahead
        // of load_layout; a failure here only loses full screen.
        try {
            //remove title here
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window w = getWindow();
            if (w != null)
                w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ex) {
        }

        // Both helpers are built before load_layout, since find_controls and SHOW use them.
        showHideSystemUI = new AShowHideSystemUI(this);
        toastClass = new Main2(this);
        load_layout(false);
    }

//================================================
@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The whole screen is rebuilt, so play_image chooses again between the rotated copy and the
    // plain file for the new orientation.
    load_layout(true);
}

    //================================================
    private void find_controls() {
        but_close = findViewById(R.id.but_close);
        if (but_close != null)
            but_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });

        // Hidden first; check_Fullscreen35 then shows it only when its SDK check holds.
        MUR.set_visi(but_close, false);
        Andro15Utils.check_Fullscreen35(this, showHideSystemUI, but_close);

        im_menu = findViewById(R.id.im_menu);
        if (im_menu != null)
            im_menu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new DisplayPopMenuImageViewer(AppImage_Viewer.this, view);
                }
            });

        im_next = findViewById(R.id.im_right);
        if (im_next != null)
            im_next.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    go_next(1);
                }
            });

        im_prev = findViewById(R.id.im_left);
        if (im_prev != null)
            im_prev.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    go_next(-1);
                }
            });


        // links are opened in an external app
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                // Returning true stops the WebView from loading the link itself after handing it
                // on.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        };
        webView = findViewById(R.id.webView);
        if (webView != null) {
            webView.setWebViewClient(webViewClient);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);//=========================
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            webSettings.setBuiltInZoomControls(true);
            // The rotated copy is loaded as a file uri from the cache directory, which needs file
            // access allowed.
            webSettings.setAllowFileAccess(true);
            webSettings.setUseWideViewPort(true);
            // The scale is in percent; 1 asks for the smallest zoom, so with the wide viewport the
            // image starts zoomed out and the built-in controls can enlarge it.
            webView.setInitialScale(1);
        }
    }///---------------------------

    //================================================
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has already loaded the current image; a saved state replaces that
        // with the saved WebView history.
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the state of the WebView
        if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
    }

    //================================================
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the state of the WebView
        webView.saveState(outState);
    }

    //================================================

    @Override
    public void onResume() {
        Ads.IronSource_onResume(this, Ads.Player_Page);

        super.onResume();
    }

    //================================================

    @Override
    public void onPause() {

        Ads.IronSource_onPause(this, Ads.Player_Page);

        super.onPause();
    }

    //================================================
    @Override
    public void onDestroy() {
        Ads.Destroy_banner(Ads.Player_Page);
        super.onDestroy();
    }

    //================================================
    private void notifyAuthNotSuccessfulAndFinish() {

        {
            finish();
        }
    }

    //============================================================
    private void go_next(int delta) {
        // Example: with three files and index 0, delta -1 gives -1, which is rejected, so the
        // index and image stay unchanged; set_controls runs either way.
        int list_index = MeFilesApp.selected_list_index + delta;
        int cn_file_list = MeFilesApp.get_cn_file_list();

        if (list_index >= 0 && list_index < cn_file_list) {
            MeFilesApp.selected_list_index = list_index;
            play_image();
        }
        set_controls();
    }

    //============================================================
    private void set_controls() {
        // Next shows when index + 1 < count and previous when index - 1 >= 0, so a single file
        // hides both.
        int cn_list = MeFilesApp.get_cn_file_list();
        int list_index;
        boolean can_go;
        list_index = MeFilesApp.selected_list_index + 1;
        can_go = true;
        if (list_index >= cn_list) can_go = false;
        can_visible_NEXT = can_go;
        MUR.set_visi(im_next, can_go);

        list_index = MeFilesApp.selected_list_index - 1;
        can_go = true;
        if (list_index < 0) can_go = false;
        can_visible_PREV = can_go;
        MUR.set_visi(im_prev, can_go);
    }

    //============================================================
    public void show_delete_file() {
        Runnable run_delete = new Runnable() {
            public void run() {
                after_deleted_file();
            }
        };
        // With no MeFilesApp.me, nothing happens and no callback runs.
        if (MeFilesApp.me != null)
            MeFilesApp.me.show_delete_files(this, mHandler, MeFilesApp.selected_list_index, run_delete);
    }
    //================================================

    private void after_deleted_file() {
        Runnable run_dispatch = new Runnable() {
            public void run() {
                do_after_deleted_file();
            }
        };

        // mHandler was created with the activity on the main thread, so the follow-up runs there
        // whichever thread called run_delete.
        mHandler.post(run_dispatch);
    }

    //================================================
    private void do_after_deleted_file() {
        // Runs with the shorter list and the old index, which now holds the following file, or
        // lies past the end when the last one was deleted: then the previous one is shown. With
        // no file left the screen finishes.
        if (MeFilesApp.selected_list_index >= MeFilesApp.get_cn_file_list())
            MeFilesApp.selected_list_index--;
        // Example: deleting the only file leaves count 0 and index 0, which the line above lowers
        // to -1, so the screen closes.
        if (MeFilesApp.selected_list_index < 0) {
            finish();
            return;
        }
        set_controls();
        play_image();
    }

    //============================================================
    private String get_date_of_file() {
        // Returns MeFilesApp's title entry for the selected index, which play_image shows as a
        // toast.
        return MeFilesApp.get_title_of_file_in_list(MeFilesApp.selected_list_index);
    }

    //============================================================
    private void SHOW(String s) {
        try {
            if (im_menu != null) {
                // The toast is anchored to the menu icon's layout and placed bottom left; without
                // the icon, nothing is shown.
                toastClass.set_parentLayout(im_menu);
                toastClass.show_toast(s, AA.SHORT, Gravity.BOTTOM | Gravity.LEFT);
            }
        } catch (Exception ex) {
        }
    }

    //============================================================
    private void load_layout(boolean is_init) {

        // Order matters: controls are looked up only after the layout and overlay exist, and the
        // arrows and image need those controls. Any exception skips the remaining steps quietly,
        // while the banner still shows.
        try {
            setContentView(R.layout.activ_webview);
            MeFilesApp.add_overlay(this, R.layout.overlay_image);
            find_controls();
            set_controls();
            play_image();
        } catch (Exception ex) {
        }
        Ads.show_banner(this, mHandler, Ads.Player_Page, 0);
    }

    //============================================================
    private void play_image() {
        // One fixed cache name, so each portrait display overwrites the previous rotated copy.
        String temp_name = getLocalizedString(R.string.app_name) + AA.JPEG_EXT;
        String s = get_date_of_file();
        SHOW(s);
        url = ExternalstorageClas.get_real_path(ApPlay.get_full_path(), false);
        final Uri uri = Uri.parse(url);

        // in portrait the image is shown from a rotated copy
        boolean is_portrait = MUR.Check_portrait(this);
        if (is_portrait) {
            // decode_uri turns -1 into 90 degrees.
            final int rotate = -1;
            String nstr = decode_uri(uri, temp_name, rotate);
            if (nstr != null)
                url = nstr;
        }
        // Without a rotated copy the plain path is loaded, so a failed rotation shows the image
        // unturned.
        webView.loadUrl(url);
    }

    //============================================================
    // rotates the image (-1 means 90 degrees) into a cache file and returns its uri, or null
    private String decode_uri(Uri uri, String temp_name, int degree) {
        String ret = null;
        if (degree == -1) degree = 90;
        try {
            // Only read access to the source is needed; without it this throws and null is
            // returned.
            ParcelFileDescriptor parcelFileDescriptor = getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                if (fd != null) {

                    // The descriptor is closed right after decoding, since the Bitmap no longer
                    // needs it.
                    Bitmap res = BitmapFactory.decodeFileDescriptor(fd);
                    parcelFileDescriptor.close();
                    if (res != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);
                        // A new Bitmap is built through the matrix with filtering on; a quarter
                        // turn swaps width and height, so 4000 by 3000 becomes 3000 by 4000.
                        res = Bitmap.createBitmap(res, 0, 0, res.getWidth(), res.getHeight(), matrix,
                                true);
                        File fi = new File(getCacheDir(), temp_name);

                        try {
                            // Failures here are ignored, since the FileOutputStream below creates
                            // or truncates the file anyway.
                            if (fi.exists()) fi.delete();
                            fi.createNewFile();
                        } catch (Exception ignored) {
                        }
                        OutputStream outStream = new BufferedOutputStream(new FileOutputStream(fi));
                        // Any failure from here on, such as a full cache, drops to the outer
                        // catch, and null is returned.
                        int quality = 93;
                        res.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
                        outStream.close();

                        // A file uri, which webView.loadUrl can open because file access is on.
                        ret = Uri.fromFile(fi).toString();
                    }
                }//if fd
            }//parcelFileDescriptor
        } catch (Exception ignored) {
        }
        return ret;
    }

    private String getLocalizedString(int resId) {
        return getString(resId);
    }
}//class
