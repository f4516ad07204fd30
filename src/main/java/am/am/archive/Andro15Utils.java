/*
 * Decides from two MUR checks whether to show the system UI and the back button, and whether to
 * run MUR.zero_height_ViewGroup on R.id.Lay_empty.
 */
package am.am.archive;

import android.app.Activity;
import android.widget.Button;

import net.peltanex.usby8.R;

import za.za.core.AShowHideSystemUI;
import za.za.core.MUR;

public class Andro15Utils {

    public static void set_RelativeLayout_height_IfNeed(Activity act) {
        MUR.zero_height_ViewGroup(act, act.findViewById(R.id.Lay_empty), 0);
    }

    public static void check_Fullscreen35(Activity act, AShowHideSystemUI showHideSystemUI,
                                          Button but_back) {
        boolean is_Fullscreen = MUR.Check_portrait(act);
        boolean is_layout_fitsSys = MUR.is_SDK35_w_Android15(act);
        boolean ishow_BACK_Image_but = true;
        boolean need_height;
        // Across all cases, the height step runs unless both checks hold, and a non-null back
        // button is shown exactly when the SDK check holds, which is also when showSystemUI(true)
        // is called.
        if (is_layout_fitsSys && is_Fullscreen && but_back == null) {
            is_layout_fitsSys = false;
            need_height = false;
        } else {
            need_height = true;
        }

//if sdk 35  ishowWindowButton =true

        if (is_layout_fitsSys) {
            need_height = !is_Fullscreen;
            if (showHideSystemUI != null)
                showHideSystemUI.showSystemUI(is_layout_fitsSys);
        } else {
            ishow_BACK_Image_but = false;
        }

        if (need_height)
            set_RelativeLayout_height_IfNeed(act);

        MUR.set_visi(but_back, ishow_BACK_Image_but);
    }

}
