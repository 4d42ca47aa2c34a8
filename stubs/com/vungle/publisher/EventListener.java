package com.vungle.publisher;

/**
 * Stand-in for Vungle's event listener (an ad service is not rebuilt here).
 */
public interface EventListener {
	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onAdEnd(boolean wasCallToActionClicked, boolean wasSuccessfulView);

	void onAdStart();

	void onAdUnavailable(String reason);

	void onAdPlayableChanged(boolean isAdPlayable);
}
