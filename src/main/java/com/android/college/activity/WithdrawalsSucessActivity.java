/*
 * Shows a confirmation screen after a withdrawal succeeds, titled through setText, with a button
 * that simply finishes it. Its own code never calls sendConnection, and both network callbacks it
 * overrides are empty.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.utils.StatusBarUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class WithdrawalsSucessActivity extends NetWorkActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_sucess);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true,"提现成功");
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {

    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    @OnClick(R.id.back_list)
    public void backList(View view){
        finish();
    }
}
