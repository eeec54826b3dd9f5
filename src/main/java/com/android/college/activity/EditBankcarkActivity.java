/*
 * Edits a saved bank card. The fields are prefilled from the BankCard in the BANK_CARD extra, and
 * the bank can be changed by picking one in SelectBankActivity. ensure checks that every field is
 * filled, then bandCardInfo submits the card under EDIT_BANK. On success the screen returns
 * RESULT_OK and closes; on failure the result text is shown as a toast.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Bank;
import com.android.college.bean.BankCard;
import com.android.college.custom.ContentWithSpaceEditText;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 编辑银行卡信息
 */
public class EditBankcarkActivity extends NetWorkActivity {

    /**
     * Intent extra key for the card to edit. If the extra is absent, card is null and the fields
     * start empty.
     */
    public static final String BANK_CARD = "bank_card";

    @ViewInject(R.id.name_et)
    private EditText nameET;
    @ViewInject(R.id.banknname_et)
    private TextView bankNameTV;
    @ViewInject(R.id.bankbrach_et)
    private EditText bankBranchET;
    @ViewInject(R.id.bankcode_et)
    private ContentWithSpaceEditText cardNumET;

    /**
     * BANK_REQUEST_CODE matches the bank picker's result in onActivityResult; EDIT_BANK tags the
     * submit request for onSuccess.
     */
    private static final int BANK_REQUEST_CODE = 4002;
    private static final int EDIT_BANK = 4004;
    /**
     * bankSelected is set only after a bank is picked and takes precedence over the card's own
     * bank id.
     */
    private Bank bankSelected;
    private BankCard card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bankcark);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "编辑银行卡信息");
        setLeftIC(true, R.mipmap.nav_icon_back);
        card = (BankCard) getIntent().getSerializableExtra(BANK_CARD);
        if (card != null) {
            nameET.setText(card.getName());
            bankNameTV.setText(card.getBank_name());
            bankBranchET.setText(card.getBranch_bank());
            cardNumET.setText(card.getCard_no());
        }
    }

    /**
     * Chooses the bank id: the newly picked bank first, otherwise the card's stored bank,
     * otherwise an empty string. Name and card number are set as body params before the POST,
     * while user id, bank id and branch go as the request's named params.
     */
    private void bandCardInfo(String name, String bankBranch, String cardNo) {
        String bandID = "";
        if (bankSelected != null) {
            bandID = bankSelected.getId();
        } else {
            if (card != null) {
                bandID = card.getBank_id();
            }
        }
        setBodyParams(new String[]{"name", "card_no"}, new String[]{name, cardNo});
        sendConnection(HttpRequest.HttpMethod.POST, "http://backend.college.example/frontend/web/index.php?r=v1/user/addbank",
                new String[]{"user_id", "bank_id", "branch_bank"},
                new String[]{Sp.getUserId(), bandID, bankBranch}, EDIT_BANK, true);
    }


    @Override
    protected void onFailure(String result, int where, String code) {
        UtilTools.showToast(this, result);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        // Any success response for EDIT_BANK closes the screen with RESULT_OK, without checking a
        // stat field.
        switch (where) {
            case EDIT_BANK:
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @OnClick(R.id.edit_back_bank_tv)
    public void ensure(View v) {
        //提交编辑信息
        String name = nameET.getText().toString();
        // Only the card number is trimmed; the other fields are checked and sent as typed.
        String bankName = bankNameTV.getText().toString();
        String bankBranch = bankBranchET.getText().toString();
        String cardNo = cardNumET.getText().toString().trim();
        // Checks run in field order, and only the first empty field gets a toast.
        if (UtilTools.isEmpty(name)) {
            UtilTools.showToast(this, "请输入持卡人姓名");
        } else if (UtilTools.isEmpty(bankName)) {
            UtilTools.showToast(this, "请选择银行");
        } else if (UtilTools.isEmpty(bankBranch)) {
            UtilTools.showToast(this, "请输入开户支行");
        } else if (UtilTools.isEmpty(cardNo)) {
            UtilTools.showToast(this, "请输入银行卡号");
        } else {
            // String.replace removes every "+" in the number, not just the first one.
            if (cardNo.contains("+")) {
                cardNo = cardNo.replace("+", "");
            }
            bandCardInfo(name, bankBranch, cardNo);
        }
    }

    @OnClick(R.id.edit_bank_tv)
    public void selectBank(View v) {
        Intent bank = new Intent(this, SelectBankActivity.class);
        startActivityForResult(bank, BANK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BANK_REQUEST_CODE:
                // If the picker was cancelled or returned no data, the earlier selection stays.
                if (resultCode == RESULT_OK && data != null) {
                    // The key "bank_item" has to match the extra name the picker puts its result
                    // under.
                    bankSelected = (Bank) data.getSerializableExtra("bank_item");
                    if (bankSelected != null) {
                        bankNameTV.setText(bankSelected.getName());
                    }
                }
                break;
        }
    }

    @OnClick(R.id.nav_left_layout)
    public void back(View v) {
        finish();
    }


}
