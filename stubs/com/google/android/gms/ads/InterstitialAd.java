package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for Google Mobile Ads' interstitial (an ad service is not rebuilt here). A request
 * loads an ad unless the ad unit id is empty or missing (an invalid request) or no network is
 * connected; show() opens the loaded ad and the user closes it at once.
 */
public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * This answers at once on the calling thread, while the real SDK loads asynchronously.
	 */
	public void loadAd(AdRequest adRequest) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		loaded = false;
		if (adUnitId == null || adUnitId.length() == 0) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		} else if (network == null || !network.isConnected()) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		} else {
			loaded = true;
			adListener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			adListener.onAdOpened();
			adListener.onAdClosed();
		}
	}
}
