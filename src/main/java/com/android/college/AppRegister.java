/*
 * Registers this app with the WeChat SDK under the WeChat pay app ID whenever a broadcast reaches
 * this receiver, using a fresh IWXAPI built from the receiving context.
 */
package com.android.college;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.college.base.Constant;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 通知微信app注册微信的receiver。
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		api.registerApp(Constant.APP_ID_WECHAT_PAY);
	}
}
