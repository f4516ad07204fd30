/*
 * Shows a one-off message to the user as a styled Snackbar, and falls back to a short toast when
 * no parent view is available or the Snackbar cannot be built. The parent view comes from
 * set_parentLayout. If none was set, it is taken lazily from the dialog layout of the camera
 * texture at the current position. A failed Snackbar clears the parent, so the toast branch runs
 * in the same call. The static setBackgroundDrawable picks one of two drawable ids and applies it
 * to the Snackbar view.
 */
package za.za.add;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import za.za.core.AA;
import za.za.core.InterClas;
import za.za.core.MUR;
import za.za.core.PlaceholderFragmentClass;

public class Main2 {
    View parentLayout;
    Activity activity;
    /**
     * Holds the last message handled, so that a message equal to it (ignoring case) is dropped as
     * a repeat. Only back-to-back duplicates are suppressed, and the value is updated even if
     * nothing ends up being shown.
     */
    String lastMessage = null;
    public Main2(Activity activity) {
        this.activity = activity;
        parentLayout = null;
    }

    public void set_parentLayout(View pl) {
        parentLayout = pl;
    }

    public void show_toast(String message, String type, int position) {
        if( MUR.S_empty(message) ) return;
        if( message.equalsIgnoreCase(lastMessage) ) return;

        lastMessage = message;

        try {
            int ps = InterClas.cur_position;
            PlaceholderFragmentClass.My_camera_texture camT = PlaceholderFragmentClass.my_cam_texture.get(ps);
            // Once looked up, the camera's dialog layout stays cached here, so later calls keep
            // using it until it is cleared or replaced.
            if( parentLayout == null )  parentLayout = camT.Layout_dialog;
            if( parentLayout != null ) {
                // Any type other than exactly AA.SHORT gives the long duration.
                int len = AA.SHORT.equals(type) ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG;
                try {
                    Snackbar snackbar = Snackbar.make(parentLayout, message, len);
                    View snackbarView = snackbar.getView();
                    // changing text size from here.
                    TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
                    if (textView != null) {
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        Typeface typeface = Typeface.DEFAULT_BOLD;
                        textView.setTypeface(typeface);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        textView.setTextColor(Color.BLACK);
                    }
                    // changing the snackbar position from here.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                    // A position of -1 means the top-left corner. Any other value is used directly
                    // as the gravity.
                    if( position == -1 )  position = Gravity.LEFT | Gravity.TOP;
                    params.gravity = position;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    snackbarView.setLayoutParams(params);
                    setBackgroundDrawable(activity, snackbarView, true,
                            net.peltanex.usby8.R.drawable.side_yellow_barn, net.peltanex.usby8.R.drawable.side_yellow_barn);
                    snackbar.show();
                } catch (Exception bug ) {
                    // fall back to a plain toast below
                    parentLayout = null;
                }
            }
            if( parentLayout == null ) {
                MUR.Show_toast(activity.getApplicationContext(), message,
                        Toast.LENGTH_SHORT, AA.SHORT);
            }
        } catch (Exception bug) {

        }
    }

    /**
     * When v is true, res_id1 is applied; otherwise res_id2 is applied. For example, v=false with
     * res_id2=0 applies nothing. A zero id or a null view is skipped, and a failing resource
     * lookup is swallowed.
     */
    public static void setBackgroundDrawable(Context Ctx, View cur_vg, boolean v,int res_id1, int res_id2) {
            int id = res_id2;
            if (v)   id = res_id1;
            if((id != 0)&&(cur_vg != null))
                try {
                    cur_vg.setBackgroundDrawable(Ctx.getResources().getDrawable(id));
                } catch (Exception e) {
                }
        }
}
