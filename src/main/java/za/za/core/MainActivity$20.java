package za.za.core;

import android.view.View;

/**
 * Click listener bound to a MainActivity. Clicks are ignored and do nothing.
 */
class MainActivity$20 implements View.OnClickListener {

    MainActivity$20 (MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    final MainActivity mainActivity;

    @Override public void onClick(View view)
    {
    }
}
