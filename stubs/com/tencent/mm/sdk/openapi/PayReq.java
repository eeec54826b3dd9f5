// Stand-in for the old WeChat SDK's payment request: the fields a prepay order fills in.
package com.tencent.mm.sdk.openapi;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
