/*
 * Recharge screen: the typed amount is posted with the stored user id to the prepay endpoint, and
 * the reply's prepay id, nonce and timestamp become a WeChat PayReq. The WeChat API object is
 * created and registered in onCreate and used later in onSuccess, so a reply can only be handled
 * after onCreate has run. Server failures and refusals are reported as toasts.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.Constant;
import com.android.college.base.NetWorkActivity;
import com.android.college.utils.Sp;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 充值：向服务器下微信预支付订单，再交给微信支付
 */
public class RechargeActivity extends NetWorkActivity {
    @ViewInject(R.id.money_et)
    private EditText moneyET;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "充值");
        setLeftIC(true, R.mipmap.nav_icon_back);
        // Registration with the pay app id happens once, before any sendReq in onSuccess.
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID_WECHAT_PAY);
        api.registerApp(Constant.APP_ID_WECHAT_PAY);
    }

    @OnClick(R.id.recharge_btn)
    public void recharge(View view) {
        String money = moneyET.getText().toString().trim();
        // Input is trimmed first. It passes if either the decimal check or the integer check
        // accepts it; otherwise nothing is sent.
        if (!UtilTools.isPositiveDecimal(money) && !UtilTools.isPositiveInteger(money)) {
            UtilTools.showToast(this, "请输入充值金额");
            return;
        }
        // The amount goes as the total_fee string exactly as typed, and the reply arrives in
        // onSuccess or onFailure.
        sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL + Constant.WX_PAY_FIRST, new String[]{"user_id", "total_fee"},
                new String[]{Sp.getUserId(), money}, Constant.WXPAY_FIRST_REQUESTCODE, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        // This request skips the stat check in NetWorkActivity: a reply without a prepay id is a refusal.
        String prepayId = result.optString("prepayid");
        if (UtilTools.isEmpty(prepayId)) {
            UtilTools.showToast(this, result.optString("msg"));
            return;
        }
        Sp.putWxpayId(prepayId);
        PayReq req = new PayReq();
        req.appId = Constant.APP_ID_WECHAT_PAY;
        req.prepayId = prepayId;
        req.nonceStr = result.optString("noncestr");
        req.timeStamp = result.optString("timestamp");
        req.packageValue = "Sign=WXPay";
        // Only a false return from sendReq is reported here; this method receives no pay result.
        if (!api.sendReq(req)) {
            UtilTools.showToast(this, "支付未完成");
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // The where and code arguments are ignored, and an empty message shows nothing.
        if (!UtilTools.isEmpty(result)) {
            UtilTools.showToast(this, result);
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }
}
