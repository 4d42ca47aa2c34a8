/*
 * Wraps an IabHelper for Unity's in-app purchases through one shared instance. initIabHelper must
 * run first: it creates the helper, builds the developer payload and, once setup succeeds, loads
 * owned purchases into mPurchaedItems, which buyItem and restoreItems use as a local cache.
 * Purchases, consumes, restores and catalog queries finish asynchronously and report back through
 * UtilsForUnity. Most paths end with OnWaittingTaskFinished and HideLoaddingDialog.
 */
package com.lorsavan.unityplugin.inappbilling;

import android.content.Intent;
import android.util.Base64;

import com.lorsavan.unityplugin.UtilsForUnity;
import com.welbenia.games.unity.gogogo.R;
import com.unity3d.player.UnityPlayer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InAppBillingUtils
{
	/**
	 * Request code handed to launchPurchaseFlow, so handleActivityResult can match the result to
	 * the purchase.
	 */
	public static int REQUEST_CODE_BUY_ITEM = 100001;
	
	private static InAppBillingUtils sInstance = null;
	
	private IabHelper mHelper;
	private List<Purchase> mPurchaedItems = new ArrayList<Purchase>();
	/**
	 * Static, and rebuilt with a fresh random part on each initIabHelper call; every completed
	 * purchase is checked against it.
	 */
	private static String mPayload;
	
	/**
	 * Lazily created on first call, without synchronization.
	 */
	public static InAppBillingUtils getInstance()
	{
		if(null==sInstance)
			sInstance = new InAppBillingUtils();
		return sInstance;
	}
	
	public void initIabHelper() 
	{
		mHelper = new IabHelper(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getString(R.string.iap_base64_code));
		// The payload is the first 10 characters of the key resource plus Base64 of 10 random
		// characters; flag 0 is Base64.DEFAULT, so 10 bytes encode to 16 characters followed by a
		// newline.
		mPayload = UnityPlayer.currentActivity.getString(R.string.iap_base64_code).substring(0, 10) +
				Base64.encodeToString(randomString(10).getBytes(), 0);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					try {
						// Cleared before the query so that a repeated init does not duplicate
						// entries.
						mPurchaedItems.clear();
						mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener(){
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inv) {
								if(result.isSuccess())
								{
									mPurchaedItems.addAll(inv.getAllPurchases());
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	/**
	 * mHelper is nulled even if dispose throws; handleActivityResult must not be called again
	 * until initIabHelper runs, because it dereferences mHelper unchecked.
	 */
	public void destroyIabHelper() {
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mHelper = null;
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns whether the helper recognized and handled the result.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void buyItem(String itemId, boolean isConsume)
	{
		Purchase currentPurchase = null;
		boolean hasPurchaed = false;
		// Linear search by SKU; the first match wins.
		if(!mPurchaedItems.isEmpty())
		{
			for(Purchase purchase:mPurchaedItems)
			{
				if(itemId.equals(purchase.getSku()))
				{
					currentPurchase = purchase;
					hasPurchaed = true;
					break;
				}
			}
		}
		if(!hasPurchaed)
		{
			doBuyItem(itemId, isConsume);
		}
		else
		{	//The product has been buyed before
			// An owned consumable must be consumed before it can be bought again; an owned
			// non-consumable ends here without a purchase and without OnBuyItemFinished.
			if(isConsume)//If it is a consumed product
			{
				try
				{
					mHelper.consumeAsync( currentPurchase, new IabHelper.OnConsumeFinishedListener() {
						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result) {
							if (result.isSuccess()) {
								for(Purchase temp:mPurchaedItems)
								{
									if(temp.getSku().equals(purchase.getSku()))
									{
										// Breaking right after remove stops the loop before the
										// iterator would throw ConcurrentModificationException.
										mPurchaedItems.remove(temp);
										break;
									}
								}
								// The purchase is retried only after a successful consume.
								doBuyItem(itemId, isConsume);
							}
							else
							{
								UtilsForUnity.OnWaittingTaskFinished();
								UtilsForUnity.HideLoaddingDialog();
							}
						}
					});
				}
				catch(Exception e)
				{
					UtilsForUnity.OnWaittingTaskFinished();
					UtilsForUnity.HideLoaddingDialog();
				}
			}
			else
			{
				UtilsForUnity.OnWaittingTaskFinished();
				UtilsForUnity.HideLoaddingDialog();
			}
		}
	}
	
	public void restoreItems()
	{
		try
		{
			// An empty cache triggers a fresh query, whose results are reported but not stored
			// back into mPurchaedItems.
			if(mPurchaedItems.isEmpty())
			{
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						if (result.isSuccess()) {
							List<Purchase> purchases = inv.getAllPurchases();
							for (Purchase purchase : purchases) {
								// Only SKUs listed as non-consumable are restored.
								if (!isConsumeItem(purchase.getSku()))
								{
									UtilsForUnity.OnRestoreItemFinished(purchase.getSku());
								}
							}
						}
						UtilsForUnity.OnWaittingTaskFinished();
						UtilsForUnity.HideLoaddingDialog();
					}
				});
			}
			else
			{
				for(Purchase purchase:mPurchaedItems)
				{
					if (!isConsumeItem(purchase.getSku()))
					{
						UtilsForUnity.OnRestoreItemFinished(purchase.getSku());
					}
				}
				UtilsForUnity.OnWaittingTaskFinished();
				UtilsForUnity.HideLoaddingDialog();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			UtilsForUnity.OnWaittingTaskFinished();
			UtilsForUnity.HideLoaddingDialog();
		}
	}
	
	public boolean isConsumeItem(String itemId)
	{
		// Defaults to consumable; an id counts as non-consumable only if it appears in
		// R.array.iap_unconsume_item_ids.
		boolean isConsume = true;
		String[] unConsumeIds = UnityPlayer.currentActivity.getResources().getStringArray(R.array.iap_unconsume_item_ids);
		for(String id:unConsumeIds)
		{
			if(itemId.equals(id))
			{
				isConsume = false;
				break;
			}
		}
		return isConsume;
	}
	
	private void doBuyItem(final String itemId, final boolean isConsume)
	{
		try
		{
			mHelper.launchPurchaseFlow(
					UnityPlayer.currentActivity, itemId, REQUEST_CODE_BUY_ITEM,
					new IabHelper.OnIabPurchaseFinishedListener()
					{
						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase info) {
							if (result.isSuccess()) {
								// A payload mismatch is reported as failure "0" even though the
								// store reported success.
								if(!verifyDeveloperPayload(info))
								{// Verify fail
									UtilsForUnity.OnWaittingTaskFinished();
									UtilsForUnity.HideLoaddingDialog();
									UtilsForUnity.OnBuyItemFinished(itemId, "0");
								}
								else
								{
									// Cached first, then removed again once a consume succeeds.
									mPurchaedItems.add(info);
									if(isConsume)
									{
										try
										{
											mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
												@Override
												public void onConsumeFinished(Purchase purchase, IabResult result) {
													if (result.isSuccess()) {
														for(Purchase temp:mPurchaedItems)
														{
															if(temp.getSku().equals(purchase.getSku()))
															{
																mPurchaedItems.remove(temp);
																break;
															}
														}
													}
													UtilsForUnity.OnWaittingTaskFinished();
													UtilsForUnity.HideLoaddingDialog();
												}
											});
										}
										catch(Exception e)
										{
											UtilsForUnity.OnWaittingTaskFinished();
											UtilsForUnity.HideLoaddingDialog();
										}
									}
									else
									{
										UtilsForUnity.OnWaittingTaskFinished();
										UtilsForUnity.HideLoaddingDialog();
									}
									// Success "1" is sent right after the consume is started, so
									// for consumables it arrives before the consume finishes and
									// before the dialog hides.
									UtilsForUnity.OnBuyItemFinished(info.getSku(), "1");
								}
							}
							else
							{
								UtilsForUnity.OnWaittingTaskFinished();
								UtilsForUnity.HideLoaddingDialog();
								UtilsForUnity.OnBuyItemFinished(itemId, "0");
							}
						}
					},
					mPayload);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			UtilsForUnity.OnWaittingTaskFinished();
			UtilsForUnity.HideLoaddingDialog();
		}
	}
	
	public void GetAllPurchasableItems(String itemIdsStr)
	{
		// Empty pieces, such as the middle one in "a,,b", are dropped before querying.
		String[] itemIdsArray = itemIdsStr.split(",");
		final ArrayList<String> itemIds = new ArrayList<String>();
		for(String itemId:itemIdsArray)
		{
			if(itemId != null && !"".equals(itemId))
			{
				itemIds.add(itemId);
			}
		}
		try
		{
			// true asks for SKU details of itemIds; null means no subscription SKUs.
			mHelper.queryInventoryAsync(true, itemIds, null, new IabHelper.QueryInventoryFinishedListener()
			{
				@Override  
				public void onQueryInventoryFinished(IabResult result, Inventory inv) 
				{
					UtilsForUnity.OnWaittingTaskFinished();
					UtilsForUnity.HideLoaddingDialog();
					if(result.isSuccess())
					{
						StringBuffer itemsStr = new StringBuffer("");
						for(String itemId:itemIds)
						{
							SkuDetails item = inv.getSkuDetails(itemId);
							if(item != null)
								itemsStr.append(item.getSku() + "&" + item.getTitle() + "&" + item.getDescription() + "&" + item.getPrice() + "^");
						}
						UtilsForUnity.OnGetAllPurchasableItemsFinished(itemsStr.toString());
					}
				}
			});  
		}
		catch(Exception e)
		{
			UtilsForUnity.OnWaittingTaskFinished();
			UtilsForUnity.HideLoaddingDialog();
		}
	}
	
    private static boolean verifyDeveloperPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        // Called as mPayload.equals, so a null payload on the purchase yields false.
        return mPayload.equals(payload);
    }
    
    private String randomString(int stringLength)
	{
	    String alphabet = "aAbBcCdDeEfFgGhHiIjJkKlLmMnNoOpPqQrRsStTuUvVwWxXyYzZ0123456789";
	    Random random = new SecureRandom();
	    char c;
	    int index = 0;
	    int i=0;
	    StringBuffer stringBuffer = new StringBuffer();
	    // Each character is drawn uniformly from the 62-character alphabet using SecureRandom.
	    for(i=0; i<stringLength; i++)
	    {
		    index = random.nextInt(alphabet.length());
		    c = alphabet.charAt(index);
		    stringBuffer.append(c);
	    }
        String string = stringBuffer.toString();
	    return string;
	}
}
