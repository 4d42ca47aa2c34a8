package com.lorsavan.unityplugin.inappbilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the details of the items asked for,
 * each by SKU.
 */
public class Inventory {
	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		// A new list each call, so changes to it do not reach the map; its order follows the
		// HashMap and is not defined.
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}
}
