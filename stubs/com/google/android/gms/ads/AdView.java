// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt):
// behaves as a phone with no ad network reachable: every load fails, nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that never gets an ad: it takes no room and draws nothing. */
public class AdView extends View {
    public AdView(Context context) { super(context); setVisibility(GONE); }
    public void setAdUnitId(String id) {}
    public void setAdSize(AdSize size) {}
    public void loadAd(AdRequest request) {}
    public void destroy() {}
    public void pause() {}
    public void resume() {}
}
