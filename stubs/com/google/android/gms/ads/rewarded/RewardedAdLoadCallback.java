// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt):
// behaves as a phone with no ad network reachable: every load fails, nothing is ever shown.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
