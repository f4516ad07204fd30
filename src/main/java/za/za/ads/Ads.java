/*
 * Runs one app-wide Mobile Ads controller for page banners, interstitials and rewarded ads. The
 * constructor publishes itself in the static me, sets the request configuration and one
 * BannerClass slot per page, then creates a UserMessagingPlatformClass with itself.
 * initialize_SDK_after_Consent, when called, starts the SDK and then loads one interstitial and
 * one rewarded ad on the UI thread. The static entry points forward to me and do nothing while it
 * is null. The show methods store the caller's runnables in shared static fields, and
 * run_play_file_runn_after_INTERSTITIAL posts the right one once, clears them and reloads ads.
 */
package za.za.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.List;

import net.peltanex.usby8.R;

import za.za.core.AA;
import za.za.core.MUR;
import za.za.core.MainActivity;


public class Ads  {

	/**
	 * When false, show_banner, show_INTERSTITIAL and do_check_show_INTERSTITIAL return at once;
	 * show_RewardedVideo does not check it.
	 */
	public static boolean APP_w_Ads= true;
	public static boolean APP_w_PREMIUM;
	
	/**
	 * When 1, loaders use the demo unit IDs and do_check_show_INTERSTITIAL always returns true;
	 * init_vars and do_initialize_SDK_after_Consent reset it to 0.
	 */
	public static int USE_TEST= 0;		//0 - обычный, 1- демо
	
	public static int First_show_banner_Delay_ms= 5000;
	
	static int START_SHOW_MREC_sec= 1;
	
	static final int START_SHOW_INTERSTITIAL_sec=  40;
	static int MIN_PAUSE_SHOW_INTERSTITIAL_sec=  900;	//минимальный интервал показа interstitial

	/**
	 * Set once by do_initialize_SDK_after_Consent; the banner and interstitial loaders poll it and
	 * retry until it is true.
	 */
	static boolean was_InitSuccess_SDK;
	private static int Interval_Repeat_onInitFailed_SDK_ms= 3000;

	/**
	 * Also the delay loadBanner uses when it is given a negative delay.
	 */
	private static int Delay_waite_until_InitSuccess_SDK_msec= 500;	//каждые пол-сек проверяю
	
	/**
	 * Epoch milliseconds of the last interstitial show; 0 means none yet, which skips the pause
	 * check.
	 */
	static long show_INTERSTITIAL_tick;					// когда показали interstitial
	
	/**
	 * Last constructed instance; every static wrapper goes through it.
	 */
	public static Ads me= null;
	
	/**
	 * Negative reason codes passed to run_play_file_runn_after_INTERSTITIAL; Ads_ERROR_NO (0)
	 * means the ad was shown.
	 */
	public static final int RewardedVideoFailedToLoad= -1; //ошибка загрузки
	public static final int RewardedVideoShowFailed= -2;
	public static final int RewardedVideoClosed= -3;

	
	String adBannerId_demo			= "ca-app-pub-3940256099942544/9214589741";
	String adBannerId_main			= "YOUR_BANNER_MAIN_AD_UNIT_ID";
	String adBannerId_archive		= "YOUR_BANNER_ARCHIVE_AD_UNIT_ID";
	String adBannerId_player		= "YOUR_BANNER_PLAYER_AD_UNIT_ID";
	
	String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	String INTERSTITIAL_AD_UNIT_ID_demo = "ca-app-pub-3940256099942544/1033173712";

	
	String RewardedVideo_AD_UNIT_ID= "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
	String RewardedVideo_AD_UNIT_ID_demo = "ca-app-pub-3940256099942544/5224354917";

	/**
	 * The page constants double as indexes into Banner_arr, so they must stay within 0 to
	 * NUM_BANNERS-1.
	 */
	public final static int Main_Page= 0;
	public final static int Archive_Page= 1;
	public final static int Player_Page= 2;
	int NUM_BANNERS= 3;
	/**
	 * Last reason code handed to run_play_file_runn_after_INTERSTITIAL.
	 */
	public static int Ads_ERROR= 0;
	public static final int Ads_ERROR_NO= 0;

