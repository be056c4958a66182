/*
 * For each broadcast it receives, creates a WeChat API object, registers this app's APP_ID with it
 * and logs the call.
 */
package com.jalrivia.car.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		api.registerApp(Constants.APP_ID);
		Log.d("sdk-api","AppRegister:onReceive");
	}
}
