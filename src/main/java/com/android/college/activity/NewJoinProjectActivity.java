/*
 * Signs the current user up for a project, salon or course and sends the form to the backend.
 * onCreate reads the entity id, subject and title from the launching Intent, then requests the job
 * list; the reply fills jobNames for the picker. An optional picture first needs the storage
 * permission check, then the album screen, and its path is stored in picturePaths. ensure
 * validates the form and, if a picture was chosen, uploads it with a multipart Volley request;
 * only after that upload does it call commit with the returned picture URL, otherwise it calls
 * commit with an empty URL. The signup reply arrives in onSuccess, which on stat "1" returns
 * RESULT_OK and closes the screen.
 */
package com.android.college.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名
 */
public class NewJoinProjectActivity extends NetWorkActivity {

    /**
     * Request codes. PROJECT_JOBS and ADD_JOIN tag sendConnection calls so replies can be told
     * apart in onSuccess and onFailure. APPLY_PERMISSIONS pairs the storage request with
     * onRequestPermissionsResult, and OPEN_SELECT_ALBUM pairs the album launch with
     * onActivityResult.
     */
    private final static int PROJECT_JOBS = 4001;
    private final static int APPLY_PERMISSIONS = 4002;
    private static final int ADD_JOIN = 4003;
    private final int OPEN_SELECT_ALBUM = 4003;

    /**
     * Intent extra keys. Callers pass an entity id, a subject of "project", "salon" or "course",
     * and a screen title. SELECT_FIRST_IMAGE is put as true on the album Intent.
     */
    public static final String JOIN_ID = "join_id";
    public static final String JOIN_SUBJECT = "subject";
    public static final String TITEL_JOIN = "title";
    public static final String SELECT_FIRST_IMAGE = "pro_first_iamge";

    @ViewInject(R.id.position_tv)
    TextView jobSelectTV;
    @ViewInject(R.id.name_et)
    EditText nameET;
    @ViewInject(R.id.phone_et)
    EditText phoneET;
    @ViewInject(R.id.result_et)
    EditText resultET;
    @ViewInject(R.id.pro_first_img)
    ImageView iconView;
    @ViewInject(R.id.job_layout)
    RelativeLayout jobLayout;
    /**
     * Volley queue used only for the picture upload; the job list and the signup go through the
     * inherited sendConnection instead.
     */
    private RequestQueue mSingleQueue;
    OptionsPickerView jobPickerView;


