package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad size (an ad service is not rebuilt here): the standard
 * banner.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
