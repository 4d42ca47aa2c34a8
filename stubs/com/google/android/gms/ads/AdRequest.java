package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (an ad service is not rebuilt here); test devices
 * only matter to the real service.
 */
public class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
