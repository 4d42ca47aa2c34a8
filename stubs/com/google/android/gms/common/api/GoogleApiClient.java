package com.google.android.gms.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Stand-in for the Google Play services client that signs the player in to Play Games (a
 * sign-in service is not rebuilt here): connecting succeeds when a network is connected and
 * fails with a network error otherwise.
 */
public class GoogleApiClient {
	public static final int NETWORK_ERROR = 7;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(int errorCode);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected = false;

	public GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/**
	 * This answers synchronously, while the real client calls back after connect() returns.
	 */
	public void connect() {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		connected = network != null && network.isConnected();
		if (connected) {
			callbacks.onConnected(null);
		} else {
			failedListener.onConnectionFailed(NETWORK_ERROR);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
