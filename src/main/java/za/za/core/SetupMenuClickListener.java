/*
 * Click listener that opens the setup menu through MainActivity.on_setup_menu, passing the tapped
 * view with the owning fragment's context and handler.
 */
package za.za.core;

import android.view.View;

class SetupMenuClickListener implements View.OnClickListener {
    final PlaceholderFragmentClass ownerObj;
    SetupMenuClickListener(PlaceholderFragmentClass obj) {
        ownerObj = obj;
    }
    public void onClick(View v) {
        MainActivity.on_setup_menu(v, ownerObj.mcontext, ownerObj.mHandler);
    }
}