	BannerClass[] Banner_arr= new BannerClass[NUM_BANNERS]; 
	
	/**
	 * Bound to the looper of the thread that constructs Ads, so everything posted to it runs on
	 * that thread.
	 */
	final Handler mHandler= new Handler();
	
	
	/**
	 * The loaded rewarded ad, or null until a load succeeds and again after a failed load, a
	 * failed show or a dismiss.
	 */
	private RewardedAd rewardedAd;
	
	
	public static boolean isPrivacyOptionsRequired;

	InterstitialAd interstitialAd= null;

	
	Activity activity; 
	
	UserMessagingPlatformClass userMessagingPlatformClass;									
	public static String My_TestDeviceHashedId= "YOUR_TEST_DEVICE_HASHED_ID";
	/**
	 * Publishes itself as me first, so the static wrappers can reach this instance.
	 */
	public Ads(Activity activity) {
		me= this;
		this.activity= activity;
		init_vars();


		userMessagingPlatformClass= new UserMessagingPlatformClass(activity, this);		

	}
	
	private void init_vars() {
		USE_TEST= 0;	//0 - обычный, 1- демо
		
		was_InitSuccess_SDK= false;
		// Marks requests as neither child-directed nor under the age of consent, with no test
		// devices.
		int tagForChildDirectedTreatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
		int tagForUnderAgeOfConsent = RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE;
		List<String> testDeviceIds = null;
		RequestConfiguration configuration = new RequestConfiguration.Builder()
				.setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
				.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
				.setTestDeviceIds(testDeviceIds)
				.build();
		MobileAds.setRequestConfiguration(configuration);

		// Each slot index equals its page constant; an index matching no constant would get a null
		// unit ID.
		for(int i=0;i<Banner_arr.length;i++) {
			String BannerId= null;
			if (i== Main_Page) {
				BannerId= adBannerId_main;
			} else if (i== Archive_Page) {
				BannerId= adBannerId_archive;
			} else if (i== Player_Page) {
				BannerId= adBannerId_player;
			} else {
				BannerId= null;
			}
			Banner_arr[i]= new BannerClass(BannerId);
		}

	}
	
	
	/**
	 * Posts the work to mHandler with no delay, so it runs on mHandler's thread whichever thread
	 * calls this.
	 */
	public void initialize_SDK_after_Consent(final  String mess) {
		
		Runnable runnable= new Runnable() {
			public void run() {
				do_initialize_SDK_after_Consent( mess);
			}};
			mHandler.postDelayed(runnable, 0) ;
	}
	
	
	public void do_initialize_SDK_after_Consent(String mess) {
		// The flag makes this one-shot. It is set at once, before the background initialize
		// returns, so waiting banner and interstitial loaders go ahead from that point.
		if (was_InitSuccess_SDK) return;
		was_InitSuccess_SDK= true;
		USE_TEST= 0;
		new Thread( () -> {
			// Initialize the Mobile Ads SDK on a background thread.
			MobileAds.initialize(activity,  initializationStatus -> {});

			// Once initialize returns, the first interstitial and rewarded loads start on the UI
			// thread.
			activity.runOnUiThread(() -> on_onInitSuccess_SDK());
		}).start();		
	}
	private void on_onInitSuccess_SDK() {
		createInterstitialAd(activity, mHandler);
		create_RewardedAd(activity, mHandler);
	}

