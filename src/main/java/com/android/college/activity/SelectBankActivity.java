/*
 * Lets the user pick a bank. The list is fetched once in onCreate; each returned entry becomes a
 * Bank kept in banks, while its name goes into the ArrayAdapter. A tap returns the chosen Bank to
 * the caller with RESULT_OK and closes the screen. Failures only show a toast.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.Constant;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Bank;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行：列出银行，选中后以"bank_item"返回
 */
public class SelectBankActivity extends NetWorkActivity {
    @ViewInject(R.id.bank_lv)
    private ListView bankLv;

    /**
     * Request code of the single bank list request; onSuccess does not check it.
     */
    private static final int BANK_LIST = 3101;

    /**
     * Kept in step with the adapter's names: both are appended in the same loop, so a list
     * position indexes the matching Bank.
     */
    private List<Bank> banks = new ArrayList<Bank>();

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "选择银行");
        setLeftIC(true, R.mipmap.nav_icon_back);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        bankLv.setAdapter(adapter);
        bankLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Putting a Bank as an extra compiles only because Bank is Serializable or
                // Parcelable; the result intent carries it under this key.
                data.putExtra("bank_item", banks.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        sendConnection(Constant.BASE_URL + Constant.BANK_LIST, BANK_LIST, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        JSONArray lists = result.optJSONArray("lists");
        // A reply without a lists array leaves the list empty and shows nothing.
        if (lists == null) {
            return;
        }
        for (int i = 0; i < lists.length(); i++) {
            Bank bank = new Bank(lists.optJSONObject(i));
            banks.add(bank);
            adapter.add(bank.getName());
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        if (!UtilTools.isEmpty(result)) {
            UtilTools.showToast(this, result);
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }
}
