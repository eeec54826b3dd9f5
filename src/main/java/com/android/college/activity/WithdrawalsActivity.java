/*
 * Collects a withdrawal amount and, when needed, the bank card to pay it into, then sends the
 * withdrawal. onCreate reads the available balance from the intent and asks the server for the
 * user's card. If a card comes back, the form turns read-only with an edit entry; a null reply or
 * a failure unlocks the fields for a first card. ensure validates the input, then either registers
 * the new card, whose success leads into the withdrawal, or withdraws straight away. A successful
 * withdrawal opens the success screen and closes this one.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class WithdrawalsActivity extends NetWorkActivity{

    /**
     * Intent extra key for the user's available balance, read as a double in onCreate.
     */
    public static final String AMOUNT_TOTAL = "amountTotal";

    /**
     * Set by hasCard and noCardInfo; ensure uses it to choose between adding a card first and
     * withdrawing at once.
     */
    private boolean isFirstAddCard = false;

    @ViewInject(R.id.name_et)
    private EditText nameET;

    @ViewInject(R.id.banknname_et)
    private TextView bankNameTV;

    @ViewInject(R.id.bankbrach_et)
    private EditText bankBranchET;

    @ViewInject(R.id.bankcode_et)
    private ContentWithSpaceEditText cardNumET;

    @ViewInject(R.id.money_et)
    private EditText moneyET;

    @ViewInject(R.id.right_layout)
    private LinearLayout rightLayout;

    @ViewInject(R.id.arrow_img)
    private ImageView arrowIMG;

    @ViewInject(R.id.select_bank)
    private RelativeLayout selectLayout;

    private static final int ADD_BANK = 3004;

    private static final int DRAWAL_CASH = 3005;

    private static final int EDIT_CARD_REQUESTCODE = 3001;

    private static final int INFO_BANK = 3003;

    /**
     * Card built from the last INFO_BANK reply and handed to the edit screen; it is null until
     * such a reply arrives.
     */
    private BankCard card;

    private static final int BANK_REQUEST_CODE = 3002;

    private double amountTotal;

    /**
     * Bank chosen in SelectBankActivity; bandCardInfo reads its id, so a first card depends on a
     * bank being picked in this screen.
     */
    private Bank bankSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true,"提现");
        setRightText(true,"编辑");
        setLeftIC(true,R.mipmap.nav_icon_back);
        // A missing extra gives 0, so any amount that passes the numeric checks in ensure then
        // exceeds the balance.
        amountTotal = getIntent().getDoubleExtra(AMOUNT_TOTAL,0);
        getBankInfo();
    }

    private void getBankInfo(){
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/user/bank",new String[]{"user_id"},new String[]{Sp.getUserId()},INFO_BANK, true);
    }

    private void bandCardInfo(String name,String bankBranch,String cardNo){
        // Sets name and card_no as the request body before the POST is sent, while user_id,
        // bank_id and branch_bank go as parameters.
        setBodyParams(new String[]{"name","card_no"},new String[]{name,cardNo});
        sendConnection(HttpRequest.HttpMethod.POST, "http://backend.college.example/frontend/web/index.php?r=v1/user/addbank",new String[]{"user_id","bank_id","branch_bank"}
                ,new String[]{Sp.getUserId(),bankSelected.getId(),bankBranch},ADD_BANK, true);
    }

    private void withdrawals(){
        // Sends the amount exactly as typed; the comparison with amountTotal has already been done
        // in ensure.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/user/withdrawcash/", new String[]{"user_id", "amount"},
                new String[]{Sp.getUserId(), moneyET.getText().toString()}, DRAWAL_CASH, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case ADD_BANK:
                // Once the new card is stored, the withdrawal follows by itself, so one ensure tap
                // makes both requests.
                withdrawals();
                break;
            case DRAWAL_CASH:
                startActivity(new Intent(this,WithdrawalsSucessActivity.class));
                finish();
                break;
            case INFO_BANK:
                // Any non-null reply is treated as an existing card; a null reply and an INFO_BANK
                // failure both lead to noCardInfo.
                if(result != null){
                    card = new BankCard(result);
                    if(card != null){
                        hasCard();
                        updateCardInfo(card);
                    }
                }else{
                    noCardInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        switch (where){
            case INFO_BANK:
                noCardInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Locks every card field and the bank picker and shows the edit entry, so only the amount
     * stays editable.
     */
    private void hasCard(){
        isFirstAddCard = false;
        rightLayout.setVisibility(View.VISIBLE);
        nameET.setEnabled(false);
        bankBranchET.setEnabled(false);
        cardNumET.setEnabled(false);
        selectLayout.setClickable(false);
        arrowIMG.setVisibility(View.INVISIBLE);
    }

    /**
     * The reverse of hasCard: card fields and picker open up, the picker arrow shows and the edit
     * entry hides.
     */
    private void noCardInfo(){
        isFirstAddCard = true;
        rightLayout.setVisibility(View.INVISIBLE);
        nameET.setEnabled(true);
        bankBranchET.setEnabled(true);
        cardNumET.setEnabled(true);
        selectLayout.setClickable(true);
        arrowIMG.setVisibility(View.VISIBLE);
    }

    private void updateCardInfo(BankCard card){
        nameET.setText(card.getName());
        bankNameTV.setText(card.getBank_name());
        bankBranchET.setText(card.getBranch_bank());
        cardNumET.setText(card.getCard_no());
    }

    @OnClick(R.id.select_bank)
    public void selectBank(View view){
        Intent bankIntent = new Intent(this,SelectBankActivity.class);
        startActivityForResult(bankIntent,BANK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case BANK_REQUEST_CODE:
                if(resultCode == RESULT_OK && data != null){
                    bankSelected = (Bank) data.getSerializableExtra("bank_item");
                    if(bankSelected != null){
                        bankNameTV.setText(bankSelected.getName());
                    }
                }
                break;
            case EDIT_CARD_REQUESTCODE:
                // After the edit screen returns RESULT_OK the card is fetched again, so the form
                // shows the saved edit.
                if(resultCode == RESULT_OK){
                    getBankInfo();
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.ensure)
    public void ensure(View view){
        String money = moneyET.getText().toString();
        String name = nameET.getText().toString();
        String bankName = bankNameTV.getText().toString();
        String bankBranch = bankBranchET.getText().toString();
        String cardNo = cardNumET.getText().toString().trim();
        // The checks run in order and stop at the first one that fails, each showing a single
        // toast.
        if(UtilTools.isEmpty(money)){
            UtilTools.showToast(this,"请输入提现金额");
        }else{
            // Because of the short circuit, Double.parseDouble only runs on text that one of the
            // two format checks accepts. With a balance of 30, "50" stops here while "20" goes on.
            if((UtilTools.isPositiveDecimal(money) || UtilTools.isPositiveInteger(money)) && Double.parseDouble(money) > amountTotal){
                UtilTools.showToast(this,"提现金额不可多于总余额");
            }else{
                if(isFirstAddCard){
                    // For a first card, name, bank, branch and number must all be non-empty,
                    // checked in that order.
                    if(UtilTools.isEmpty(name)){
                        UtilTools.showToast(this,"请输入持卡人姓名");
                    }else if(UtilTools.isEmpty(bankName)){
                        UtilTools.showToast(this,"请选择银行");
                    }else if(UtilTools.isEmpty(bankBranch)){
                        UtilTools.showToast(this,"请输入开户支行");
                    }else if(UtilTools.isEmpty(cardNo)){
                        UtilTools.showToast(this,"请输入银行卡号");
                    }else{
                        // Every "+" is removed after trimming, so "12+34" is sent as "1234".
                        if(cardNo.contains("+")){
                            cardNo = cardNo.replace("+","");
                        }
                        bandCardInfo(name,bankBranch,cardNo);
                    }
                }else{
                    withdrawals();
                }
            }
        }
    }

    @OnClick(R.id.back)
    public void back(View view){
        finish();
    }

    @OnClick(R.id.right_layout)
    public void edit(View view){
        Intent edit = new Intent(this,EditBankcarkActivity.class);
        // Passes the current card, which is still null if no card reply has arrived.
        edit.putExtra("bank_card",card);
        startActivityForResult(edit,EDIT_CARD_REQUESTCODE);
    }
}
