/*
 * Parses an item-details JSON string once into its product id, title, description and price, which
 * the getters return unchanged. Absent fields become empty strings, and text that is not a JSON
 * object makes the constructor throw JSONException.
 */
package com.lorsavan.unityplugin.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's listing as the store reports it in its details JSON.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}
}
