/*
 * Builds and submits a courier send order. On create it loads two lists: pickup sites and courier
 * companies. The user then picks a sender and a receiver address through NewSelectAddressActivity
 * and a site and a company through option pickers. Each server response returns to onSuccess under
 * the request code given to sendConnection, which fills expressSites and expressCompanyList for
 * the pickers. The picker callbacks and onActivityResult set siteID, companyID, addressSend and
 * addressReceive. The confirm button checks these in turn and sends the create request. A
 * successful create opens NewSendSucessActivity with the order id and closes this screen.
 */
package com.android.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.ExpressAddress;
import com.android.college.bean.ExpressCompany;
import com.android.college.bean.ExpressSite;
import com.android.college.pickerview.OptionsPickerView;
import com.android.college.pickerview.view.BasePickerView;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSendExpressActivity extends NetWorkActivity implements View.OnClickListener {
    /**
     * SITE_LIST, EXPRESS_COMPANY and CREATA_EXPRESS come back as where in onSuccess, while the two
     * address codes come back as requestCode in onActivityResult, so the values within each group
     * must stay distinct.
     */
    private static final int SITE_LIST = 6006;
    private static final int REQUEST_ADDRESS_SEND = 6007;
    private static final int REQUEST_ADDRESS_RECEIVE = 6008;
    private static final int EXPRESS_COMPANY = 6009;
    private static final int CREATA_EXPRESS = 7000;
    BasePickerView basePickerView;
    OptionsPickerView<ExpressSite> sitePickerView;
    OptionsPickerView<ExpressCompany> companyPickerView;
    /**
     * Filled only by a successful SITE_LIST response; the site picker's options1 index reads
     * straight from this list, so it must not change between showing the picker and the selection
     * callback.
     */
    ArrayList<ExpressSite> expressSites = new ArrayList<ExpressSite>();
    @ViewInject(R.id.send_addr)
    TextView sendExAddrTV;//寄快递人地址信息
    @ViewInject(R.id.receive_addr)
    TextView receiveExAddTV;//收快递人地址信息
    @ViewInject(R.id.station_addr)
    TextView stationTV;//快递站点
    /**
     * Empty until a site is picked; the confirm checks treat empty as not chosen, and companyID
     * below works the same way.
     */
    String siteID = "";
    @ViewInject(R.id.company_addr)
    TextView companyTV;

    String companyID = "";
    /**
     * Both addresses are set only in onActivityResult, after the check that the two do not share
     * an id; null means not chosen yet.
     */
    ExpressAddress addressSend; //寄件人地址
    ExpressAddress addressReceive;//收件人地址
    /**
     * Filled by a successful EXPRESS_COMPANY response with one entry per key of its data object,
     * in the order JSONObject.keys() yields them.
     */
    ArrayList<ExpressCompany> expressCompanyList = new ArrayList<ExpressCompany>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_send_express);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, "寄快递");
        // The pickers are created once and reused; each tap on a layout reloads their options and
        // registers a fresh selection listener.
        basePickerView = new BasePickerView(this);
        sitePickerView = new OptionsPickerView<ExpressSite>(this);
        companyPickerView = new OptionsPickerView<ExpressCompany>(this);
        findViewById(R.id.send_layout).setOnClickListener(this);
        findViewById(R.id.receive_layout).setOnClickListener(this);
        findViewById(R.id.station_layout).setOnClickListener(this);
        findViewById(R.id.company_layout).setOnClickListener(this);
        findViewById(R.id.ensure).setOnClickListener(this);

        // Both lists are requested up front; until their responses arrive, tapping the site or
        // company row shows the empty toast instead of a picker.
        requestSite();
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    private void requestSite() {
        // Asks for page "0" with size "1000" and the user id in one request, so the site picker
        // holds only what this single page returns.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=expresssite/index", new String[]{"page", "size", "user_id"}, new String[]{"0", "1000", Sp.getUserId()}, SITE_LIST, true);
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=expresscompany/list", EXPRESS_COMPANY, true);
    }

    private void sendExpress(String sendID, String receiveID, String siteID, String companyID) {
        // The key and value arrays are matched by position, so a new parameter must be added at
        // the same index in both.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=express/create", new String[]{"user_id", "sender_addr", "receive_addr", "expresssite_id", "expresscompany_id"}, new String[]{Sp.getUserId(), sendID, receiveID, siteID, companyID}, CREATA_EXPRESS, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case SITE_LIST: {
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // The list is cleared only once a data object is present, so a reply
                            // without data keeps the sites from any earlier load.
                            expressSites.clear();
                            result.optInt("cnt");
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray != null && listsArray.length() > 0) {
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject proObject = listsArray.optJSONObject(i);
                                    // Null array entries are skipped, so the list index can differ
                                    // from the JSON index; the picker uses only the list index, so
                                    // this stays consistent.
                                    if (proObject != null) {
                                        ExpressSite site = new ExpressSite(proObject);
                                        expressSites.add(site);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case EXPRESS_COMPANY: {
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        // Unlike the site branch, clearing happens before the data check, so a
                        // stat "1" reply with no data object empties the company list.
                        expressCompanyList.clear();
                        if (jsonObject != null) {
                            Iterator<String> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Each key becomes the first constructor argument and its string
                                // value the second; for example, data {"5":"abc"} yields one
                                // ExpressCompany built from "5" and "abc".
                                String value = jsonObject.optString(key);
                                ExpressCompany company = new ExpressCompany(key, value);
                                expressCompanyList.add(company);
                            }
                        }
                    }
                }
                break;
            }
            case CREATA_EXPRESS: {
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject dataOBJ = result.optJSONObject("data");
                        if (dataOBJ != null) {
                            String order_id = dataOBJ.optString("order_id");
                            // Only a non-empty order id moves on to the success screen; otherwise
                            // the form stays open with no message.
                            if (!UtilTools.isEmpty(order_id)) {
                                Intent intent = new Intent(this, NewSendSucessActivity.class);
                                intent.putExtra(NewSendSucessActivity.SUCESS_MSG, order_id);
                                startActivity(intent);
                                // Finishing after the start means pressing back from the success
                                // screen does not return to the filled-in form.
                                finish();
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_layout: {//寄件人
                Intent address = new Intent(this, NewSelectAddressActivity.class);
                // Both address rows open the same selector; only the request code tells
                // onActivityResult which address to fill.
                startActivityForResult(address, REQUEST_ADDRESS_SEND);
            }
            break;
            case R.id.receive_layout: {//收件人
                Intent recevi = new Intent(this, NewSelectAddressActivity.class);
                startActivityForResult(recevi, REQUEST_ADDRESS_RECEIVE);
            }
            break;
            case R.id.station_layout: {//站点
                if (expressSites != null && expressSites.size() > 0) {
                    sitePickerView.setCancelable(true);
                    sitePickerView.setPicker(expressSites);
                    sitePickerView.setCyclic(false);
                    sitePickerView.setTitle("选择站点");
                    // The highlight starts on the first entry every time, not on the site chosen
                    // before.
                    sitePickerView.setSelectOptions(0);
                    sitePickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // Only options1 is read, as the index into expressSites; the id is
                            // kept for the request and the name is shown.
                            siteID = expressSites.get(options1).getId();
                            stationTV.setText(expressSites.get(options1).getSite_name());
                        }
                    });
                    sitePickerView.show();
                } else {
                    UtilTools.showToast(this, "没有相关站点信息");
                }
                break;
            }
            case R.id.company_layout: {//快递公司
                if (expressCompanyList != null && expressCompanyList.size() > 0) {
                    companyPickerView.setCancelable(true);
                    companyPickerView.setPicker(expressCompanyList);
                    companyPickerView.setCyclic(false);
                    companyPickerView.setTitle("选择快递公司");
                    companyPickerView.setSelectOptions(0);
                    companyPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // options1 indexes expressCompanyList; the id goes into the create
                            // request and the name into the row text.
                            companyID = expressCompanyList.get(options1).getId();
                            companyTV.setText(expressCompanyList.get(options1).getName());
                        }
                    });
                    companyPickerView.show();
                } else {
                    UtilTools.showToast(this, "没有快递公司可选");
                }
                break;
            }
            case R.id.ensure: {
                // The checks run in a fixed order and only the first missing item is reported;
                // with no addresses and no site chosen, only the sender toast appears.
                if (addressSend == null) {
                    UtilTools.showToast(this, "请选择寄件人地址");
                } else if (addressReceive == null) {
                    UtilTools.showToast(this, "请选择收件人地址");
                } else if (UtilTools.isEmpty(siteID)) {
                    UtilTools.showToast(this, "请选择站点");
                } else if (UtilTools.isEmpty(companyID)) {
                    UtilTools.showToast(this, "请选择快递公司");
                } else {
                    // Only the ids of the two addresses go to the server, not their display text.
                    sendExpress(addressSend.getId(), addressReceive.getId(), siteID, companyID);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADDRESS_SEND: {
                // A cancelled selection or a missing intent leaves the current address as it was.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The selector returns the chosen ExpressAddress as a Serializable extra under
                    // the key "item".
                    ExpressAddress picked = (ExpressAddress) data.getExtras().getSerializable("item");
                    if (picked != null) {
                        // An address with the same id as the current receiver is refused; the
                        // toast shows and addressSend keeps its previous value.
                        if (addressReceive != null && !UtilTools.isEmpty(addressReceive.getId()) && addressReceive.getId().equals(picked.getId())) {
                            UtilTools.showToast(this, "寄件地址和收件地址不可是同一个");
                        } else {
                            addressSend = picked;
                            // Province, city and street address are joined with no separator
                            // between them.
                            sendExAddrTV.setText(addressSend.getProvince() + addressSend.getCity() + addressSend.getAddr());
                        }
                    }
                }
            }
            break;
            case REQUEST_ADDRESS_RECEIVE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ExpressAddress picked = (ExpressAddress) data.getExtras().getSerializable("item");
                    if (picked != null) {
                        // Mirror of the sender check: a receiver whose id matches the chosen
                        // sender is refused, and addressReceive keeps its previous value.
                        if (addressSend != null && !UtilTools.isEmpty(addressSend.getId()) && picked.getId().equals(addressSend.getId())) {
                            UtilTools.showToast(this, "寄件地址和收件地址不可是同一个");
                        } else {
                            addressReceive = picked;
                            receiveExAddTV.setText(addressReceive.getProvince() + addressReceive.getCity() + addressReceive.getAddr());
                        }

                    }
                }
            }
            break;
        }
    }
}
