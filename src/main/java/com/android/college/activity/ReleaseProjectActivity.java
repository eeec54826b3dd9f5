/*
 * Collects a new project's details, a cover image and a project chief, then publishes it in two
 * network steps. onCreate loads the category list, which onSuccess turns into Conditions entries
 * for the field picker. The album and chief screens return through onActivityResult, which stores
 * the image paths and the chief and shows them. commitRelease checks every input, uploads the
 * cover with a signed multipart Volley request, and on success calls release with the returned
 * image URL. The ADD_PROJECT reply to that second request opens ReleaseSuccessActivity and closes
 * this screen.
 */
package com.android.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Conditions;
import com.android.college.bean.ManagerItem;
import com.android.college.bean.ProjectChief;
import com.android.college.pickerview.OptionsPickerView;
import com.android.college.utils.LogUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.android.college.volleymulti.MultipartRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ccwant.photo.selector.activity.CCwantSelectAlbumActivity;
import com.ccwant.photo.selector.load.CCwantImageLoader;
import com.ccwant.photo.selector.util.MD5;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseProjectActivity extends NetWorkActivity {

    @ViewInject(R.id.project_name)
    private EditText projectName;
    @ViewInject(R.id.budget_project)
    private EditText projectBudget;
    @ViewInject(R.id.filed_project)
    private TextView projectFiled;
    @ViewInject(R.id.desc_project)
    private EditText projectDesc;
    @ViewInject(R.id.peoples_project)
    private EditText projectPeoples;
    @ViewInject(R.id.backg_project)
    private EditText projectBackg;
    @ViewInject(R.id.plan_project)
    private EditText projectPlan;

    @ViewInject(R.id.pro_first_img)
    private ImageView proFirstImg;

    /**
     * Paths returned by the album screen under "result". Only the first one is previewed and
     * uploaded. It stays null until an image is picked, and commitRelease will not submit while it
     * is null or empty.
     */
    private List<String> picturePaths;
    /**
     * Request code for the album screen. It differs from CHIEF_REQUESTCODE, so onActivityResult
     * can tell the two results apart.
     */
    private final int OPEN_SELECT_ALBUM = 1;
    /**
     * These `where` tags go to sendConnection and come back in onSuccess, which uses them to tell
     * the category reply from the create reply.
     */
    private static final int CATEGORY_LIST = 40008;
    private static final int CHIEF_REQUESTCODE = 40007;
    private static final int ADD_PROJECT = 40006;

    @ViewInject(R.id.modify_chief_layout)
    private RelativeLayout modifyChiefLayout;
    @ViewInject(R.id.add_chief_info)
    private RelativeLayout addChiefLayout;
    @ViewInject(R.id.chief_name)
    private TextView chiefName;
    @ViewInject(R.id.chief_cardid)
    private TextView chiefCardID;
    @ViewInject(R.id.chief_phone)
    private TextView chiefPhone;
    @ViewInject(R.id.chief_major)
    private TextView chiefMajor;
    @ViewInject(R.id.chief_graduaion)
    private TextView chiefGraduation;

    /**
     * Null until the chief screen returns one. release reads it without a null check and relies on
     * commitRelease having already rejected a missing chief.
     */
    private ProjectChief projectChief;
    /**
     * Kept as a field because it is set in the upload callback but read later in onSuccess, when
     * the create request answers.
     */
    private String picUrlThumb;

    /**
     * Category id sent to the server. The picker listener sets it together with the category name
     * shown in projectFiled.
     */
    private String field;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_project);
        StatusBarUtil.setColor(this, getResources().getColor(
                R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);

        setText(true, "发布项目");
        setLeftIC(true, R.mipmap.nav_icon_back);

        // One picker is created here and reused on every tap of the field row.
        pvOptionsCategory = new OptionsPickerView<String>(this);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        // The categories are requested at once so the picker has data. Until the reply arrives,
        // selectFiled returns without showing anything.
        getProcategory();
    }

    /**
     * Second publishing step, run only after the cover upload succeeds. picUrl is the uploaded
     * image URL. The chief's idcard and telphone go through setBodyParams, apart from the other
     * form fields, which are listed as parallel name and value arrays that must stay in the same
     * order.
     */
    private void release(String picUrl) {
        setBodyParams(new String[]{"idcard", "telphone"}, new String[]{projectChief.getCardID(), projectChief.getPhoneNum()});
        sendConnection(
                HttpRequest.HttpMethod.POST,
                "http://backend.campus.example/frontend/web/index.php?r=v1/project/create",
                new String[]{"owner_id", "title", "thumbUrl", "budget", "field", "description", "member", "background", "plan",
                        "master_name", "college", "major", "education", "graduationtime"},
                new String[]{Sp.getUserId(), projectName.getText().toString(), picUrl, projectBudget.getText().toString()
                        , field, projectDesc.getText().toString(), projectPeoples.getText().toString()
                        , projectBackg.getText().toString(), projectPlan.getText().toString(),
                        projectChief.getName(),
                        projectChief.getCollege(), projectChief.getMajor(), projectChief.getEducation(),
                        projectChief.getGraducation()}, ADD_PROJECT, true);
    }

    /**
     * Fetches the categories for the field picker. The reply is handled under CATEGORY_LIST in
     * onSuccess.
     */
    private void getProcategory() {
        sendConnection(
                HttpRequest.HttpMethod.GET,
                "http://backend.campus.example/frontend/web/index.php?r=v1/project/category", CATEGORY_LIST, false);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case ADD_PROJECT:
                Intent release = new Intent(this, ReleaseSuccessActivity.class);
                release.putExtra("category", "project");
                release.putExtra("title", projectName.getText().toString());
                release.putExtra("brief", projectDesc.getText().toString());
                release.putExtra("thumb", picUrlThumb);
                startActivity(release);
                finish();
                break;
            case CATEGORY_LIST:
                if (result != null) {
                    // Each top-level key whose value is a JSON object becomes one Conditions
                    // entry. Any other value is skipped. Example: {"a":{…},"b":{…},"c":5} yields
                    // two entries. The order follows the iterator of the JSON object.
                    Iterator keys = result.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        JSONObject object = result.optJSONObject(key);
                        if (object == null) {
                            continue;
                        }
                        Conditions conditions = new Conditions(object);
                        cateList.add(conditions);
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    @OnClick(R.id.pro_first_img)
    public void selectProImg(View view) {
        Intent intent = new Intent(this, CCwantSelectAlbumActivity.class);
        intent.putExtra(SELECT_FIRST_IMAGE, true);
        startActivityForResult(intent, OPEN_SELECT_ALBUM);
    }

    /**
     * Extra flag sent with the album request in selectProImg.
     */
    public static final String SELECT_FIRST_IMAGE = "pro_first_iamge";

    OptionsPickerView pvOptionsCategory;
    ArrayList<Conditions> cateList = new ArrayList<Conditions>();

    @OnClick(R.id.filed_project)
    public void selectFiled(View view) {
        // Returns quietly if the categories have not loaded, so the picker never opens empty.
        if (cateList == null || cateList.size() == 0) {
            return;
        }

        pvOptionsCategory.setCancelable(true);
        pvOptionsCategory.setPicker(ManagerItem.getStringStyleList(cateList));//设置选择数据
        pvOptionsCategory.setCyclic(false);
        pvOptionsCategory.setTitle("选择分类");
        // Passes the name already shown so the picker can start on the current category.
        pvOptionsCategory.setSelectOptions(ManagerItem.getStylePositon(cateList, projectFiled.getText().toString()));
        pvOptionsCategory.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                projectFiled.setText(cateList.get(options1).getName());
                // Both values are read from the same index, so the shown name and the sent id
                // always match.
                field = cateList.get(options1).getId();
            }
        });
        pvOptionsCategory.show();
    }

    @OnClick(R.id.add_chief_info)
    public void addChief(View view) {
        addCHief();
    }

    @OnClick(R.id.modify_chief_layout)
    public void modifyChief(View view) {
        addCHief();
    }

    /**
     * The add and modify buttons both come here. The current chief goes with the request, and is
     * null on the first add.
     */
    private void addCHief() {
        Intent addCHief = new Intent(this, AddProjectChiefActivity.class);
        addCHief.putExtra("item_chief", projectChief);
        startActivityForResult(addCHief, CHIEF_REQUESTCODE);
    }

    @OnClick(R.id.commit_release)
    public void commitRelease(View view) {
        // The checks run in order. The first one that fails shows its toast and stops, so the user
        // sees a single message per tap.
        if (UtilTools.isEmpty(projectName.getText().toString())) {
            UtilTools.showToast(ReleaseProjectActivity.this, "请输入项目名称");
            return;
        }

        if (picturePaths == null || picturePaths.size() == 0) {
            UtilTools.showToast(ReleaseProjectActivity.this, "请选择一张封面图");
            return;
        }

        if (projectChief == null) {
            UtilTools.showToast(ReleaseProjectActivity.this, "请添加项目负责人");
            return;
        }

        if (UtilTools.isEmpty(projectBudget.getText().toString())) {
            UtilTools.showToast(ReleaseProjectActivity.this, "请输入经费预算");
            return;
        }

        // This check reads the displayed name, not field. Both are set in the same picker
        // listener, so non-empty text means an id was chosen.
        if (UtilTools.isEmpty(projectFiled.getText().toString())) {
            UtilTools.showToast(ReleaseProjectActivity.this, "请选择项目领域");
            return;
        }

        if (UtilTools.isEmpty(projectDesc.getText().toString())) {
            UtilTools.showToast(ReleaseProjectActivity.this, "请输入项目简介");
            return;
        }

        if (UtilTools.isEmpty(projectPeoples.getText().toString())) {
            UtilTools.showToast(ReleaseProjectActivity.this, "请输入项目成员");
            return;
        }

        if (UtilTools.isEmpty(projectBackg.getText().toString())) {
            UtilTools.showToast(ReleaseProjectActivity.this, "请输入项目遇到的问题和需求");
            return;
        }

        if (UtilTools.isEmpty(projectPlan.getText().toString())) {
            UtilTools.showToast(ReleaseProjectActivity.this, "请输入项目实施计划和进展");
            return;
        }

        // The upload sends a single file, built from the first selected path.
        File file = null;
        if (picturePaths != null && picturePaths.size() > 0) {
            for (int i = 0; i < picturePaths.size(); i++) {
                file = new File(picturePaths.get(0));
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "19");
        // The dialog opened here is closed by whichever callback answers the upload.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        // appTime is in seconds. The sign is the uppercased MD5 of appTime followed by the salt
        // constant. For example, appTime 1000 hashes "1000" plus the salt.
        long appTime = System.currentTimeMillis() / 1000;
        String url = "http://backend.campus.example/frontend/web/index.php?r=v1/fleamarket/imageupload/&apptime="
                + appTime + "&sign="
                + MD5.ecodeByMD5(appTime + "SIGN_SALT_PLACEHOLDER").toUpperCase();
        // The success listener receives the raw response string and parses it itself.
        MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.printELog("TAG", "response==  " + response);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (!UtilTools.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String stat = object.optString("stat");
                        // A stat that ends in "1" counts as success. "1" passes and "0" fails. On
                        // failure the server's msg is shown and nothing is published.
                        if (!UtilTools.isEmpty(stat) && stat.endsWith("1")) {
                            JSONArray array = object.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                // Only the first returned URL is used. If data is missing or
                                // empty, release is not called and no message appears.
                                picUrlThumb = array.optString(0);
                                release(picUrlThumb);
                            }
                        } else {
                            UtilTools.showToast(getApplicationContext(), object.optString("msg"));
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON is only logged. The dialog is already
                        // closed and no project is created.
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error ends the flow with a toast of the Volley error
                        // message.
                        LogUtil.printELog("TAG", "error==  " + error.getMessage());
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        UtilTools.showToast(getApplicationContext(), error.getMessage());
                    }
                },
                "UploadForm[file][]", file, params);
        // Adding the request to the queue starts the upload. Both listeners run later, after the
        // server answers.
        mSingleQueue.add(request);
    }

    /**
     * Static and replaced on each onCreate. It carries only the cover upload. The other requests
     * go through sendConnection.
     */
    private static RequestQueue mSingleQueue;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_SELECT_ALBUM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The list from the album screen replaces any earlier choice, so picking again
                    // swaps the cover.
                    picturePaths = data.getExtras().getStringArrayList("result");
                    if (picturePaths != null && picturePaths.size() > 0) {
                        CCwantImageLoader.getIntance(this).ImageLoader(picturePaths.get(0), proFirstImg);
                        proFirstImg.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case CHIEF_REQUESTCODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The chief comes back as a Serializable extra. Once set, the add row is
                    // hidden and the filled-in modify row is shown in its place.
                    projectChief = (ProjectChief) data.getSerializableExtra("item_chief");
                    if (projectChief != null) {
                        addChiefLayout.setVisibility(View.GONE);
                        modifyChiefLayout.setVisibility(View.VISIBLE);
                        chiefName.setText(projectChief.getName());
                        chiefCardID.setText(projectChief.getCardID());
                        chiefPhone.setText(projectChief.getPhoneNum());
                        // College and major are joined with no separator, so "Arts" and "History"
                        // show as "ArtsHistory".
                        chiefMajor.setText(projectChief.getCollege() + projectChief.getMajor());
                        chiefGraduation.setText(projectChief.getGraducation());
                    }
                }
                break;
        }
    }

    @OnClick(R.id.left_btn)
    public void back(View view) {
        finish();
    }
}