	/**
	 * A negative delayMs means the 500 ms default; for example, show_banner with -1 loads after
	 * 500 ms, and with 0 on the next handler pass.
	 */
	private void loadBanner(final Activity activity, final Handler mHandler, final int what_ban_type, final int delayMs) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				do_loadBanner(activity,mHandler, what_ban_type);
			}}, (delayMs< 0)? Delay_waite_until_InitSuccess_SDK_msec: delayMs
			);
	
	}
	
	private void do_loadBanner(Activity activity, Handler mHandler, int what_ban_type) {
    	
		// Reschedules itself every 500 ms, with no limit, until the SDK flag is set.
		if (!was_InitSuccess_SDK) {
			loadBanner( activity, mHandler, what_ban_type, Delay_waite_until_InitSuccess_SDK_msec);
			return;
		}

		// Each page has its own container in the activity layout; a failed lookup leaves this
		// null.
		ViewGroup relate_appodealMrecView= null;
		try {
			if (what_ban_type== Archive_Page) {
				relate_appodealMrecView = activity.findViewById(R.id.relate_appodealMrecView);
			} else if (what_ban_type== Main_Page) {
					relate_appodealMrecView= activity.findViewById(R.id.relate_appodealBannerView);	
			} else if (what_ban_type== Player_Page) {
				relate_appodealMrecView= activity.findViewById(R.id.relate_appodealBannerPlayerView);
			}
		} catch (Exception e) {};
		
		// A missing container is retried every 500 ms, with no limit.
		if (relate_appodealMrecView== null) {
			loadBanner( activity, mHandler, what_ban_type, Delay_waite_until_InitSuccess_SDK_msec);
			return;
		}
		
        // The AdView is stored in the page slot before loading, so destroy_banner and the pause
        // and resume wrappers can reach it.
        AdView adView = new AdView(activity);
        Banner_arr[what_ban_type].set_bannerAd(adView);
        adView.setAdUnitId(Banner_arr[what_ban_type].BannerId);
        adView.setAdSize(AdSize.BANNER);
        
        
        	if (relate_appodealMrecView!= null) {
        	try {
		        // The archive banner in landscape keeps its own width; every other case stretches
		        // to the container width.
		        FrameLayout.LayoutParams params = 
		        		(what_ban_type== Archive_Page) && (!MUR.Check_portrait(activity) )?
		        			 new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) :             
		        			 new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		        // Clearing first leaves a single banner in the container, and bringToFront keeps
		        // it above sibling views.
		        relate_appodealMrecView.removeAllViews();
		        relate_appodealMrecView.addView(adView, 0, params);

		        relate_appodealMrecView.bringToFront();
		        relate_appodealMrecView.invalidate();
        	} catch (Exception e) {};
        }
    	AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
   }
	
	
	
	public static void show_banner(Activity activity, Handler mHandler, int what_ban_type, int delayMs) {
		if (!APP_w_Ads) return;
		if (me!= null) {
			me.loadBanner(activity, mHandler, what_ban_type, delayMs);
		}
	}
	
	private AdView get_banner(int what_ban_type){
		return Banner_arr[what_ban_type].bannerAd;
	}
	
	public static void Destroy_banner(int what_ban_type) {
		if (me!= null) {
			me.destroy_banner(what_ban_type);
		}
	}
	/**
	 * Destroys the page's AdView, if any, and empties the slot; what_ban_type must be a page
	 * constant or the array access throws.
	 */
	private void destroy_banner(int what_ban_type) {
		AdView mBannerView= get_banner(what_ban_type);
		if (mBannerView!= null) {
			mBannerView.destroy();
		}
		Banner_arr[what_ban_type].set_bannerAd(null);
	}
	
	
	/**
	 * Forwards the activity's resume to the page's banner; the pause wrapper below does the same
	 * for pause.
	 */
	public static void IronSource_onResume(Activity activity, int what_ban_type) {
		if (me!= null) {
			AdView mBannerView= me.get_banner(what_ban_type);
			if (mBannerView != null) {
				mBannerView.resume();
			}
		}
	}
	
	public static void IronSource_onPause(Activity activity, int what_ban_type) {
		if (me!= null) {
			AdView mBannerView= me.get_banner(what_ban_type);
			if (mBannerView != null) {
				mBannerView.pause();
			}
		}
	}
	
	
	/**
	 * Stores runnable to run after the ad, then after 105 ms shows the loaded interstitial. With
	 * none loaded, it goes straight to the completion path, so runnable still runs. Because
	 * set_runnable_INTERSTITIAL clears the rewarded-failure runnable, It_Reward() is false here
	 * and the message appears whenever an interstitial is loaded.
	 */
	public static void show_INTERSTITIAL(final Activity activity,final Handler mHandler, final Runnable runnable) {
		if (!APP_w_Ads) return;
		set_runnable_INTERSTITIAL(mHandler, runnable);
		
		Runnable runnable2= new Runnable() {public void run() {
			if (me!= null) {
				if (!It_Reward()) {
						if (me.interstitialAd!= null) {
							String tt= activity.getString(R.string.ads_now);
							Show(activity, tt);
						}	
				}
				me.showInterstitialAd(activity, mHandler);
			}
			}};

			mHandler.postDelayed(runnable2
					, 105
					);
	}
	
	public static boolean check_show_INTERSTITIAL(){
		if (me!= null) {
			return me.do_check_show_INTERSTITIAL();
		}
		return false;
	}
	
	
	private boolean do_check_show_INTERSTITIAL(){
		if (!APP_w_Ads) return false;
		boolean res= false;
		// Allowed only after camera_0_duration_sec passes the AA threshold and the SDK flag is
		// set.
		res= ((AA.camera_0_duration_sec> AA.The_ALARM_SHOW_BUTTON_ADV_SEC) && 
				was_InitSuccess_SDK);
		
		long tick_now= System.currentTimeMillis();
		if (res) {
			if (show_INTERSTITIAL_tick!= 0) {
				// Example with MIN_PAUSE 900 and a last show at T: at T+600000 ms, 600 is not
				// above 900, so the result is false. At T+900999 ms, integer division gives 900,
				// still false. At T+901000 ms it gives 901, so the result is true.
				res= (((tick_now- show_INTERSTITIAL_tick)/1000)> MIN_PAUSE_SHOW_INTERSTITIAL_sec);
			}
		}
		return USE_TEST== 1 || res;
	} 
	
	

	//запоминаем
	private static void set_runnable_INTERSTITIAL(Handler mHandler, Runnable runnable) {
		// Clearing the rewarded-failure runnable here means show_RewardedVideo must set its own
		// after this call.
		play_file_runn_after_INTERSTITIAL= runnable;
		handler_runn_after_INTERSTITIAL= mHandler;
		play_file_runn_after_RewardedVideo_bad= null;
		
	}
	
	/**
	 * A pending failure runnable marks the current request as a rewarded one.
	 */
	private static boolean It_Reward() {
		return (play_file_runn_after_RewardedVideo_bad!= null);
	}
	static Runnable play_file_runn_after_INTERSTITIAL= null;
	static Handler handler_runn_after_INTERSTITIAL= null;
	static Runnable play_file_runn_after_RewardedVideo_bad= null;

	 
	 /**
	  * Called on show (reason 0), on dismiss and on failure, so it can run more than once per ad.
	  * The first call posts the waiting runnable and clears all three fields, so later calls only
	  * record the reason and reload. A rewarded request that did not show runs the failure
	  * runnable; every other case, including any shown ad, runs the success runnable.
	  */
	 public void run_play_file_runn_after_INTERSTITIAL(Activity activity, Handler mHandler, int reason) {	//0, если показано
		 Ads_ERROR= reason;
		boolean was_shown= (reason== Ads_ERROR_NO);
		boolean is_reward= It_Reward();
		
		if (was_shown) show_INTERSTITIAL_tick = System.currentTimeMillis();
		// Reloads the rewarded ad only for a rewarded request and the interstitial every time;
		// nothing reloads when mHandler is null.
		Runnable runnable= new Runnable() {public void run() {
			if (is_reward) {
					create_RewardedAd(activity, mHandler) ;
			}
			createInterstitialAd(activity, mHandler) ;
		}};
		 if (mHandler!= null) {
			 mHandler.post(runnable);
		 }
	 	
		// Both the handler and the success runnable must be set; the failure runnable is posted
		// through the same handler.
		if ((handler_runn_after_INTERSTITIAL!= null) && (play_file_runn_after_INTERSTITIAL!= null)) {
			if (is_reward && (!was_shown)) {
				if (play_file_runn_after_RewardedVideo_bad!= null)
						handler_runn_after_INTERSTITIAL.post(play_file_runn_after_RewardedVideo_bad);
			} else {
				handler_runn_after_INTERSTITIAL.post(play_file_runn_after_INTERSTITIAL);
			}
		}
		
		handler_runn_after_INTERSTITIAL= null;
		play_file_runn_after_INTERSTITIAL= null;
		play_file_runn_after_RewardedVideo_bad= null;
	}



	/**
	 * The callback routes show, dismiss and show failure to the completion path. Dismiss and
	 * failure drop the ad, so check_show_REWARDED_VIDEO and the next show no longer see it.
	 */
	private void showInterstitialAd(final Activity activity, final Handler mHandler) {
		if (interstitialAd!= null) {
			interstitialAd.setFullScreenContentCallback(
	                new FullScreenContentCallback() {
	                    @Override
	                    public void onAdDismissedFullScreenContent() {
	                          // Called when fullscreen content is dismissed.
							interstitialAd= null;
							run_play_file_runn_after_INTERSTITIAL(activity, mHandler, RewardedVideoClosed);
	                    }
	                    @Override
	                    public void onAdFailedToShowFullScreenContent( final AdError adError) {
	                          // Called when fullscreen content failed to show.
							interstitialAd= null;
							run_play_file_runn_after_INTERSTITIAL(activity, mHandler, RewardedVideoShowFailed);
	                    }

	                    @Override
	                    public void onAdShowedFullScreenContent() {
	                          // Called when fullscreen content is shown.
	                    	run_play_file_runn_after_INTERSTITIAL(activity, mHandler, Ads_ERROR_NO);
	                    }

	                    @Override
	                    public void onAdClicked() {
	                    }

	                    @Override
	                    public void onAdImpression() {
	                    }
	                });
			interstitialAd.show(activity);
			// The tick is recorded here as well as when the show callback arrives.
			show_INTERSTITIAL_tick = System.currentTimeMillis();
		} else {
			// With no loaded ad, complete at once with RewardedVideoFailedToLoad so the caller's
			// callback still runs.
			run_play_file_runn_after_INTERSTITIAL(activity, mHandler, RewardedVideoFailedToLoad);

		}
	}
	
	
	/**
	 * Before the SDK flag is set it re-posts itself every 3000 ms, and a null mHandler drops the
	 * retry. After that, a successful load stores the ad and a failure clears it, with no retry
	 * here.
	 */
	public void createInterstitialAd(final Activity activity, final Handler mHandler) {
		Runnable runnable= new Runnable() {public void run() {
			createInterstitialAd(activity, mHandler) ;
		}};

		
		if (!was_InitSuccess_SDK) {
		
			if (mHandler!= null) {
				mHandler.postDelayed(runnable, Interval_Repeat_onInitFailed_SDK_ms);
			}
			return;
			
		}
		
		
		// USE_TEST 1 picks the demo unit ID.
		String real_adUnitId= ((USE_TEST== 1)? INTERSTITIAL_AD_UNIT_ID_demo	: INTERSTITIAL_AD_UNIT_ID  );
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(activity, real_adUnitId, adRequest, 
		    new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd interstitial) {
		            // The interstitialAd reference will be null until
		            // an ad is loaded.
		            interstitialAd = interstitial;

		        }
		        @Override
		        public void onAdFailedToLoad(LoadAdError loadAdError) {
		            interstitialAd= null;
		        }
		    });
	}
	
	/**
	 * Either ad counts, since show_RewardedVideo falls back to the interstitial when no rewarded
	 * ad is loaded.
	 */
	public static boolean check_show_REWARDED_VIDEO() {
		if (me!= null) {
			return ((me.rewardedAd != null) || (me.interstitialAd!= null) );
		} else {
			return false;
		}
	}
	
	/**
	 * runnable runs after a shown ad, and runnable2 when a rewarded attempt does not show. The
	 * order of the two assignments matters, because set_runnable_INTERSTITIAL clears runnable2's
	 * field.
	 */
	public static void show_RewardedVideo( Activity activity, Handler mHandler, final Runnable runnable, Runnable runnable2) {
		
		set_runnable_INTERSTITIAL( mHandler, runnable);
		play_file_runn_after_RewardedVideo_bad= runnable2;
		
		Runnable runnable3= new Runnable() {public void run() {
			if (me!= null) {
				if (me.rewardedAd != null) {
					me.show_rewardedAd(activity, mHandler);
				} else {
					me.showInterstitialAd(activity, mHandler);
				}
				
			}
		}};
		mHandler.postDelayed(runnable3, 
				0
				);
		
	}
	
	
	private void show_rewardedAd(final Activity activity, final Handler mHandler) {
		if (rewardedAd== null) {
			// Start a load for the next request, then complete at once with RewardedVideoFailedToLoad
			// so the failure callback runs.
			create_RewardedAd(activity, mHandler);
			run_play_file_runn_after_INTERSTITIAL(activity, mHandler, RewardedVideoFailedToLoad);
			return;
		}
		   // Only the ad shown here is dropped: the reload posted when it shows may have brought the
		   // next one before it is dismissed.
		   final RewardedAd shown_ad= rewardedAd;
	       rewardedAd.setFullScreenContentCallback(
	                new FullScreenContentCallback() {
	                    @Override
	                    public void onAdDismissedFullScreenContent() {
	                          // Called when fullscreen content is dismissed.
							if (rewardedAd== shown_ad) rewardedAd= null;
							run_play_file_runn_after_INTERSTITIAL(activity, mHandler, RewardedVideoClosed );
	                    }
	                    @Override
	                    public void onAdFailedToShowFullScreenContent(AdError adError) {
	                          // Called when fullscreen content failed to show.
							if (rewardedAd== shown_ad) rewardedAd= null;
							run_play_file_runn_after_INTERSTITIAL(activity, mHandler, RewardedVideoShowFailed);
	                    }

	                    @Override
	                    public void onAdShowedFullScreenContent() {
	                          // Called when fullscreen content is shown.
	                    	run_play_file_runn_after_INTERSTITIAL(activity, mHandler, Ads_ERROR_NO);
	                    }

	                    @Override
	                    public void onAdClicked() {
	                    }

	                    @Override
	                    public void onAdImpression() {
	                    }
	                });
			// The reward listener does nothing, so callers learn the outcome only through the
			// full-screen callback.
			rewardedAd.show( activity, new OnUserEarnedRewardListener() {
			      @Override
			      public void onUserEarnedReward( RewardItem rewardItem) {
			}
			});		
	}
	
	/**
	 * The load result replaces rewardedAd and a failure leaves it null. The next attempt comes
	 * only from the next create_RewardedAd call: after a rewarded request completes, or when a
	 * rewarded show finds no ad loaded.
	 */
	private void create_RewardedAd(final Activity activity, final Handler mHandler) {
		
		AdRequest adRequest = new AdRequest.Builder().build();
		String real_adUnitId= ((USE_TEST== 1)? RewardedVideo_AD_UNIT_ID_demo	: RewardedVideo_AD_UNIT_ID  );
		 RewardedAd.load( activity, real_adUnitId, adRequest, new RewardedAdLoadCallback() {
		        @Override
		        public void onAdFailedToLoad(LoadAdError loadAdError) {
		            rewardedAd = null;
		        }

		        @Override
		        public void onAdLoaded(RewardedAd ad) {
		            rewardedAd = ad;
		        }
		    });	
	}
	
	
	/**
	 * Shows the message centred through the main activity's show_mess; it does nothing when that
	 * activity is absent, and any exception is ignored.
	 */
	private static void Show(Context context, String mess) {
		try {
			if (MainActivity.me!= null) {
				MainActivity.me.show_mess(mess, Gravity.CENTER);
			}
		} catch (Exception e) {};

	}
	

}
