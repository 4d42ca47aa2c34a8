/*
 * Drives Play's billing service. startSetup binds to the service and asks whether in-app items are
 * supported, and only a supported answer sets mSetupDone; query, purchase and consume require it
 * or throw. Inventory queries and consumes each run on a new thread and post their listener to the
 * main looper. A purchase starts the store's screen and stores its listener and request code, and
 * handleActivityResult later answers that listener once. Owned and bought purchases are kept only
 * when verifyPurchase accepts their signature, and failures arrive as IabResult codes, this
 * class's own being negative.
 */
package com.lorsavan.unityplugin.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper over Google Play's in-app billing service, version 3. Calls to the service run on a
 * worker thread, and every listener is called on the main thread. Each purchase the store
 * reports must be signed with the app's public key.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Codes 0 and 3 come from the billing service. The negative codes are produced here and mark
	 * local failures: a remote exception, an unparseable reply, a bad signature, an intent not
	 * sent, a user cancel, or an unexpected activity result.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * API version passed on every service call, and the only version isBillingSupported is asked
	 * about.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Posts worker-thread results to the main looper, so query and consume listeners run there.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Set only when the bound service answered OK to isBillingSupported; checkSetupDone throws
	 * while it is false.
	 */
	private boolean mSetupDone = false;
	/**
	 * Request code and listener of the one pending purchase; a second launchPurchaseFlow replaces
	 * both, so only the latest purchase is answered.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// bindService and unbindService both go through the application context, not the caller's
		// activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays at billing unavailable when the binder cannot be turned into a service.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// A remote exception or any non-zero answer leaves setup undone, so later
				// operations throw.
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response, "Setting up in-app billing"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// Setting the package limits the bind to the Play Store's billing service.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When the bind fails, the listener is called at once from here; otherwise it is called
		// from onServiceConnected.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		// A second call finds no connection and only resets the fields; a purchase still in flight
		// will not be answered, since handleActivityResult finds no listener.
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Owned items only, with no SKU details.
		queryInventoryAsync(false, null, null, listener);
	}

	/**
	 * Queries the owned in-app items and, when querySkuDetails is set, the details of those and
	 * of moreItemSkus. Subscriptions are not sold, so moreSubsSkus is not queried.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
		// Checked on the caller's thread, so an unset helper throws before any thread starts.
		checkSetupDone("queryInventory");
		runInBackground(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				int response;
				try {
					// SKU details are fetched only when the owned purchases came back OK;
					// otherwise that error code stands, and inv keeps whatever pages were already
					// read.
					response = queryPurchases(inv);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inv, moreItemSkus);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				final IabResult result = new IabResult(response, "Querying inventory");
				// The listener gets inv even on failure, possibly partly filled.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		IabResult failure;
		try {
			// Calls mService on the caller's thread; extraData travels with the purchase and comes
			// back as its developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// Listener and code are stored before the screen starts, so handleActivityResult
				// can match the result.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item");
		} catch (SendIntentException e) {
			// Cleared so that a later result carrying the same code is not taken for this failed
			// purchase.
			mPurchaseListener = null;
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Every failure path answers the listener here, on the calling thread, with no purchase.
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Reads the store's answer to a purchase flow started with requestCode; returns false for
	 * any other result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Claims only the pending purchase's request code; when this returns false the caller
		// should pass the result on elsewhere.
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before answering, so each purchase is answered at most once.
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// A missing RESPONSE_CODE counts as OK. The activity result is checked first, so
		// RESULT_CANCELED gives IABHELPER_USER_CANCELLED whatever data holds.
		int responseCode = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result");
		} else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(responseCode, "Problem purchasing item");
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			try {
				// A Purchase is built only once the signature checks out, so a bad signature
				// yields none.
				if (verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
				} else {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
				}
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
			}
		}
		// Called synchronously, on the thread that delivered the activity result.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		runInBackground(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// The token identifies the owned item to consume; the listener gets the same
					// Purchase object back.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consuming " + purchase.getSku());
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		});
	}

	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		// Pages through owned items. The first call passes null, each later call passes the
		// previous page's token, and the loop ends when no token or an empty one comes back.
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists run in parallel: entry i's signature sits at index i of the signature
			// list.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
					Purchase purchase = new Purchase(purchaseDataList.get(i));
					// Keyed by SKU, so a later purchase of the same SKU replaces an earlier one.
					inv.mPurchaseMap.put(purchase.getSku(), purchase);
				} else {
					Log.w(TAG, "Skipping an owned purchase whose signature does not verify");
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		// Owned SKUs come first, then extra ones not yet listed; owned [a] with extra [a, b] asks
		// for [a, b].
		ArrayList<String> skuList = new ArrayList<String>(inv.mPurchaseMap.keySet());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		// With no SKUs there is nothing to ask, so OK is returned without calling the service.
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = skuDetails.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
			SkuDetails details = new SkuDetails(json);
			inv.mSkuMap.put(details.getSku(), details);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * True only when signature is the SHA1withRSA signature of signedData under the app's public
	 * key; a key that does not decode verifies nothing.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		if (signedData == null || signature == null) {
			return false;
		}
		try {
			// The key is decoded on every check; any decode, key or signature error lands in the
			// catch and gives false.
			byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Purchase signature not verified: " + e);
			return false;
		}
	}

	/**
	 * Throws rather than answering a listener, so callers of an unset helper get no callback.
	 */
	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void runInBackground(Runnable task) {
		// Each task gets its own thread, so several queries or consumes can run at the same time.
		new Thread(task, TAG).start();
	}
}
