/*
 * Extends the Unity player activity so that lifecycle events also reach the billing helper, the
 * game-center code and Chartboost, and so that a pending share is reported when the activity
 * resumes. The billing helper is set up in onCreate and destroyed in onDestroy.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.lorsavan.unityplugin.gamecenter.GameCenter;
import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;
import com.welbenia.games.unity.gogogo.UnityPlayerActivity;

public class MyActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InAppBillingUtils.getInstance().initIabHelper();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to both handlers, whatever its request code.
		GameCenter.onActivityResult(requestCode, resultCode, data);
		InAppBillingUtils.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();

		GameCenter.onStart();
		Chartboost.onStart(this);
	}

	@Override
	protected void onStop() {
		GameCenter.onStop();
		super.onStop();
		Chartboost.onStop(this);
	}

	@Override
	protected void onDestroy() {
		InAppBillingUtils.getInstance().destroyIabHelper();
		super.onDestroy();
		Chartboost.onDestroy(this);
	}

	@Override
	protected void onResume() {
		// Checked on every resume. A flag set by the share dialog makes this report one share
		// success, then clears the flag.
		SocialManagerUtils.onResumeShareSuccess();
		super.onResume();
		Chartboost.onResume(this);
	}
	
	@Override
	public void onBackPressed() {
		if(Chartboost.onBackPressed()) {
			// 如果Chartboost已处理返回键(正在显示广告),则此函数返回True;
			// 否则返回False,交给默认处理
			
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Chartboost.onPause(this);
	}
}
