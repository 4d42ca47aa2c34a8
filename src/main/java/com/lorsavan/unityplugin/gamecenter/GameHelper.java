package com.lorsavan.unityplugin.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Owns the Play Games client: connects it when the activity starts and when the user asks to
 * sign in, disconnects it when the activity stops, and tells its listener how sign-in went.
 * After a sign-out it does not connect on start until the user signs in again.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "GameHelper";

	// Result code of Play Games' screens when the user signed out inside them
	static final int RESULT_RECONNECT_REQUIRED = 10001;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final Activity mActivity;
	private GoogleApiClient mGoogleApiClient = null;
	private GameHelperListener mListener = null;
	private boolean mDebugLog = false;
	/**
	 * Cleared by signOut; only beginUserInitiatedSignIn sets it again.
	 */
	private boolean mConnectOnStart = true;

	/**
	 * @param clientsToUse the Play services clients to use; this helper serves the games client
	 */
	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient(mActivity, this, this);
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void onStart(Activity activity) {
		if (mConnectOnStart) {
			connect();
		}
	}

	public void onStop() {
		// mConnectOnStart is left as it is, so the next onStart connects again.
		if (isSignedIn()) {
			debugLog("onStop: disconnecting");
			mGoogleApiClient.disconnect();
		}
	}

	public void beginUserInitiatedSignIn() {
		mConnectOnStart = true;
		connect();
	}

	private void connect() {
		// Connects only while not connected, so repeated starts or sign-in requests do not start a
		// second connect.
		if (mGoogleApiClient != null && !isSignedIn()) {
			debugLog("connecting");
			mGoogleApiClient.connect();
		}
	}

	public void signOut() {
		mConnectOnStart = false;
		if (isSignedIn()) {
			mGoogleApiClient.disconnect();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_RECONNECT_REQUIRED) {
			debugLog("signed out inside Play Games");
			// Goes through signOut so that mConnectOnStart is cleared too, and the next start
			// stays signed out.
			signOut();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		// Callbacks come only from the client made in setup, which also set mListener.
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(int errorCode) {
		debugLog("onConnectionFailed: " + errorCode);
		mListener.onSignInFailed();
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
