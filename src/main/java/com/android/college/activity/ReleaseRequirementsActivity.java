/*
 * Collects a time-bank request from the user (title, category, date and half-day, place, head
 * count, payment method, price, description and an optional picture) and publishes it in two
 * network steps. Pickers fill both the visible TextViews and the id fields (category_id, payway,
 * appointment_time, noon) that release() later sends. The payment choices come from a payway
 * request fired in onCreate, which onSuccess parses into paywayCond. An optional picture is taken
 * from the album or camera, cropped, and its Uri kept in photoUri. ensureRelease validates the
 * form, uploads the picture by POST, then calls release() with the returned picture URL; a
 * successful create response opens ReleaseSuccessActivity and finishes this screen.
 */
package com.android.college.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Conditions;
import com.android.college.bean.ManagerItem;
import com.android.college.custom.ActionSheetDialog;
import com.android.college.custom.CircleImageView;
import com.android.college.custom.MyToast;
import com.android.college.pickerview.CustomTimePickerView;
import com.android.college.pickerview.OptionsPickerView;
import com.android.college.utils.BitmapUtil;
import com.android.college.utils.CropUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.ccwant.photo.selector.util.MD5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布需求
 */
public class ReleaseRequirementsActivity extends NetWorkActivity {


    /**
     * Request codes passed to sendConnection and handed back as where to onSuccess and onFailure,
     * telling the create call from the payway call.
     */
    private static final int RELEASE_REQUIR = 80008;
    private static final int PAYWAY_BANKT = 80009;
    /**
     * Intent extra key under which the caller passes the serializable list of category Conditions
     * read into categoryCondList.
     */
    public static final String CONDITIONS_LIST = "conditions";
    /**
     * Category options shown by the type picker; a list position selects both the displayed name
     * and category_id.
     */
    private ArrayList<Conditions> categoryCondList;
    @ViewInject(R.id.title_release)
    private TextView releastTitle;
    @ViewInject(R.id.style_release)
    private TextView releaseStyle;
    @ViewInject(R.id.time_release)
    private TextView releaseTime;
    @ViewInject(R.id.address_release)
    private EditText releaseAddress;
    @ViewInject(R.id.number_release)
    private TextView releaseNumber;
    @ViewInject(R.id.number_tag)
    private TextView tagNumber;
    @ViewInject(R.id.pay_style)
    private TextView payStyle;
    @ViewInject(R.id.cost)
    private TextView releaseCost;
    @ViewInject(R.id.content_desc)
    private EditText releseDesc;
    OptionsPickerView pvOptionsStyle;
    OptionsPickerView pvOptionsNumber;
    OptionsPickerView pvOptionsPayway;
    CustomTimePickerView pvTime;
    /**
     * Payment options filled from the payway response, one Conditions per JSON key other than stat
     * and msg, with the key as id and the value as name.
     */
    ArrayList<Conditions> paywayCond = new ArrayList<>();

    /**
     * Working copy of the cost; reduce and add re-read it from releaseCost on each tap, so the
     * TextView holds the real value.
     */
    private int price;
    private String category_id;
    /**
     * Date part and half-day code from the time picker, sent as separate parameters; both stay
     * null until an accepted time is picked.
     */
    private String appointment_time;
    private String noon;
    /**
     * area, brief and number are copied from the form in ensureRelease just before the upload
     * starts.
     */
    private String area = "";
    private String brief = "";
    /**
     * Set from data.picUrl in the upload response before release() is called.
     */
    private String icon = "";
    private String number;
    private String payway;

    @ViewInject(R.id.user_img)
    private CircleImageView circleImageView;
    /**
     * Uri of the camera output file or the album pick; the crop step works on it, and
     * ensureRelease uploads the file it points to.
     */
    private Uri photoUri;
    private ActionSheetDialog dialog;

