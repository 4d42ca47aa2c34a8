/*
 * Hands WeChat's reply intent to its SDK, which calls back onReq or onResp, and then finishes at
 * once without setting any layout. Only a send-message reply with errCode ERR_OK reaches
 * WeChatManager.handleWXShare; requests, cancels and errors are ignored.
 */
package com.welbenia.games.unity.gogogo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lorsavan.unityplugin.wx.WeChatManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers a share by starting this activity; a successful share is reported to the game.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WeChatManager.getWeiXinId(), true).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			WeChatManager.handleWXShare();
		}
	}
}
