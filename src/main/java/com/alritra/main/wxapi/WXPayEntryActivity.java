/*
 * Counterpart to WXEntryActivity for payment results. The intent goes to wxApi, onResp passes the
 * response to WeChat.onPayResponse, and the activity then finishes.
 */
package com.alritra.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alritra.gamecenter.android.third.WeChat;
import com.alritra.gamesdk.resource.ResourceIds;
import com.alritra.gamesdk.util.Logger;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Logger.log("openid = " + baseResp.openId);
		WeChat weChat = WeChat.getInstance();
		if(weChat != null) {
			weChat.onPayResponse(baseResp);
		} else {
			Logger.log("WeChat not init while onPayEntryResp");
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Unlike WXEntryActivity, this reads the app id straight from resources and does not call
        // registerApp, so handleIntent alone parses the result.
        wxApi = WXAPIFactory.createWXAPI(this, getString(ResourceIds.StringIds.WXAPPID));
		wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Kept so that getIntent returns the latest intent.
		this.setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
}
