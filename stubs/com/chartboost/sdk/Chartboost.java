package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost ad SDK (an ad service is not rebuilt here). Once started it caches
 * interstitials and rewarded videos per location while a network is connected; a cached ad
 * shows over the started host activity until back closes it, and the delegate hears of it as
 * it would from the SDK.
 */
public class Chartboost {
	private static final int REWARD = 1;

	private static boolean started = false;
	private static Activity host = null;
	private static ChartboostDelegate delegate = new ChartboostDelegate() {
	};
	private static final Set<String> interstitials = new HashSet<String>();
	private static final Set<String> rewardedVideos = new HashSet<String>();
	private static String showingLocation = null;
	private static boolean showingRewardedVideo = false;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		started = true;
		host = activity;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
		host = activity;
	}

	public static void onStart(Activity activity) {
		host = activity;
	}

	public static void onResume(Activity activity) {
		host = activity;
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
		leave(activity);
	}

	public static void onDestroy(Activity activity) {
		leave(activity);
	}

	private static void leave(Activity activity) {
		if (host == activity) {
			host = null;
		}
	}

	public static boolean onBackPressed() {
		if (showingLocation == null) {
			return false;
		}
		String location = showingLocation;
		showingLocation = null;
		if (showingRewardedVideo) {
			delegate.didCloseRewardedVideo(location);
			delegate.didDismissRewardedVideo(location);
		} else {
			delegate.didCloseInterstitial(location);
			delegate.didDismissInterstitial(location);
		}
		return true;
	}

	private static boolean canCache() {
		if (!started || host == null) {
			return false;
		}
		NetworkInfo network = ((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static void cacheInterstitial(String location) {
		if (canCache()) {
			interstitials.add(location);
		}
	}

	public static boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	/**
	 * An uncached location shows nothing here and reports no load failure, whereas Chartboost's
	 * SDK fetches an ad to show or tells the delegate it failed to load.
	 */
	public static void showInterstitial(String location) {
		if (host != null && interstitials.remove(location)) {
			showingLocation = location;
			showingRewardedVideo = false;
		}
	}

	public static void cacheRewardedVideo(String location) {
		if (canCache()) {
			rewardedVideos.add(location);
		}
	}

	public static boolean hasRewardedVideo(String location) {
		return rewardedVideos.contains(location);
	}

	public static void showRewardedVideo(String location) {
		if (host != null && rewardedVideos.remove(location)) {
			showingLocation = location;
			showingRewardedVideo = true;
			// Completion comes at once with a fixed reward of 1, whereas the SDK reports it after
			// the video plays, with the configured reward.
			delegate.didDisplayRewardedVideo(location);
			delegate.didCompleteRewardedVideo(location, REWARD);
		}
	}
}
