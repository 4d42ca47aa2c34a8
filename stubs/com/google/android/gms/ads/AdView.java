package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view (an ad service is not rebuilt here): it takes its
 * size, ad unit id and request and draws no ad.
 */
public class AdView extends FrameLayout {
	private AdSize adSize;
	private String adUnitId;
	private AdRequest adRequest;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		this.adRequest = adRequest;
	}
}
