/*
 * Activity the WeChat SDK opens to deliver results. Both onCreate and onNewIntent let wxApi parse
 * the incoming intent, which calls back onResp. onResp then forwards the response to the WeChat
 * singleton and closes the activity.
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
import com.alritra.alonesdk.internal.config.ConfigProvider;
import com.alritra.gamecenter.android.third.WeChat;
import com.alritra.gamesdk.resource.ResourceIds;
import com.alritra.gamesdk.util.Logger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Logger.log("openid = " + baseResp.openId);
		WeChat weChat = WeChat.getInstance();
		if(weChat != null) {
			weChat.onWxResponse(baseResp);
		} else {
			Logger.log("WeChat not init while onEntryResp");
		}
		// Finishes even when no WeChat instance exists, so the activity never stays open after a
		// response.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String wxAppId = ConfigProvider.getString(ResourceIds.StringIds.WXAPPID);
		wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
		wxApi.registerApp(wxAppId);
		wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls see it, not the intent that first
		// started the activity.
		this.setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
}