    /**
     * Job titles taken from the job-list reply. The list is empty until that reply arrives, and
     * while it is empty the picker will not open.
     */
    private ArrayList<String> jobNames = new ArrayList<>();
    /**
     * Sent as project_id for the job list and as entity_id in the signup.
     */
    private String projectID;
    /**
     * Decides the title, whether the job row shows, and whether a job is required; it is also sent
     * as entity_type.
     */
    private String subject;
    /**
     * Set by the album result. Only the first path is previewed and uploaded.
     */
    private List<String> picturePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_join_project);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);

        // Provisional title from the Intent; the subject branches below overwrite it for the three
        // known subjects.
        setText(true, getIntent().getStringExtra(TITEL_JOIN));

        jobPickerView = new OptionsPickerView(NewJoinProjectActivity.this);

        projectID = getIntent().getStringExtra(JOIN_ID);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());

        // A null, empty or unknown subject keeps the Intent title and leaves the job row at its
        // layout visibility. Only "project" makes the row visible, matching the job check in
        // ensure.
        subject = getIntent().getStringExtra(JOIN_SUBJECT);
        if (!UtilTools.isEmpty(subject)) {
            if (subject.equals("project")) {
                setText(true, "报名实训项目");
                jobLayout.setVisibility(View.VISIBLE);
            } else if (subject.equals("salon")) {
                setText(true, "报名沙龙课程");
                jobLayout.setVisibility(View.GONE);
            } else if (subject.equals("course")) {
                setText(true, "报名创业课程");
                jobLayout.setVisibility(View.GONE);
            }
        }

        // The job list is requested for every subject, even when the job row is hidden.
        requestJobs(projectID);
    }

    //工作列表
    private void requestJobs(String project_id) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.example/frontend/web/index.php?r=project/jobs", new String[]{"project_id"}, new String[]{project_id}, PROJECT_JOBS, true);
    }

    //提交
    @OnClick(R.id.ensure_tv)
    public void ensure(View v) {
        // The name is trimmed but the phone is not, so a phone with surrounding spaces fails the
        // length test below.
        String job = jobSelectTV.getText().toString();
        String name = nameET.getText().toString().trim();
        String phone = phoneET.getText().toString();
        String result = resultET.getText().toString();

        //项目时，
        if (!UtilTools.isEmpty(subject) && subject.equals("project")) {
            if (UtilTools.isEmpty(job)) {
                UtilTools.showToast(this, "请选择岗位");
            } else if (UtilTools.isEmpty(name)) {
                UtilTools.showToast(this, "请输入姓名");
            } else if (UtilTools.isEmpty(phone)) {
                UtilTools.showToast(this, "请输入手机号");
            } else if (phone.length() == 11 && phone.startsWith("1")) {
                // With a picture chosen, the signup waits for the upload to finish. Without one,
                // commit runs at once with an empty icon.
                if (picturePaths != null && picturePaths.size() > 0) {
                    String url = picturePaths.get(0);
                    final File file = new File(url);
                    Map<String, String> params = new HashMap<>();
                    params.put("id", "19"); //id
                    // The inherited progressDialog is shown only if it exists and is not already
                    // showing; both upload callbacks dismiss it.
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    MultipartRequest request = new MultipartRequest("http://backend.example/frontend/web/index.php?r=student/upload/", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            LogUtil.printELog("TAG", "Ok == " + s);
                            if (!UtilTools.isEmpty(s)) {
                                try {
                                    JSONObject json = new JSONObject(s);
                                    String stat = json.optString("stat");
                                    // Any stat ending in "1" counts as success here. If stat fails
                                    // this test or data is missing, the dialog closes with no
                                    // commit and no message.
                                    if (!UtilTools.isEmpty(stat) && stat.endsWith("1")) {
                                        JSONObject object = json.optJSONObject("data");
                                        if (object != null) {
                                            // picUrl becomes the icon field of the signup request.
                                            String icon = object.optString("picUrl");
                                            commit(icon);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            UtilTools.showToast(getApplicationContext(), volleyError.getMessage());
                        }
                    },
                            "JmStudent[file]", file, params);

                    //添加到请求队列中进行请求
                    mSingleQueue.add(request);

                } else {
                    commit("");
                }

            } else {
                UtilTools.showToast(this, "请输入正确的手机号");
            }
        } else if (UtilTools.isEmpty(name)) {
            UtilTools.showToast(this, "请输入姓名");
        } else if (UtilTools.isEmpty(phone)) {
            UtilTools.showToast(this, "请输入手机号");
        } else if (phone.length() == 11 && phone.startsWith("1")) {
            if (picturePaths != null && picturePaths.size() > 0) {
                String url = picturePaths.get(0);
                final File file = new File(url);
                Map<String, String> params = new HashMap<>();
                params.put("id", "19"); //id
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                MultipartRequest request = new MultipartRequest("http://backend.example/frontend/web/index.php?r=student/upload/", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        LogUtil.printELog("TAG", "Ok == " + s);
                        if (!UtilTools.isEmpty(s)) {
                            try {
                                JSONObject json = new JSONObject(s);
                                String stat = json.optString("stat");
                                if (!UtilTools.isEmpty(stat) && stat.endsWith("1")) {
                                    JSONObject object = json.optJSONObject("data");
                                    if (object != null) {
                                        String icon = object.optString("picUrl");
                                        commit(icon);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        UtilTools.showToast(getApplicationContext(), volleyError.getMessage());
                    }
                },
                        "JmStudent[file]", file, params);

                //添加到请求队列中进行请求
                mSingleQueue.add(request);

            } else {
                commit("");
            }

        } else {
            UtilTools.showToast(this, "请输入正确的手机号");
        }

    }

    /**
     * Sends the signup through sendConnection under ADD_JOIN, so the reply reaches onSuccess or
     * onFailure. The fields are read from the views when commit runs, so edits made during an
     * upload are what get sent. The job text is sent for every subject.
     */
    private void commit(String url) {
        //报名
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.example/frontend/web/index.php?r=user/partin",
                new String[]{"user_id", "entity_id", "entity_type", "job", "name", "telphone", "icon", "reason"},
                new String[]{Sp.getUserId(), projectID, subject, jobSelectTV.getText().toString(), nameET.getText().toString(), phoneET.getText().toString(), url, resultET.getText().toString()},
                ADD_JOIN, true);
    }

    @OnClick(R.id.job_layout)
    public void jobSelect(View view) {
        // Does nothing until the job list has loaded with at least one entry.
        if (jobNames != null && jobNames.size() > 0) {
            jobPickerView.setCancelable(true);
            jobPickerView.setPicker(jobNames);
            jobPickerView.setCyclic(false);
            jobPickerView.setTitle("选择分类");
            // Preselects the first job each time the picker opens, whatever was chosen before.
            jobPickerView.setSelectOptions(0);
            jobPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Only the first wheel is used. options1 indexes jobNames.
                    jobSelectTV.setText(jobNames.get(options1));
                }
            });
            jobPickerView.show();
        }
    }

    @OnClick(R.id.selectImg_layout)
    public void selectImg(View view) {
        // Without read-storage permission, the album opens from onRequestPermissionsResult once
        // the user grants it; otherwise it opens straight away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, APPLY_PERMISSIONS);
        } else {
            Intent intent = new Intent(this, CCwantSelectAlbumActivity.class);
            intent.putExtra(SELECT_FIRST_IMAGE, true);
            // The picked paths come back in onActivityResult under OPEN_SELECT_ALBUM.
            startActivityForResult(intent, OPEN_SELECT_ALBUM);
        }
    }

    // 回调授权结果
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case APPLY_PERMISSIONS:
                // An empty grantResults, as when the request is interrupted, is treated the same
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, CCwantSelectAlbumActivity.class);
                    intent.putExtra(SELECT_FIRST_IMAGE, true);
                    startActivityForResult(intent, OPEN_SELECT_ALBUM);
                } else {
                    UtilTools.showToast(this, "您拒绝了访问相册权限，将无法进行选择图片！");
                }
                break;

            default:
                break;
        }
    }


    /**
     * Sorts sendConnection replies by the request code they were sent with.
     */
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case PROJECT_JOBS:
                if (result != null) {
                    // The job list is replaced only when stat is exactly "1" and data is an
                    // object; otherwise the previous list stays. A missing or empty jobs array
                    // leaves the list empty, so the picker stays closed.
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            JSONArray jobArray = jsonObject.optJSONArray("jobs");
                            jobNames.clear();
                            String job;
                            if (jobArray != null && jobArray.length() > 0) {
                                for (int i = 0; i < jobArray.length(); i++) {
                                    job = jobArray.optString(i);
                                    jobNames.add(job);
                                }
                            }
                        }
                    }
                }
                break;
            case ADD_JOIN:
                if (result != null) {
                    String status = result.optString("stat");
                    // Only stat "1" closes the screen, returning RESULT_OK with an empty Intent.
                    // Any other status leaves the form open with no message.
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        UtilTools.showToast(this, "提交成功，等待审核！");
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String status) {
        switch (where) {
            // Only signup failures are shown. A failed job-list request is silent, so on first
            // load jobNames stays empty.
            case ADD_JOIN:
                UtilTools.showToast(this, result);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_SELECT_ALBUM:
                // A cancelled pick or missing data keeps any earlier picturePaths. A new pick
                // replaces them, and its first path is previewed here and later uploaded by
                // ensure.
                if (resultCode == RESULT_OK && null != data) {
                    picturePaths = data.getExtras().getStringArrayList("result");
                    if (picturePaths != null && picturePaths.size() > 0) {
                        CCwantImageLoader.getIntance(this).ImageLoader(picturePaths.get(0), iconView);
                        iconView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        // Leaves without setting a result, so the caller gets the default cancelled result.
        finish();
    }
}
