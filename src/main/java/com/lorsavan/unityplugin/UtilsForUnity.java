/*
 * Public static methods that start Android-side work: alerts, banner and full-screen ads, network
 * checks, store pages, game center, billing, WeChat, sharing and web pages. Most of them post a
 * runnable to the UI thread of UnityPlayer.currentActivity. There they either build views directly
 * or hand the work to ScreenADUtils, GameCenter, InAppBillingUtils, WeChatManager or
 * SocialManagerUtils. Results go back through UnitySendMessage to the 'CrossPlatform' object, with
 * one method name per event. The banner lives in a static field, so ShowBannerAD and HideBannerAD
 * do nothing until InitBannerAD has run.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lorsavan.unityplugin.gamecenter.GameCenter;
import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;
import com.lorsavan.unityplugin.wx.WeChatManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

public class UtilsForUnity {
	/**
	 * The single banner shared by the three banner methods. It stays null until InitBannerAD's
	 * runnable has run, and until then Show and Hide are no-ops.
	 */
	private static AdView adView = null;
	
	public static void ShowAlertDialog(final String msg, final String btText) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
				builder.setMessage(msg);
				builder.setPositiveButton(btText, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();				
			}
		});
	}
	
	public static void InitBannerAD(final String adid) {		
		final Activity context = UnityPlayer.currentActivity;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A full-size RelativeLayout is added on top of the existing content so the banner
				// can be pinned to the top or bottom edge.
				RelativeLayout layout = new RelativeLayout(context);
				context.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				
				adView = new AdView(context);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(adid);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				layout.addView(adView, lp);
				
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
				// The ad starts loading at once but stays hidden until ShowBannerAD. Calling
				// InitBannerAD again adds another layout and banner and points the field at the
				// new one.
				adView.loadAd(adRequest);
				adView.setVisibility(View.GONE);
			}
		});
	}
	
	public static void ShowBannerAD(final boolean isBottom) {
		final Activity context = UnityPlayer.currentActivity;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(adView != null) {
					// Fresh layout params replace the old ones on each call. For example, calling
					// this with isBottom false moves a bottom banner to the top of the overlay.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
					if(isBottom) {
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					} else {
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					}
					
					adView.setLayoutParams(layoutParams);
					adView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public static void HideBannerAD() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(adView != null) {
					adView.setVisibility(View.GONE);		
				}				
			}
		});
	}
	
	///////////////////////////////////////////Screen AD Utils///////////////////////////////////////////
	public static void LoadGoogleScreenAD(String adid) {
		ScreenADUtils.getInstance().LoadGoogleScreenAD(adid);
	}
	
	public static void ShowScreenAD() {
		ScreenADUtils.getInstance().ShowScreenAD();
	}
	
	///////////////////////////////////////////Network Utils///////////////////////////////////////////
	public static boolean IsNetworkAvailable() {
	    // This only checks that an active network reports itself connected. getActiveNetworkInfo
	    // returns null when there is no active network, and that counts as unavailable.
	    ConnectivityManager manager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnected()); 
	}
	
	///////////////////////////////////////////Chartboost / Vungle AD Utils///////////////////////////////////////////
	public static void LoadCBScreenAD(String adid, String appsign) {
		ScreenADUtils.getInstance().LoadCBScreenAD(adid, appsign);
	}
	
	public static void LoadVGScreenAD(final String adId) {
		ScreenADUtils.getInstance().LoadVGScreenAD(adId);
	}
	
	public static void ShowRewardAD() {
		ScreenADUtils.getInstance().ShowRewardAD();
	}
	
	public static boolean HasRewardAD() {
		return ScreenADUtils.getInstance().HasRewardAD();
	}
	
	///////////////////////////////////////////Rate Game Utils///////////////////////////////////////////
	public static void RateGame(final String appid) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opens the market page for this app's own package name. If no app can handle
				// market links, the exception is swallowed and nothing happens.
				String urlStr = "market://details?id=";				
				Uri uri = Uri.parse(urlStr + UnityPlayer.currentActivity.getPackageName());// 将包名转化为一个Uri对象  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);// 创建一个Action_view的Intent      
				try {
					UnityPlayer.currentActivity.startActivity(it);// 然后开启它。  
				} catch (ActivityNotFoundException e) {
				}
			}
		});
	}
	
	///////////////////////////////////////////Game center Utils///////////////////////////////////////////
	public static void LoginGameCenter() {
		GameCenter.loginGameCenter();
	}
	public static void PostScore(int score, String leaderboardId) {
		// The argument order is swapped here: GameCenter.postScore takes the leaderboard id first.
		GameCenter.postScore(leaderboardId, score);
	}
	public static void ShowLeaderboard(String leaderboardId) {
		GameCenter.showLeaderboards(leaderboardId);
	}
	public static void BuyItem(String itemId) {
		// Whether the item is consumable is looked up from its id before the purchase starts.
		InAppBillingUtils.getInstance().buyItem(itemId, InAppBillingUtils.getInstance().isConsumeItem(itemId));
	}
	public static void RestoreItems() {
		InAppBillingUtils.getInstance().restoreItems();
	}
	public static void RegisterWeixinApp(String wxId) {
		WeChatManager.RegisterWeixinApp(wxId);
	}
	
	public static void ShareGame(final String msg, final String url, final  String img) {			
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SocialManagerUtils.sendShareReq(activity, msg, url, img);
			}
		});
	}
	
	public static void ShowWebView(final String url) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The WapView is given the dialog so its close button and store links can dismiss
				// it. The transparent window background leaves only the centred web view and the
				// close button visible.
				final Dialog dialog = new Dialog(activity);
				WapView wapView = new WapView(activity, dialog, url);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(wapView);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.show();
			}
		});
	}
	
	public static void GetAllPurchasableItems(String itemIds) {
		InAppBillingUtils.getInstance().GetAllPurchasableItems(itemIds);
	}
	
	public static void GameSartupFinished() {	
	}
	
	public static boolean CheckAppIsInstalledByPackgeName(String packageName) {
		boolean result = false; 
		
		try {
			// getPackageInfo throws when the package is not installed. Any exception here leaves
			// the result false.
			UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);				
			result = true;
		} catch (Exception e) {
		}
		
		return result;
	}
	
	public static void OnBuyItemFinished(String itemId, String isSuccess) {
		// The item and result are joined with a colon. For example, item coins100 with 'true'
		// gives 'coins100:true'.
		String message = itemId + ":" + isSuccess;
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnBuyItemFinished", message);
	}
	
	public static void OnRestoreItemFinished(String itemId) {
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnRestoreItemFinished", itemId);
	}
	
	public static void HideLoaddingDialog() {
		// UnitySendMessage calls the named method on the CrossPlatform object. Messages like this
		// one carry only a fixed string equal to their method name.
		UnityPlayer.UnitySendMessage("CrossPlatform", "HideLoaddingDialog", "HideLoaddingDialog");
	}
	
	public static void OnWaittingTaskFinished() {
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnWaittingTaskFinished", "OnWaittingTaskFinished");
	}
	
	public static void RewardVideoComplete() {
		UnityPlayer.UnitySendMessage("CrossPlatform", "RewardVideoComplete", "RewardVideoComplete");
	}
	
	public static void OnGetAllPurchasableItemsFinished(String items) {
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnGetAllPurchasableItemsFinished", items);
	}
	
	public static void OnShareGameSuccessed() {
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnShareGameSuccessed", "OnShareGameSuccessed");
	}	
}
