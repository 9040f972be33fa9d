/*
 * Registers the app with the WeChat SDK whenever this receiver gets a broadcast, using the WXAPPID
 * string read from the app's resources.
 */
package com.alritra.main.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alritra.gamesdk.resource.ResourceIds;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
		WXAPIFactory.createWXAPI(context,null).registerApp(context.getString(ResourceIds.StringIds.WXAPPID));
    }
}