    /**
     * Request codes for startActivityForResult; both camera and album results are forwarded to the
     * crop step, whose result returns under REQUEST_OPEN_ALBUM.
     */
    private static final int REQUEST_OPEN_ALBUM = 2;//裁剪
    private static final int REQUEST_OPEN_ALBUM_KITKAT = 3;//相册
    private static final int REQUEST_OPEN_PHOTO = 4;//拍照

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_requirements);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);

        setText(true, "发布需求");
        setLeftIC(true, R.mipmap.nav_icon_back);
        // Unchecked cast; the caller must put an ArrayList<Conditions> under CONDITIONS_LIST for
        // the type picker to have rows.
        categoryCondList = (ArrayList<Conditions>) getIntent().getSerializableExtra(CONDITIONS_LIST);
        pvOptionsStyle = new OptionsPickerView(this);
        pvOptionsNumber = new OptionsPickerView(this);
        pvOptionsPayway = new OptionsPickerView(this);
        // Fetched up front so paywayCond is filled before the user opens the payment picker; the
        // result arrives in onSuccess under PAYWAY_BANKT.
        getPayway();

        pvTime = new CustomTimePickerView(this, CustomTimePickerView.Type.YE_MOU_DAY_NOON, true);
        Calendar calendar = Calendar.getInstance();
        // The year wheel spans the current year and the next, e.g. Y and Y+1.
        pvTime.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 1);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setTitle("选择时间");
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new CustomTimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, int joinTime, String time) {
                // Dates rejected by UtilTools.isUserableTime reopen the picker and show a toast
                // asking for a time within one month; only accepted dates update the form fields.
                if (UtilTools.isUserableTime(date)) {
                    releaseTime.setText(UtilTools.getTime(date) + " " + time);
                    appointment_time = UtilTools.getTime(date);
                    // joinTime is the half-day index from the picker, sent as text in the noon
                    // parameter.
                    noon = joinTime + "";
                } else {
                    pvTime.show();
                    UtilTools.showToast(ReleaseRequirementsActivity.this, "请选择当前1个月内的时间");
                }
            }
        });
    }

    /**
     * Sends the create request by GET; the key and value arrays pair up by position, so a new
     * field needs a key and a value at the same index. title and price are read from the views
     * here, while the other values come from fields set by the pickers and ensureRelease.
     */
    public void release(String icon) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.example/frontend/web/index.php?r=v1/timebank/create",
                new String[]{"user_id", "title", "category_id", "appointment_time", "noon",
                        "area", "number", "payway", "price", "brief", "icon"},
                new String[]{Sp.getUserId(), releastTitle.getText().toString(), category_id,
                        appointment_time, noon, area, number, payway, releaseCost.getText().toString(), brief, icon}, RELEASE_REQUIR, true);
    }

    private void getPayway() {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.example/frontend/web/index.php?r=v1/timebank/payway",
                PAYWAY_BANKT, false);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        // where is the request code given to sendConnection and selects which response is handled.
        switch (where) {
            case RELEASE_REQUIR:
                if (result != null) {
                    // The success screen is filled from the server's echo of title, brief and icon
                    // rather than from the form, and category "bank" selects its time-bank texts.
                    Intent release = new Intent(ReleaseRequirementsActivity.this, ReleaseSuccessActivity.class);
                    release.putExtra(ReleaseSuccessActivity.CATEGORY, "bank");
                    release.putExtra(ReleaseSuccessActivity.TITLE, result.optString("title"));
                    release.putExtra(ReleaseSuccessActivity.BRIEF, result.optString("brief"));
                    release.putExtra(ReleaseSuccessActivity.THUMB_ICON, result.optString("icon"));
                    startActivity(release);
                    // Finishing drops this form from the back stack, so back from the success
                    // screen skips it.
                    finish();
                }
                break;
            case PAYWAY_BANKT:
                if (result != null) {
                    // Every response key apart from stat and msg becomes a payment option, e.g.
                    // {"stat":"1","msg":"ok","1":"cash"} yields one option with id "1" and name
                    // "cash"; the order follows JSONObject key iteration.
                    Iterator keys = result.keys();
                    while (keys.hasNext()) {
                        Conditions conditions = new Conditions();
                        String key = keys.next().toString();
                        if (key.equals("stat") || key.equals("msg")) {
                            continue;
                        }
                        String value = result.optString(key);
                        conditions.setId(key);
                        conditions.setName(value);
                        paywayCond.add(conditions);
                    }
                }
                break;

        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // A failure of either request shows the server message in an image toast; the form keeps
        // its values for another try.
        MyToast.makeImgAndTextToast(ReleaseRequirementsActivity.this, getResources().getDrawable(R.mipmap.toast_fail),
                result, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.user_img)
    public void selectUserImg(View view) {
        // Action sheet with an album entry and a camera entry; each needs external storage per
        // UtilTools.isSDCard and otherwise only shows a toast.
        dialog = new ActionSheetDialog(ReleaseRequirementsActivity.this).builder()
                .setCanceledOnTouchOutside(true).addSheetItem("从相册上传",
                        ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (UtilTools.isSDCard()) {
                                    CropUtil.showFileChooser(ReleaseRequirementsActivity.this, REQUEST_OPEN_ALBUM_KITKAT);
                                } else {
                                    UtilTools.showToast(ReleaseRequirementsActivity.this, "手机没有安装sd卡");
                                }
                            }
                        })
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (UtilTools.isSDCard()) {
                                    // The camera writes the full picture to photoUri given as
                                    // EXTRA_OUTPUT, so the result intent carries no image and the
                                    // Uri must stay in the field until the result returns.
                                    photoUri = CropUtil.userCamera();
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    startActivityForResult(cameraIntent, REQUEST_OPEN_PHOTO);
                                } else {
                                    UtilTools.showToast(ReleaseRequirementsActivity.this, "手机没有安装sd卡");
                                }
                            }
                        });
        dialog.show();
    }


    // 根据requestCode处理相册、相机和裁剪的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Results that are not RESULT_OK are ignored for all three request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_OPEN_PHOTO:// 拍照
                if (RESULT_OK == resultCode) {
                    try {
                        // The camera picture goes to the crop screen, whose result comes back as
                        // REQUEST_OPEN_ALBUM.
                        CropUtil.cropImageUriByTakePhoto(this, REQUEST_OPEN_ALBUM, photoUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_OPEN_ALBUM_KITKAT:
                if (resultCode == RESULT_OK && null != data) {
                    this.photoUri = null;
                    // The album choice replaces photoUri with the picked content Uri before
                    // cropping.
                    photoUri = data.getData();//选择相片uri
                    if (photoUri != null) {
                        CropUtil.cropImageUriByTakePhoto(this, REQUEST_OPEN_ALBUM, photoUri);
                    }
                }
                break;

            case REQUEST_OPEN_ALBUM:
                try {
                    if (RESULT_OK == resultCode) {
                        if (null != photoUri) {
                            // After cropping, the picture is decoded from photoUri and shown in
                            // the round avatar; the same Uri is what ensureRelease uploads.
                            Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(this, photoUri);
                            circleImageView.setImageBitmap(bitmap);// 将图片显示在ImageView
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @OnClick(R.id.select_style)
    public void selectStyle(View view) {
        pvOptionsStyle.setCancelable(true);
        // Picker rows are the names in categoryCondList, so options1 indexes straight back into
        // that list.
        pvOptionsStyle.setPicker(ManagerItem.getStringStyleList(categoryCondList));//返回需要显示的数据
        pvOptionsStyle.setCyclic(false);
        pvOptionsStyle.setTitle("选择类型");
        // Preselects the row whose name matches the current text, so reopening shows the earlier
        // choice.
        pvOptionsStyle.setSelectOptions(ManagerItem.getStylePositon(categoryCondList, releaseStyle.getText().toString()));
        pvOptionsStyle.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                releaseStyle.setText(categoryCondList.get(options1).getName());
                category_id = categoryCondList.get(options1).getId();
            }
        });
        pvOptionsStyle.show();
    }

    @OnClick(R.id.select_number)
    public void selectNumber(View view) {
        pvOptionsNumber.setCancelable(true);
        pvOptionsNumber.setPicker(ManagerItem.getNumberList());//返回需要显示的数据
        pvOptionsNumber.setCyclic(false);
        pvOptionsNumber.setTitle("选择人数");
        String numStr = releaseNumber.getText().toString();
        // The text is empty before the first pick; it then counts as 0 and the wheel starts on row
        // 0.
        if (UtilTools.isEmpty(numStr)) numStr = "0";
        int numParse = Integer.parseInt(numStr);
        // Rows are zero-based while counts start at 1, e.g. text "3" preselects row 2, and the
        // listener adds 1 back so row 2 writes "3".
        pvOptionsNumber.setSelectOptions(numParse > 0 ? numParse - 1 : 0);
        pvOptionsNumber.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                releaseNumber.setText(options1 + 1 + "");
                // The unit label stays hidden until a count has been picked.
                tagNumber.setVisibility(View.VISIBLE);
                tagNumber.setText("人");
            }
        });
        pvOptionsNumber.show();
    }

    @OnClick(R.id.select_payway)
    public void selectPayway(View view) {
        pvOptionsPayway.setCancelable(true);
        // Same scheme as the type picker but over paywayCond; the choice sets the shown name and
        // the payway id sent by release().
        pvOptionsPayway.setPicker(ManagerItem.getStringStyleList(paywayCond));//返回需要显示的数据
        pvOptionsPayway.setCyclic(false);
        pvOptionsPayway.setTitle("选择付款方式");
        pvOptionsPayway.setSelectOptions(ManagerItem.getStylePositon(paywayCond, payStyle.getText().toString()));
        pvOptionsPayway.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                payStyle.setText(paywayCond.get(options1).getName());
                payway = paywayCond.get(options1).getId();
            }
        });
        pvOptionsPayway.show();
    }

    @OnClick(R.id.reduce)
    public void reduce(View view) {
        // The floor is 0, e.g. "1" becomes "0" and a further tap leaves "0".
        price = Integer.parseInt(releaseCost.getText().toString());
        if (price > 0) {
            price--;
            releaseCost.setText(price + "");
        }
    }

    @OnClick(R.id.add)
    public void add(View view) {
        // No upper bound; each tap adds 1 to the shown value.
        price = Integer.parseInt(releaseCost.getText().toString());
        price++;
        releaseCost.setText(price + "");
    }

    @OnClick(R.id.select_time)
    public void selectTime(View view) {
        pvTime.show();
    }

    @OnClick(R.id.ensure)
    public void ensureRelease(View view) {
        // Users who are not logged in are sent to login with request code 10001; onActivityResult
        // has no case for it, so publishing takes another tap after login.
        if (!UtilTools.isLogin()) {
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("login_collect", true);
            startActivityForResult(login, 10001);
            return;
        }
        // Reads every field fresh from the views; area, number and brief go into fields because
        // release() reads them later from the async upload callback.
        String title = releastTitle.getText().toString();
        String category = releaseStyle.getText().toString();
        String time = releaseTime.getText().toString();
        area = releaseAddress.getText().toString();
        number = releaseNumber.getText().toString();
        String paySty = payStyle.getText().toString();
        String cost = releaseCost.getText().toString();
        brief = releseDesc.getText().toString();
        // Checks run in form order and stop at the first failure with a single toast; the title
        // length must be 2 to 20 chars, e.g. 1 char is rejected and 2 passes.
        if (UtilTools.isEmpty(title)) {
            UtilTools.showToast(this, "请输入标题");
        } else if (title.length() > 20 || title.length() < 2) {
            UtilTools.showToast(this, "请输入标题为2-20个字符");
        } else if (UtilTools.isEmpty(category)) {
            UtilTools.showToast(this, "请选择类型");
        } else if (UtilTools.isEmpty(time)) {
            UtilTools.showToast(this, "请选择时间");
        } else if (UtilTools.isEmpty(area)) {
            UtilTools.showToast(this, "请输入地点");
        } else if (UtilTools.isEmpty(number)) {
            UtilTools.showToast(this, "请选择可参加人数");
        } else if (UtilTools.isEmpty(paySty)) {
            UtilTools.showToast(this, "请选择支付方式");
        } else if (UtilTools.isEmpty(cost)) {
            UtilTools.showToast(this, "请选择费用");
        } else if (UtilTools.isEmpty(brief)) {
            UtilTools.showToast(this, "请输入详情");
        } else {
            // The upload request gets a 60-second timeout.
            HttpUtils httpUtils = new HttpUtils(60000);
            RequestParams requestParams = new RequestParams();
            if (photoUri != null) {
                requestParams.addBodyParameter("Timebank[file]", new File(BitmapUtil.getImageAbsolutePath(ReleaseRequirementsActivity.this
                        , photoUri)));
            } else {
                // Without a picture, an empty value is sent for the file part, so the upload still
                // runs and leads to the create call.
                requestParams.addBodyParameter("Timebank[file]", "");
            }
            // The request is signed with the current Unix time in seconds and the upper-case MD5
            // of that time joined with a fixed suffix; both go in the query string.
            long appTime = System.currentTimeMillis() / 1000;
            String photoUrl = "http://backend.example/frontend/web/index.php?r=v1/timebank/upload/" + "?apptime=" + appTime + "&sign=" +
                    MD5.ecodeByMD5(appTime + "SIGN_SALT_PLACEHOLDER").toUpperCase();
            httpUtils.send(HttpRequest.HttpMethod.POST, photoUrl,
                    requestParams, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            UtilTools.showToast(ReleaseRequirementsActivity.this, getResources().getString(R.string.result_failure));
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            if (info != null) {
                                if (info.statusCode == 200) {
                                    String result = info.result;

                                    try {
                                        JSONObject json = new JSONObject(result);
                                        String stat = json.optString("stat");
                                        // A stat ending in "1" counts as success and the returned
                                        // picUrl becomes the icon; any other stat still publishes,
                                        // with an empty icon. The create call starts only here, so
                                        // the icon URL is known when release() runs.
                                        if (!UtilTools.isEmpty(stat) && stat.endsWith("1")) {
                                            JSONObject object = json.optJSONObject("data");
                                            if (object != null) {
                                                icon = object.optString("picUrl");
                                                release(icon);
                                            }
                                        } else {
                                            release("");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    });
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

}
