// Stand-in for the old WeChat SDK's IWXAPI (that SDK is not served by any registry; the served
// open SDK is another package): only what the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands a payment to WeChat; the stand-in reaches no WeChat app, so nothing is ever paid. */
    boolean sendReq(PayReq req);
}
