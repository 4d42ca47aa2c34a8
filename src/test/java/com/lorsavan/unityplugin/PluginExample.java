package com.lorsavan.unityplugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example, kept out of the test run (surefire does not pick up this name): Android
 * starts MyActivity with the stand-in store bound, the game's scripts call UtilsForUnity as Unity
 * does, and what the game gets back through UnitySendMessage is printed.
 */
public class PluginExample extends GameTestBase {
	@Test
	public void run() throws Exception {
		System.out.println("IsNetworkAvailable() = " + UtilsForUnity.IsNetworkAvailable());
		System.out.println("CheckAppIsInstalledByPackgeName(\"com.android.vending\") = "
				+ UtilsForUnity.CheckAppIsInstalledByPackgeName("com.android.vending"));

		UtilsForUnity.GetAllPurchasableItems("a,b");
		waitForMessage("HideLoaddingDialog(HideLoaddingDialog)");
		UtilsForUnity.LoadCBScreenAD("chartboost-app", "chartboost-signature");
		UtilsForUnity.LoadVGScreenAD("vungle-app");
		idle();
		System.out.println("HasRewardAD() = " + UtilsForUnity.HasRewardAD());
		UtilsForUnity.ShowRewardAD();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("the game got " + item.msg);
		}
	}
}
