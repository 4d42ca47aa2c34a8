/*
 * Drives in-app billing through UtilsForUnity and checks the messages the game receives, in order.
 * Each of these calls first ends the game's wait, then hides its loading dialog, and then reports
 * its result when it has one. Purchases are answered by playing the store's purchase screen
 * through Robolectric's activity-result shadow.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;

import org.junit.Test;

import java.util.Arrays;

public class InAppBillingTest extends GameTestBase {
	private static final String WAIT_OVER = "OnWaittingTaskFinished(OnWaittingTaskFinished)";
	private static final String HIDE = "HideLoaddingDialog(HideLoaddingDialog)";

	@Test
	public void purchasableItemsListEachListedSku() throws Exception {
		// The empty SKU between the two commas yields no item, so the result holds only a and b.
		// Each is written as id&title&description&price and each is closed by ^.
		UtilsForUnity.GetAllPurchasableItems("a,,b");
		waitForMessage(HIDE);

		assertEquals(Arrays.asList(WAIT_OVER, HIDE,
				"OnGetAllPurchasableItemsFinished(a&Coins&100 coins&$0.99^b&Gems&10 gems&$1.99^)"), unityMessages());
	}

	@Test
	public void unpaidPurchaseFails() {
		UtilsForUnity.BuyItem("a");
		assertEquals(InAppBillingUtils.REQUEST_CODE_BUY_ITEM, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		// the player leaves the store's purchase screen without paying
		shadowOf(activity).callOnActivityResult(InAppBillingUtils.REQUEST_CODE_BUY_ITEM, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(WAIT_OVER, HIDE, "OnBuyItemFinished(a:0)"), unityMessages());
	}

	@Test
	public void purchaseWhoseSignatureDoesNotVerifyFails() {
		UtilsForUnity.BuyItem("a");

		Intent answer = new Intent()
				.putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"a\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// RESPONSE_CODE 0 reports success, yet a signature that fails verification still ends as
		// "a:0", the same answer as a cancelled purchase.
		shadowOf(activity).callOnActivityResult(InAppBillingUtils.REQUEST_CODE_BUY_ITEM, Activity.RESULT_OK, answer);
		assertEquals(Arrays.asList(WAIT_OVER, HIDE, "OnBuyItemFinished(a:0)"), unityMessages());
	}

	@Test
	public void restoreWithNothingOwnedOnlyEndsTheWait() throws Exception {
		UtilsForUnity.RestoreItems();
		waitForMessage(HIDE);

		assertEquals(Arrays.asList(WAIT_OVER, HIDE), unityMessages());
	}

	@Test
	public void onlyItemsNotListedAsUnconsumableAreConsumed() {
		assertFalse(InAppBillingUtils.getInstance().isConsumeItem("remove_ads"));
		assertTrue(InAppBillingUtils.getInstance().isConsumeItem("a"));
	}
}
