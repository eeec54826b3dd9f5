/*
 * Publishes a second-hand item: the user gathers local photo paths, picks a category, fills in
 * prices and a description, then submits. Submission is two requests in sequence. First a Volley
 * multipart upload sends every selected photo file. Its JSON reply supplies the server image
 * paths, which release() sends with the form fields through sendConnection tagged CREATE_MARKET.
 * onSuccess then opens the success screen and closes this one. mData is the single photo-path list
 * shared by the grid adapter, the picker and browser results, the delete callback and the upload.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Conditions;
import com.android.college.bean.ManagerItem;
import com.android.college.pickerview.OptionsPickerView;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.android.college.volleymulti.MultipartRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ccwant.photo.selector.activity.CCwantPhotoBrowserActivity;
import com.ccwant.photo.selector.activity.CCwantSelectAlbumActivity;
import com.ccwant.photo.selector.adapter.CCwantPublishAdapter;
import com.ccwant.photo.selector.util.MD5;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手物品发布的界面
 *
 */
public class FleaSalereleaseActivity extends NetWorkActivity {
    /**
     * 二手物品的分类
     */
    public static final String CONDITION_LIST = "list";
    /**
     * 提交新的二手物品发布
     */
    private final static int CREATE_MARKET = 70004;
    @ViewInject(R.id.title)
    private EditText title;
    @ViewInject(R.id.category_tv)
    private TextView categoryTv;
    @ViewInject(R.id.input_price)
    private EditText salePrice;
    @ViewInject(R.id.desc_sale)
    private TextView saleDesc;
    /**
     * 发布人所在的学校
     */
    @ViewInject(R.id.college)
    private TextView collegeTV;
    /**
     * 联系电话
     */
    @ViewInject(R.id.tel_phone)
    private TextView telPhone;
    /**
     * 物品的原价
     */
    @ViewInject(R.id.price_origin)
    private EditText orginPrice;
    /**
     * Request codes that tell onActivityResult whether a result came from the album picker or from
     * the photo browser.
     */
    private final int OPEN_SELECT_ALBUM = 1;
    private final int OPEN_PHOTO_BROWSER = 2;
    @ViewInject(R.id.grv_content)
    private GridView mGrvContent;
    private CCwantPublishAdapter mAdapter;
    /**
     * 数据列表
     */
    private List<String> mData = new ArrayList<String>();
    /**
     * Category list received through the CONDITION_LIST extra; it may be null, and then the
     * category picker never opens.
     */
    private ArrayList<Conditions> conditionsList;
    /**
     * Static, but a new queue is created and assigned on every onCreate, so the upload always goes
     * through the queue of the latest instance.
     */
    private static RequestQueue mSingleQueue; // 实例化请求队列
    /**
     * 分类的id
     */
    private String cat_id = "";
    /**
     * 上传文件的总路径
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * 分类的选择器
     */
    OptionsPickerView pvOptionsCategory;

