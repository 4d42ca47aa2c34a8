/*
 * Manages full-screen ads from three networks: an AdMob interstitial, Chartboost interstitials and
 * rewarded videos, and Vungle rewarded videos. Loading and showing are posted to the UI thread of
 * UnityPlayer.currentActivity. The show methods prefer one network and fall back to another. For
 * interstitials, AdMob comes first and the Chartboost 'Default' interstitial is the fallback. For
 * rewarded videos, Vungle comes first and the Chartboost 'Game Screen' video is the fallback. Most
 * ad callbacks only tell Unity to hide its loading dialog, and completed rewarded videos are
 * reported through UtilsForUnity.
 */
package com.lorsavan.unityplugin;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class ScreenADUtils {
	private static final String TAG = "ScreenADUtils";	
	/**
	 * getInstance creates this on its first call, without any locking.
	 */
	private static ScreenADUtils instance = null;
	
	/**
	 * The one AdMob interstitial. It is created on the first LoadGoogleScreenAD run and reused
	 * after that, and it stays null until then.
	 */
	private InterstitialAd googleScreenAD = null;
	/**
	 * Kept so that ShowScreenAD can start a load with the last id it was given when the
	 * interstitial was never created.
	 */
	private String googleScreenADID = null;
	
	public static ScreenADUtils getInstance() {
		if(instance == null) {
			instance = new ScreenADUtils();
		}
		
		return instance;
	}

	public void LoadGoogleScreenAD(String adid) {
		// A later call with another id updates this field, but an interstitial that already exists
		// keeps the unit id it was created with.
		googleScreenADID = adid;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(googleScreenAD == null) {
					googleScreenAD = new InterstitialAd(UnityPlayer.currentActivity);
					googleScreenAD.setAdUnitId(googleScreenADID);
					googleScreenAD.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							// The next ad is requested as soon as one closes, so a later
							// ShowScreenAD can find it already loaded.
							requestAdmobScreenAd();
							UtilsForUnity.HideLoaddingDialog();
						}
						
						@Override
						public void onAdFailedToLoad(int errorCode) {
							Log.d(TAG, "onAdFailedToLoad");
							// An AdMob load failure caches a Chartboost 'Default' interstitial, so
							// ShowScreenAD has something to fall back on.
							Chartboost.cacheInterstitial("Default");
							
							UtilsForUnity.HideLoaddingDialog();
						}
						
						@Override
						public void onAdOpened() {
							UtilsForUnity.HideLoaddingDialog();
						}
						
						@Override
						public void onAdLoaded() {
							UtilsForUnity.HideLoaddingDialog();
						}
					});
				}
				
				// This runs on every call, even when the interstitial already existed, so each
				// call starts a fresh ad request.
				requestAdmobScreenAd();
			}
		});
	}
	
	private void requestAdmobScreenAd() {
		// Does nothing until LoadGoogleScreenAD's runnable has created the interstitial.
		if(googleScreenAD != null) {
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build(); 
			googleScreenAD.loadAd(adRequest);
		}
	}
	
	///////////////////////////////////////////Chartboost////////////////////////////////////////////////
	public void LoadCBScreenAD(final String adid, final String appsign) {		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The order here is: start Chartboost, install the delegate, call onCreate with
				// the current activity, then cache the 'Default' interstitial. Caching comes last,
				// so the delegate is already in place when the load outcome is reported.
				Chartboost.startWithAppId(UnityPlayer.currentActivity, adid, appsign);
				
		        Chartboost.setDelegate(new ChartboostDelegate() {
		        	@Override
		        	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
		        		Log.d(TAG, "didFailToLoadInterstitial");
		        		UtilsForUnity.HideLoaddingDialog();
		        	}
		        	
		        	@Override
		        	public void didDismissInterstitial(String location) {
		        		UtilsForUnity.HideLoaddingDialog();
		        	}
		        	
		        	@Override
		        	public void didCloseInterstitial(String location) {
		        		UtilsForUnity.HideLoaddingDialog();
		        	}
		        	
		        	@Override
		        	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
		        		Log.d(TAG, "didFailToLoadRewardedVideo");
		        		UtilsForUnity.HideLoaddingDialog();
		        	}
		        	
		        	@Override
		        	public void didDismissRewardedVideo(String location) {
		        		UtilsForUnity.HideLoaddingDialog();
		        		// Of all the callbacks, only dismissing a rewarded video also tells Unity
		        		// that the waiting task is over. The reward itself is reported in
		        		// didCompleteRewardedVideo.
		        		UtilsForUnity.OnWaittingTaskFinished();
		        	}
		        	
		        	@Override
		        	public void didCloseRewardedVideo(String location) {
		        		UtilsForUnity.HideLoaddingDialog();
		        	}
		        	
		        	@Override
		        	public void didCompleteRewardedVideo(String location, int reward) {
		        		UtilsForUnity.RewardVideoComplete();
		        	}
		        	
		        	@Override
		        	public void didDisplayRewardedVideo(String location) {
		        		UtilsForUnity.HideLoaddingDialog();
		        	}
		        });
		        
		        Chartboost.onCreate(UnityPlayer.currentActivity);                
		        Chartboost.cacheInterstitial("Default");
			}
		});
	}
	
	////////////////////////////////////////////Vungle////////////////////////////////////////////////
	public void LoadVGScreenAD(final String adId) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VunglePub vunglePub = VunglePub.getInstance();
				vunglePub.init(UnityPlayer.currentActivity, adId);
				vunglePub.setEventListeners(new EventListener() {	
					@Override
					public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
					}
											
					@Override
					public void onAdEnd(boolean wasCallToActionClicked, boolean wasSuccessfulView) {
						UtilsForUnity.RewardVideoComplete();
					}
					
					@Override
					public void onAdStart() {
						UtilsForUnity.HideLoaddingDialog();
					}
					
					@Override
					public void onAdUnavailable(String reason) {
						Log.d(TAG, "onAdUnavailable");		
					}
					
					@Override
					public void onAdPlayableChanged(boolean isAdPlayable) {
						Log.d(TAG, "onAdPlayableChanged" + isAdPlayable);
						
						// Fall back to a Chartboost rewarded video when Vungle has nothing to play
						if(!isAdPlayable && !Chartboost.hasRewardedVideo("Game Screen")) {
							Chartboost.cacheRewardedVideo("Game Screen");
						}
					}
				});
			}			
		});
	}
	
	///////////////////////////////////////Ad manager Utils///////////////////////////////////////
	public void ShowScreenAD() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// AdMob is tried first. If its ad is not loaded yet, a new load starts and the
				// Chartboost 'Default' interstitial is shown if one is cached. If neither is
				// ready, only the loading dialog is hidden.
				if (googleScreenAD != null) {
					if (googleScreenAD.isLoaded()) {
						googleScreenAD.show();
						UtilsForUnity.HideLoaddingDialog();
					}else {
						requestAdmobScreenAd();						
						
						if(Chartboost.hasInterstitial("Default")) {
							Chartboost.showInterstitial("Default");
						} else {
							UtilsForUnity.HideLoaddingDialog();
						}
					}
				} else {	
					// The interstitial was never created, so loading starts with the stored id and
					// this call falls back to Chartboost.
					LoadGoogleScreenAD(googleScreenADID);
							
					if(Chartboost.hasInterstitial("Default")) {
						Chartboost.showInterstitial("Default");
					} else {
						UtilsForUnity.HideLoaddingDialog();
					}
				}
			}
		});
	}
	
	public void ShowRewardAD() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Vungle is preferred and the Chartboost 'Game Screen' rewarded video is the
				// fallback. With neither ready, only the loading dialog is hidden.
				if(VunglePub.getInstance().isAdPlayable()) {
					VunglePub.getInstance().playAd();
				} else {
					if(Chartboost.hasRewardedVideo("Game Screen")) {
						Chartboost.showRewardedVideo("Game Screen");
					} else {
						UtilsForUnity.HideLoaddingDialog();
					}
				}
			}
		});
	}
	
	/**
	 * Runs on the caller's thread rather than the UI thread. Returns true when either network has
	 * a rewarded video ready.
	 */
	public boolean HasRewardAD() {
		return VunglePub.getInstance().isAdPlayable() || Chartboost.hasRewardedVideo("Game Screen");
	}
}
