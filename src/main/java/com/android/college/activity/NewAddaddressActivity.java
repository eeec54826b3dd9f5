/*
 * Lets the user enter a recipient name, phone number, detailed address and a province/city pair,
 * then creates a new delivery address or updates an existing one on the server. At start it
 * requests the whole area tree. That response fills two parallel lists for a two-level picker and,
 * when an address was passed in, finds its province and city IDs by matching names. The picker
 * listener and that name matching are the only places that set provinceID and cityID, and the save
 * button requires both. Each request carries a tag constant, and onSuccess switches on that tag to
 * handle the matching response.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Area;
import com.android.college.bean.ExpressAddress;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class NewAddaddressActivity extends NetWorkActivity implements View.OnClickListener {
    /**
     * Intent extra keys. IS_EDIT makes save send an update instead of a create. ADDRESS_EDIT
     * carries the ExpressAddress that prefills the form and, when editing, supplies the
     * address_id.
     */
    public final static String IS_EDIT="is_edit";
    public final static String ADDRESS_EDIT="edit";
    ExpressAddress expressAddress;
    boolean isEdit;
    @ViewInject(R.id.address_et)
    EditText addressET;
    @ViewInject(R.id.phone_et)
    EditText phoneET;
    @ViewInject(R.id.name_et)
    EditText nameET;
    @ViewInject(R.id.province_addr)
    TextView provinceTV;
    /**
     * province and city hold the names last picked. The ID fields start as empty strings, so the
     * save checks treat "nothing chosen yet" as missing.
     */
    String province;
    String city;
    String provinceID="";
    String cityID="";
    BasePickerView basePickerView;
    OptionsPickerView pvOptions;
    /**
     * Tags passed to sendConnection and handed back to onSuccess to tell the responses apart.
     */
    private static final int CREATE_ADDRESS=6002;
    private static final int EDIT_ADDRESS=6004;
    private static final int AREA_LIST=6005;
    /**
     * Parallel lists: areaCityList.get(i) holds the cities of areaProvinceList.get(i). Both are
     * appended in the same loop pass, so the picker's province and city indexes line up.
     */
    ArrayList<Area> areaProvinceList=new ArrayList<>();
    ArrayList<ArrayList<Area>> areaCityList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_addaddress);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true,"新增地址");
        basePickerView=new BasePickerView(this);
        // The listener is attached before any data exists; the picker gets its items only in the
        // AREA_LIST response.
        pvOptions =new OptionsPickerView<>(this);
        pvOptions.setTitle("选择省份");
        pvOptions.setOnoptionsSelectListener(cityListener);
        isEdit=getIntent().getBooleanExtra(IS_EDIT,false);
        expressAddress=(ExpressAddress)getIntent().getSerializableExtra(ADDRESS_EDIT);
        // The prefill shows province and city joined with no separator, so province "A" and city
        // "B" display as "AB". The IDs stay empty until the area response matches these names.
        if(expressAddress!=null){
            nameET.setText(expressAddress.getUser_name());
            phoneET.setText(expressAddress.getTelphone());
            addressET.setText(expressAddress.getAddr());
            provinceTV.setText(expressAddress.getProvince()+expressAddress.getCity());
        }
        findViewById(R.id.ensure).setOnClickListener(this);
        findViewById(R.id.province_layout).setOnClickListener(this);
        requestPorvince();
    }

    /**
     * Asks for page 0 with size 10000 under parent id 0, so all provinces with their nested city
     * children arrive in one response.
     */
    private void requestPorvince() {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=area/index",
                new String[]{"page","size","parentid"},
                new String[]{"0","10000","0"},
                AREA_LIST, true);
    }

    @OnClick(R.id.nav_layout)
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ensure:
                // Checks run in a fixed order and stop at the first failure with a single toast:
                // name, phone present, phone format, province, city, detailed address.
                String name = nameET.getText().toString();
                String phone = phoneET.getText().toString();
                String address = addressET.getText().toString();
                if (UtilTools.isEmpty(name)) {
                    UtilTools.showToast(this, "请输入姓名");
                } else if (UtilTools.isEmpty(phone)) {
                    UtilTools.showToast(this, "请输入电话");
                } else if (phone.length() == 11 && phone.startsWith("1")) {
                    // The IDs come from the picker or from name matching in the area response.
                    // Saving an edited address before that response arrives therefore stops at the
                    // province prompt.
                    if (UtilTools.isEmpty(provinceID)) {
                        UtilTools.showToast(this, "请选择省份");
                    } else if (UtilTools.isEmpty(cityID)) {
                        UtilTools.showToast(this, "请选择城市");
                    } else if (UtilTools.isEmpty(address)) {
                        UtilTools.showToast(this, "请输入详细地址");
                    } else {
                        if (isEdit) {
                            editItem(name, phone, address);
                        } else {
                            createNew(name, phone, address);
                        }
                    }
                } else {
                    UtilTools.showToast(this, "请输入正确的电话号码");
                }
                break;
            case R.id.province_layout:
                // The picker opens only once at least one province has loaded; taps before that do
                // nothing.
                if(areaProvinceList!=null&&areaProvinceList.size()>0) {
                    pvOptions.show();
                }
                break;
        }
    }

    /**
     * Creates the address under the user ID stored in Sp; the reply is handled under
     * CREATE_ADDRESS.
     */
    private void createNew(String name,String phone,String address) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=address/create",
                new String[]{"user_id", "user_name",
                        "telphone", "province",  "city",  "addr"},
                new String[]{Sp.getUserId(), name,phone,
                        provinceID, cityID, address},
                CREATE_ADDRESS, true);
    }

    /**
     * The update is keyed by the passed-in address's ID rather than the user ID. With no
     * ExpressAddress extra, nothing is sent.
     */
    private void editItem(String name,String phone,String address) {
        if(expressAddress!=null){
            sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=address/update",
                    new String[]{"address_id","user_name",
                            "telphone", "province",  "city",  "addr"},
                    new String[]{expressAddress.getId(),name,phone,
                            provinceID,cityID, address},
                    EDIT_ADDRESS, true);
        }
    }
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case CREATE_ADDRESS:
                // Only stat "1" counts as success: it returns RESULT_OK to the caller and closes.
                // Any other stat leaves the form open with no message.
                if(result!=null){
                    String status=result.optString("stat");
                    if(!UtilTools.isEmpty(status)&&status.equals("1")){
                        UtilTools.showToast(this,"操作成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                break;
            case EDIT_ADDRESS:
                if(result!=null){
                    String status=result.optString("stat");
                    if(!UtilTools.isEmpty(status)&&status.equals("1")){
                        UtilTools.showToast(this,"操作成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                break;
            case AREA_LIST:
                if(result!=null){
                    String status=result.optString("stat");
                    if(!UtilTools.isEmpty(status)&&status.equals("1")){
                        JSONObject jsonObject=result.optJSONObject("data");
                        if(jsonObject!=null){
                            JSONArray listsArray=jsonObject.optJSONArray("lists");
                            // A missing "lists" array gives zero iterations and an empty picker.
                            for(int i=0;listsArray!=null&&i<listsArray.length();i++) {
                                JSONObject object = listsArray.optJSONObject(i);
                                if (object != null) {
                                    Area areaProvice = new Area();
                                    areaProvice.setName(object.optString("name"));
                                    areaProvice.setId(object.optString("id"));
                                    areaProvice.setOrd(object.optString("ord"));
                                    JSONArray cityArray = object.optJSONArray("children");
                                    ArrayList<Area> areaCities = new ArrayList<Area>();
                                    // A province with no children still gets an empty city list,
                                    // so both lists keep the same length.
                                    if (cityArray != null && cityArray.length() > 0) {
                                        for (int m = 0; m < cityArray.length(); m++) {
                                            JSONObject cityObject = cityArray.optJSONObject(m);
                                            Area areaCity = new Area();
                                            areaCity.setName(cityObject.optString("name"));
                                            areaCity.setId(cityObject.optString("id"));
                                            areaCity.setOrd(cityObject.optString("ord"));
                                            areaCities.add(areaCity);
                                            // Recovers the IDs of the address passed in by
                                            // comparing names. If several pairs match, the last
                                            // one seen wins; with no match the IDs stay empty.
                                            if (expressAddress != null && areaProvice.getName().equals(expressAddress.getProvince()) && areaCity.getName().equals(expressAddress.getCity())) {
                                                provinceID = areaProvice.getId();
                                                cityID = areaCity.getId();
                                            }
                                        }
                                    }
                                    areaCityList.add(areaCities);
                                    areaProvinceList.add(areaProvice);
                                }
                            }
                            // Hands both levels to the picker and turns off cyclic scrolling.
                            pvOptions.setPicker(areaProvinceList,areaCityList, true);
                            pvOptions.setCyclic(false);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Network failures are ignored: no message is shown and the form stays as it is.
     */
    @Override
    protected void onFailure(String result, int where, String code) {

    }

    /**
     * options1 is the province index and option2 the city index within that province; options3 is
     * not read.
     */
    private OptionsPickerView.OnOptionsSelectListener cityListener =new OptionsPickerView.OnOptionsSelectListener() {
        @Override
        public void onOptionsSelect(int options1, int option2, int options3) {
            if(areaProvinceList.get(options1)!=null){
                province=areaProvinceList.get(options1).getName();
                provinceID=areaProvinceList.get(options1).getId();
            }
            // City values are cleared first. Picking a province with an empty city list leaves
            // cityID as "", so save then asks for a city. For example, options1=3 and option2=0
            // with areaCityList.get(3) empty keeps city at "".
            city="";
            cityID="";
            if(areaCityList.size()>0){
                if(areaCityList.get(options1).size()>option2){
                    if(areaCityList.get(options1).get(option2)!=null){
                        city=areaCityList.get(options1).get(option2).getName();
                        cityID=areaCityList.get(options1).get(option2).getId();
                    }
                }
            }
            // Shows the names joined with no separator, the same way onCreate does.
            provinceTV.setText(province+city);
        }
    };
}