    /**
     * 小图的路径
     */
    private String picUrlThumb;
    @ViewInject(R.id.number_photo)
    private  TextView numberPhoto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flea_salerelease);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "发布二手物品");
        setLeftIC(true, R.mipmap.nav_icon_back);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        // Must be read before cateSelect runs; the picker indexes into this list by the selected
        // row.
        conditionsList = (ArrayList<Conditions>) getIntent().getSerializableExtra(CONDITION_LIST);
        pvOptionsCategory = new OptionsPickerView(this);
        // 初始化数据
        mAdapter = new CCwantPublishAdapter(this, mData);
        mGrvContent.setAdapter(mAdapter);
        mAdapter.setOnDeleteIconListener(deleteListener);
        mGrvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell at getMaxPosition() - 1 is treated as the add cell and opens the album
                // picker. Any other cell opens the browser with the whole list and the tapped
                // index, and the browser's edited list replaces mData on return.
                if (position == mAdapter.getMaxPosition() - 1) {// 点击add
                    Intent intent = new Intent(FleaSalereleaseActivity.this,
                            CCwantSelectAlbumActivity.class);
                    startActivityForResult(intent, OPEN_SELECT_ALBUM);
                } else {
                    Intent intent = new Intent(FleaSalereleaseActivity.this,
                            CCwantPhotoBrowserActivity.class);
                    intent.putExtra("CCwantPhotoList",
                            (Serializable) mData);
                    intent.putExtra("CCwantPhotoPosition", Integer.valueOf(position));
                    startActivityForResult(intent, OPEN_PHOTO_BROWSER);
                }
            }
        });
        // College and phone are shown from stored user info; release() reads them from Sp again
        // instead of from these views.
        collegeTV.setText(Sp.getUserInfo("college_name"));
        telPhone.setText(Sp.getUserInfo("mobile"));
    }

    /**
     * 把二手物品的发布信息提交给服务器
     *
     * @param param 图片地址上传完成后，返回的路径
     */
    private void release(String param) {
        // The upload handler appends ";" after every path. For paths a and b it passes "a;b;", and
        // this trims it to "a;b" before sending.
        if (!UtilTools.isEmpty(param) && param.endsWith(";")) {
            param = param.substring(0, param.length() - 1);
        }
        // The result is routed back through onSuccess/onFailure with CREATE_MARKET as the where
        // code. cat_id is "" unless a category was chosen in the picker.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/fleamarket/create/",
                new String[]{"user_id", "title", "images", "cat_id", "sale_price", "origin_price", "college_id", "telphone", "description"},
                new String[]{Sp.getUserId(), title.getText().toString(), param, cat_id, salePrice.getText().toString(),
                        orginPrice.getText().toString(), Sp.getUserInfo("college_id"), Sp.getUserInfo("mobile"), saleDesc.getText().toString()}, CREATE_MARKET, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case CREATE_MARKET:
                // Only reached after the create request succeeds. It passes the form's title and
                // description plus the last uploaded image path as the thumbnail, then finishes so
                // Back does not return to the filled form.
                Intent release = new Intent(this, ReleaseSuccessActivity.class);
                release.putExtra("category", "fleasale");
                release.putExtra("title", title.getText().toString());
                release.putExtra("brief", saleDesc.getText().toString());
                release.putExtra("thumb", picUrlThumb);
                startActivity(release);
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    @OnClick(R.id.to_release_tv)
    public void ensureCommit(View view) {
        // Checks run in this order and only the first failing one is toasted. For example, with no
        // photos and an empty title, only the photo message appears.
        if (mData.size() == 0) {
            UtilTools.showToast(this, "请选择物品图片");
        } else if (mData.size() > 5) {
            UtilTools.showToast(this, "最多可选择5张图片");
        } else if (UtilTools.isEmpty(title.getText().toString())) {
            UtilTools.showToast(this, "请输入物品名称（标题）");
        } else if (UtilTools.isEmpty(categoryTv.getText().toString())) {
            UtilTools.showToast(this, "请选择物品所属分类");
        } else if (UtilTools.isEmpty(salePrice.getText().toString())) {
            UtilTools.showToast(this, "请输入物品出售价格");
        } else if (UtilTools.isEmpty(orginPrice.getText().toString())) {
            UtilTools.showToast(this, "请输入物品原价格");
        } else if (UtilTools.isEmpty(saleDesc.getText().toString())) {
            UtilTools.showToast(this, "请输入物品的简介");
        } else {
            /**
             * 更新图片到服务器
             * 开始做上传图片的请求
             */
            List<File> listFile = new ArrayList<File>();
            // Each selected path becomes a File for the multipart body; the paths are not checked
            // for existence here.
            for (int i = 0; i < mData.size(); i++) {
                listFile.add(new File(mData.get(i)));
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", "19");
            // The dialog is shown only if it exists and is not already visible; both response
            // branches dismiss it under the same checks.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            // 获取当前时间戳
            long apptime = System.currentTimeMillis() / 1000;
            // The sign sent with the request is the uppercase MD5 of the timestamp followed by
            // this constant.
            String mSign = apptime + "SIGN_SALT_PLACEHOLDER";
            // The files go under the form field name given below, the params map is sent with
            // them, and the request is handled by the listener and error listener that follow.
            MultipartRequest request = new MultipartRequest("http://backend.college.example/frontend/web/index.php?r=v1/fleamarket/imageupload/" + "&apptime=" + apptime + "&sign=" + MD5.ecodeByMD5(mSign).toUpperCase(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (!UtilTools.isEmpty(s)) {
                                try {
                                    JSONObject object = new JSONObject(s);
                                    String stat = object.optString("stat");
                                    // The upload counts as successful only when stat ends with "1"
                                    // and data is a non-empty array. In every other case, a JSON
                                    // parse error included, nothing is shown and release() is not
                                    // called.
                                    if (!UtilTools.isEmpty(stat) && stat.endsWith("1")) {
                                        JSONArray jsonArray = object.optJSONArray("data");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            // Clears paths left from an earlier upload so a second
                                            // submit does not send them twice.
                                            stringBuffer.setLength(0);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                // Overwritten on each pass, so after the loop it
                                                // holds the last path in the array. For data
                                                // ["x","y"] it ends as "y", and the buffer is
                                                // "x;y;".
                                                picUrlThumb = jsonArray.optString(i);
                                                stringBuffer.append(picUrlThumb + ";");
                                            }
                                            release(stringBuffer.toString());
                                        }
                                    }
                                } catch (JSONException el) {
                                    el.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Shows Volley's error message as is; the message may be null.
                    UtilTools.showToast(getApplicationContext(), volleyError.getMessage());
                }
            }, ("UploadForm[file][]"), listFile, params);
            // Queued asynchronously; ensureCommit returns at once and the rest of the flow runs in
            // the listeners.
            mSingleQueue.add(request);
        }
    }

    /**
     * 所属分类的选择器弹出
     *
     * @param view
     */
    @OnClick(R.id.ll_category)
    public void cateSelect(View view) {
        //添加数据源
        if (conditionsList != null && conditionsList.size() != 0) {
            pvOptionsCategory.setCancelable(true);
            // Rebuilt on each open, so the picker always reflects conditionsList. setSelectOptions
            // preselects the row matching the category text already shown.
            pvOptionsCategory.setPicker(ManagerItem.getStringStyleList(conditionsList));
            //设置循环滚动
            pvOptionsCategory.setCyclic(false);
            pvOptionsCategory.setTitle("选择分类");
            pvOptionsCategory.setSelectOptions(ManagerItem.getStylePositon(conditionsList, categoryTv.getText().toString()));
            //监听确定选择按钮
            pvOptionsCategory.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // 返回的分别是三个级别的选中位置
                    categoryTv.setText(conditionsList.get(options1).getName());
                    cat_id = conditionsList.get(options1).getId();
                }
            });

            //弹出选择器
            pvOptionsCategory.show();
        }
    }

    /**
     * 发布的时候选择图片点击添加图片以后重新编辑图片往gridview里面添加数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // New album picks are appended after the existing paths rather than replacing them, so
        // repeated picks accumulate; no duplicate or count check happens here.
        if ((requestCode == OPEN_SELECT_ALBUM) && (resultCode == RESULT_OK)) {
            Bundle extras = data.getExtras();
            List<String> list = new ArrayList<String>();
            list.addAll(mData);
            list.addAll(extras.getStringArrayList("result"));
            mData.clear();
            mData.addAll(list);
            mAdapter.notifyDataSetChanged();
        }

        // The browser returns the full edited list, which replaces mData entirely, removals
        // included.
        if ((requestCode == OPEN_PHOTO_BROWSER) && (resultCode == RESULT_OK)) {
            Bundle extras = data.getExtras();
            List<String> list = extras
                    .getStringArrayList("result");
            mData.clear();
            mData.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
        // Runs after every result, including cancelled ones and other request codes, so the
        // counter is refreshed each time.
        numberPhoto.setText(mData.size() + "");
    }

    @OnClick(R.id.back)
    public void back(View v) {
        finish();
    }

    /**
     * Callback from the adapter's delete icon. It removes the first entry equal to the path,
     * redraws the grid and updates the counter.
     */
    private CCwantPublishAdapter.OnDeleteIconPathListener deleteListener = new CCwantPublishAdapter.OnDeleteIconPathListener() {
        @Override
        public void delete(String path) {
            // Guards against the callback arriving while the list or adapter is null.
            if (mData == null || mAdapter == null) {
                return;
            }
            mData.remove(path);
            mAdapter.notifyDataSetChanged();
            numberPhoto.setText(mData.size() + "");
        }
    };

}
