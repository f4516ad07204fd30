/*
 * Pairs one banner unit ID with the AdView currently created for it, or null.
 */
package za.za.ads;

import com.google.android.gms.ads.AdView;

public class BannerClass {
	String BannerId;
	AdView bannerAd;
	
	public BannerClass(String BannerId) {
		this.BannerId= BannerId;
		bannerAd= null;
	}
	
	public void set_bannerAd(AdView mBannerView) {
		this.bannerAd= mBannerView;
	}
}
