// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt):
// behaves as a phone with no ad network reachable: every load fails, nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(null);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {}
}
