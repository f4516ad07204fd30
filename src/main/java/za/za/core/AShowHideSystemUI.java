/*
 * Switches an activity's window between immersive full screen and normal system bars. On Android R
 * and later it uses the window's WindowInsetsController. On older versions, or when no controller
 * is returned, it sets or clears the legacy decor-view visibility flags instead. Exceptions are
 * caught and recorded only by setting the static ERR to -1.
 */
package za.za.core;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

//  Helper to show or hide the system UI.

public class AShowHideSystemUI
{
    static int ERR=0;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * object, so construction needs a thread with a Looper.
     */
    final Handler mHandler = new Handler();
    Activity activity;
    Window window;
    public AShowHideSystemUI(Activity _a)
   {
           this.activity=_a;
           window = activity.getWindow();
   }//AShowHideSystemUI

    /**
     * The flag is inverted relative to the method name: true hides the system UI and false shows
     * it.
     */
    public void showSystemUI(boolean flag)
    {
        if (flag) { HIDE_Ui();   }
        else SHOW_Ui();
    }

    private boolean check_use_sdk_R()
    {
        boolean Is_VERS_Ok=  Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R;
        return(Is_VERS_Ok);
    }
    private void SHOW_Ui()
    {
        boolean use_R_version = check_use_sdk_R();
        try {
            // without an insets controller fall back to the decor view flags
            use_flags: {
                // Hides every system bar, then shows the caption and navigation bars again, so
                // only the status bars stay hidden.
                if (use_R_version && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController insetsController = (window!=null)? window.getInsetsController(): null;
                    // Breaking the labeled block skips the early return, so even on R the legacy
                    // flags are used when there is no controller.
                    if (insetsController == null) break use_flags;
                    insetsController.hide(WindowInsets.Type.systemBars());
                    insetsController.show(WindowInsets.Type.captionBar());
                    insetsController.show(WindowInsets.Type.navigationBars());
                }
                // On R and later, once the controller has been used, the method returns without
                // touching the deprecated decor flags.
                if (use_R_version) return;
            }
            View v=window.getDecorView();
            // ANDing with the complement clears only these five flags and keeps any other
            // visibility bits already set.
            if (v != null) v.setSystemUiVisibility(v.getSystemUiVisibility() & ~(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        } catch (Exception e) { ERR = -1; }
    }
    private void HIDE_Ui()
    {
        ERR =0x21;
        try {
            boolean use_R_version = check_use_sdk_R();

            // without an insets controller fall back to the decor view flags
            use_flags: {
                if (use_R_version && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    WindowInsetsController insetsController = (window!=null)? window.getInsetsController(): null;
                    if (insetsController == null) break use_flags;
                    insetsController.hide(WindowInsets.Type.navigationBars());
                    insetsController.hide(WindowInsets.Type.captionBar());
                    insetsController.hide(WindowInsets.Type.systemBars());
                }
                if (use_R_version) return;
            }
            View v=window.getDecorView();
            // ORing sets the same five flags. IMMERSIVE_STICKY makes bars revealed by a swipe hide
            // again on their own.
            if (v != null) v.setSystemUiVisibility(v.getSystemUiVisibility() |  (
                    View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        } catch (Exception e) { ERR = -1; }
     }
    private void SHOW(final String substr)
    {
        Runnable hideRunnabl = new Runnable() {
            @Override public void run()
            {

            } };

        mHandler.postDelayed(hideRunnabl, 10 );
     }
}
