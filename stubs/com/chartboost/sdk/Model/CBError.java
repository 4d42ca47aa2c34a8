package com.chartboost.sdk.Model;

/**
 * Stand-in for Chartboost's error type (an ad service is not rebuilt here).
 */
public class CBError {
	public enum CBImpressionError {
		NO_AD_FOUND
	}
}
