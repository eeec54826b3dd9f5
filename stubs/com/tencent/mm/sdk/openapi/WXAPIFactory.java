// Stand-in for the old WeChat SDK's WXAPIFactory (that SDK is not served by any registry): makes a
// plain IWXAPI that reaches no WeChat app; registering with it always succeeds, a payment never
// does (it answers unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
