package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service (the store is not rebuilt here). It sells the
 * catalogue that its caller gives it (SKU to title, description and price), owns no purchase and
 * takes no payment: its purchase screen is answered by whoever plays the device.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, String[]> catalogue;

	public BillingServiceStandIn(Context context, Map<String, String[]> catalogue) {
		this.context = context;
		this.catalogue = catalogue;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only "inapp" is supported here, while Google Play's service also reports "subs"
		// subscriptions as supported where it offers them.
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			String[] item = catalogue.get(sku);
			if (item != null) {
				Map<String, String> json = new HashMap<String, String>();
				json.put("productId", sku);
				json.put("type", type);
				json.put("title", item[0]);
				json.put("description", item[1]);
				json.put("price", item[2]);
				details.add(new JSONObject(json).toString());
			}
		}
		Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!catalogue.containsKey(sku)) {
			return response(RESULT_ITEM_UNAVAILABLE);
		}
		Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle bundle = response(RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Consuming answers item-not-owned for any token, whereas Google Play's service consumes
		// an owned purchase and answers OK.
		return RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
