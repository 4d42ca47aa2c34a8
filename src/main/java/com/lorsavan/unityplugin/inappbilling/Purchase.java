/*
 * Parses a purchase JSON string once and keeps its product id, developer payload and token.
 * Missing fields read as empty strings through optString, and text that is not a JSON object makes
 * the constructor throw JSONException.
 */
package com.lorsavan.unityplugin.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its purchase JSON.
 */
public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}
}
