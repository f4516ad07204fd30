/*
 * Click listener tied to a MainActivity whose onClick does nothing, so clicks routed to it are
 * swallowed.
 */
package za.za.core;

import android.view.View;

class IgnoredClickListener implements View.OnClickListener {

    IgnoredClickListener (MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    final MainActivity mainActivity;

    @Override public void onClick(View view)
    {
    }
}
