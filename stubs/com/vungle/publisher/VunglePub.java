package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Vungle's publisher SDK (an ad service is not rebuilt here). After init an ad
 * becomes playable on the main thread; playing it reports its start, a full view and its end,
 * and then no ad is playable.
 */
public class VunglePub {
	private static final int VIDEO_MILLIS = 15000;
	private static final VunglePub instance = new VunglePub();

	private EventListener[] listeners = new EventListener[0];
	private boolean adPlayable = false;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setAdPlayable(true);
			}
		});
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners = eventListeners;
	}

	public boolean isAdPlayable() {
		return adPlayable;
	}

	public void playAd() {
		if (!adPlayable) {
			return;
		}
		for (EventListener listener : listeners) {
			listener.onAdStart();
			listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
			listener.onAdEnd(false, true);
		}
		setAdPlayable(false);
	}

	private void setAdPlayable(boolean playable) {
		adPlayable = playable;
		for (EventListener listener : listeners) {
			listener.onAdPlayableChanged(playable);
		}
	}
}
