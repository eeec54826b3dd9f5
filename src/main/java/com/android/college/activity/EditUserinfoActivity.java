/*
 * Loads the student's profile from the server, lets the user change avatar, nickname, sex,
 * birthday, school and grade, and submits the result. onCreate builds two date pickers, wires the
 * clicks and starts the detail request. The detail reply fills the views and also the bithday,
 * grade and mSchool fields that the submit checks read. On submit, a newly picked avatar file is
 * first uploaded with Volley, and the returned picture URL is passed to commit; without a new
 * avatar, commit sends an empty icon. Results from the album, camera and school picker come back
 * through onActivityResult, and a permission request must succeed before the avatar menu opens.
 */
package com.android.college.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.School;
import com.android.college.custom.ActionSheetDialog;
import com.android.college.custom.CircleImageView;
import com.android.college.pickerview.TimePickerView;
import com.android.college.utils.BitmapUtil;
import com.android.college.utils.CropUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.android.college.volleymulti.MultipartRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ccwant.photo.selector.activity.CCwantSelectAlbumActivity;
import com.ccwant.photo.selector.load.CCwantImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserinfoActivity extends NetWorkActivity implements View.OnClickListener {
    /**
     * Full-date picker for the birthday, whose choice is stored in bithday.
     */
    TimePickerView pvTime;
    /**
     * Year-only picker for the grade, whose choice is stored in grade.
     */
    TimePickerView pvGrade;
    @ViewInject(R.id.user_img)
    CircleImageView circleImageView;
    @ViewInject(R.id.nick_et)
    EditText nickNameET;
    @ViewInject(R.id.sex_tv)
    TextView sexTV;
    @ViewInject(R.id.birthday_tv)
    TextView birthdayTv;
    @ViewInject(R.id.school_tv)
    TextView schoolTV;
    @ViewInject(R.id.grade_tv)
    TextView gradeTV;
    /**
     * Request ids passed to sendConnection and handed back as where in onSuccess. USER_INFO is for
     * the update and USER_INFO_DETAIL is for the initial load.
     */
    private static final int USER_INFO = 40004;
    //裁剪头像
    private static final int REQUEST_OPEN_ALBUM = 2;
    //打开相册
    private static final int REQUEST_OPEN_ALBUM_KITKAT = 3;
    //打开相机
    private static final int REQUEST_OPEN_PHOTO = 4;
    private static final int USER_INFO_DETAIL = 4005;
    private ActionSheetDialog dialog;
    /**
     * Output URI for the camera photo. When the camera returns, it is decoded and resolved to a
     * file path.
     */
    private Uri photoUri;
    /**
     * Request code for the school picker.
     */
    private static final int REQUEST_SELECT = 4003;
    /**
     * School to submit. It is set from the detail reply or the picker, and commit needs it to be
     * non-null.
     */
    private School mSchool;
    /**
     * Submitted birthday text; an empty value means none was chosen, which blocks submit.
     */
    private String bithday = "";
    /**
     * Submitted grade text, without the suffix that gradeTV shows.
     */
    private String grade = "";
    /**
     * nickName and sex are filled from the views only when submit is pressed, and sex then holds
     * "1" or "0".
     */
    private String nickName = "";
    private String sex = "";
    /**
     * Volley queue used only for the avatar upload; the other requests go through sendConnection.
     */
    private RequestQueue mSingleQueue;

    /**
     * Request code for the combined storage and camera permission request.
     */
    private static final int APPLY_PERMISSIONS = 4002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, "编辑个人资料");
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setTitle("选择生日");
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The formatted date is stored as well as shown, because the submit check reads
                // bithday rather than the view.
                bithday = UtilTools.getTimeT(date);
                birthdayTv.setText(bithday);
            }
        });
        pvGrade = new TimePickerView(this, TimePickerView.Type.YEAR);
        pvGrade.setTime(new Date());
        pvGrade.setCyclic(false);
        pvGrade.setTitle("选择年级");
        pvGrade.setCancelable(true);
        pvGrade.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Only the text from UtilTools.getTimeOnlyYear is kept in grade, and the view
                // appends 级 to it.
                grade = UtilTools.getTimeOnlyYear(date);
                gradeTV.setText(grade + "级");
            }
        });
        // These views go through this activity's onClick switch; only the back button uses an
        // @OnClick annotation.
        circleImageView.setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);
        findViewById(R.id.birthday_layout).setOnClickListener(this);
        findViewById(R.id.school_layout).setOnClickListener(this);
        findViewById(R.id.grade_layout).setOnClickListener(this);
        findViewById(R.id.commit_tv).setOnClickListener(this);
        // The profile load starts as soon as the screen is built, and until it answers the submit
        // checks see empty fields.
        requestInfo();
    }

    private void requestInfo() {
        // The reply arrives in onSuccess under USER_INFO_DETAIL.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=student/detail", new String[]{"user_id"}, new String[]{Sp.getUserId()}, USER_INFO_DETAIL, true);
    }

    private void commit(String imgUrl) {
        // Sends every field as a GET request. mSchool must not be null here, and the submit checks
        // ensure this before any call.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=/student/updateuserinfo/", new String[]{"user_id", "icon", "nickname", "sex", "birth", "grade", "college_id"}, new String[]{Sp.getUserId(), imgUrl, nickName, sex, bithday, grade, mSchool.getId()}, USER_INFO, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        // where tells which request this reply belongs to.
        switch (where) {
            case USER_INFO_DETAIL:
                if (null != result) {
                    String stat = result.optString("stat");
                    // Only a stat of exactly "1" counts as success; any other reply is ignored.
                    if (!UtilTools.isEmpty(stat) && stat.equals("1")) {
                        JSONObject object = result.optJSONObject("data");
                        if (null != object) {
                            String phone = object.optString("telphone");
                            // These locals shadow the nickName and sex fields, so the fields stay
                            // empty until submit copies them from the views.
                            String nickName = object.optString("nickname");
                            String sex = object.optString("sex");
                            String college = object.optString("college");
                            // grade, bithday and mSchool go into fields so an unchanged profile
                            // passes the submit checks without picking again.
                            grade = object.optString("grade");
                            String icon = object.optString("icon");
                            String point = object.optString("point");
                            bithday = object.optString("birth");
                            // A School is rebuilt from the reply's college_id and college name so
                            // that commit can send the id.
                            mSchool = new School(null);
                            mSchool.setId(object.optString("college_id"));
                            mSchool.setName(college);
                            birthdayTv.setText(bithday);
                            nickNameET.setText(nickName);
                            // A sex of "1" shows as male, and any other value, including an empty
                            // one, shows as female.
                            sexTV.setText(sex.equals("1") ? "男" : "女");
                            schoolTV.setText(college);
                            gradeTV.setText(grade);
                            // Loads the avatar as a bitmap and shows the default avatar while
                            // loading or on error. It skips the memory cache and keeps only the
                            // transformed result on disk.
                            Glide.with(this).load(icon).asBitmap().placeholder(R.mipmap.avatar)
                                    .error(R.mipmap.avatar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(circleImageView);
                        }
                    }
                }
                break;
            case USER_INFO:
                if (null != result) {
                    String stat = result.optString("stat");
                    if (!UtilTools.isEmpty(stat) && stat.equals("1")) {
                        UtilTools.showToast(this, "个人信息编辑成功");
                        // RESULT_OK is set before this screen closes, so the starting activity
                        // learns the profile was saved.
                        this.setResult(RESULT_OK);
                        this.finish();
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
            case R.id.user_img:
                // Both storage read and camera permissions are needed before the avatar menu
                // opens. Otherwise both are requested, and the answer arrives in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    selectImg();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, APPLY_PERMISSIONS);
                }
                break;
            case R.id.sex_layout:
                // Each option only writes its label to sexTV, and submit later derives the sex
                // code from that text.
                dialog = new ActionSheetDialog(this).builder().setCanceledOnTouchOutside(true).addSheetItem("男", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                sexTV.setText("男");
                            }
                        }

                ).addSheetItem("女", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                sexTV.setText("女");
                            }
                        });
                dialog.show();
                break;
            case R.id.birthday_layout:
                pvTime.show();
                break;
            case R.id.school_layout:
                Intent school = new Intent(this, SelectSchoolActivity.class);
                startActivityForResult(school, REQUEST_SELECT);
                break;
            case R.id.grade_layout:
                pvGrade.show();
                break;
            case R.id.commit_tv:
                // The checks run in this order and stop with a toast at the first gap: nickname,
                // sex, birthday, school, grade.
                nickName = nickNameET.getText().toString();
                String sexText = sexTV.getText().toString();
                if (UtilTools.isEmpty(nickName)) {
                    UtilTools.showToast(this, "请输入昵称");
                    return;
                }
                if (UtilTools.isEmpty(sexText)) {
                    UtilTools.showToast(this, "请选择性别");
                    return;
                }
                // For example, the text "女" does not end with 男, so sex becomes "0", while "男"
                // gives "1".
                sex = sexText.endsWith("男") ? "1" : "0";
                if (UtilTools.isEmpty(bithday)) {
                    UtilTools.showToast(this, "请选择生日");
                    return;
                }
                if (null == mSchool) {
                    UtilTools.showToast(this, "请选择学校");
                    return;
                }
                if (UtilTools.isEmpty(grade)) {
                    UtilTools.showToast(this, "请选择年级");
                    return;
                }
                // A non-empty photoPath means a new avatar was picked. It is uploaded first, and
                // commit runs only from the upload's success reply.
                if (!UtilTools.isEmpty(photoPath)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", "19");
                    File file = new File(photoPath);
                    // progressDialog is inherited. It is shown only if present and not already
                    // visible, and both callbacks dismiss it.
                    if (null != progressDialog && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    MultipartRequest request = new MultipartRequest("http://backend.college.example/frontend/web/index.php?r=student/upload/",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(
                                        String response) {
                                    if (null != progressDialog && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (!UtilTools.isEmpty(response)) {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            String state = json.optString("stat");
                                            // Upload success is a stat ending in "1", and the
                                            // picUrl in the data object becomes the icon that
                                            // commit sends. Any other reply, or JSON that fails to
                                            // parse, ends without committing.
                                            if (!UtilTools.isEmpty(state) && state.endsWith("1")) {
                                                JSONObject object = json.optJSONObject("data");
                                                if (null != object) {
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
                        public void onErrorResponse(VolleyError error) {
                            if (null != progressDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // On a network error the Volley message is shown, and nothing is
                            // committed.
                            UtilTools.showToast(getApplicationContext(), error.getMessage());
                        }
                    }, "JmStudent[file]", file, params);
                    // The file is sent as the part JmStudent[file] together with params, and the
                    // reply comes back on the listeners above.
                    mSingleQueue.add(request);
                } else {
                    // No new avatar was picked, so commit sends an empty icon value.
                    commit("");
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case APPLY_PERMISSIONS:
                // Indices 0 and 1 follow the order in which the two permissions were requested,
                // and both must be granted. Otherwise a toast says that images cannot be picked.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    selectImg();
                } else {
                    UtilTools.showToast(this, "您拒绝了访问相册权限，将无法进行选择图片！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from any request are skipped before the switch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT:
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        // The picker returns a serializable School under "itemSchool", and a
                        // missing one keeps the previous school.
                        mSchool = (School) data
                                .getSerializableExtra("itemSchool");
                        if (null != mSchool) {
                            schoolTV.setText(mSchool.getName());
                        }
                    }
                    break;
                case REQUEST_OPEN_ALBUM_KITKAT:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // The album picker returns paths in a string list under "result". Only the
                        // first path is used: it is shown at once and kept in photoPath for upload
                        // on submit.
                        List<String> list = data.getExtras().getStringArrayList("result");
                        if (null != list && list.size() > 0) {
                            CCwantImageLoader.getIntance(this).ImageLoader(list.get(0), circleImageView);
                            photoPath = list.get(0);
                        }
                    }
                    break;
                case REQUEST_OPEN_ALBUM:
                    try {
                        // Shows the image at photoUri and leaves photoPath as it was.
                        if (Activity.RESULT_OK == resultCode && null != photoUri) {
                            Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(this, photoUri);
                            circleImageView.setImageBitmap(bitmap);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case REQUEST_OPEN_PHOTO:
                    if (Activity.RESULT_OK == resultCode) {
                        try {
                            // The camera wrote its photo to photoUri, so it is decoded for display
                            // and resolved to a file path that becomes photoPath for upload. A
                            // failure in either step is only logged.
                            Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(this, photoUri);
                            circleImageView.setImageBitmap(bitmap);
                            photoPath = BitmapUtil.getRealFilePath(this, photoUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

            }
        }

    }

    /**
     * File path of the newly picked avatar. It stays null until the album or camera returns one,
     * and submit reads it.
     */
    String photoPath;

    public void selectImg() {
        // The album option opens the album picker with the ONLY_ONE extra set to true, and the
        // camera option passes photoUri as the capture output. Both options need external storage
        // and show a toast when it is absent.
        dialog = new ActionSheetDialog(this).builder().setCanceledOnTouchOutside(true).addSheetItem("从相册上传", ActionSheetDialog.SheetItemColor.Gray,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (UtilTools.isSDCard()) {
                            Intent selectAlbum = new Intent(EditUserinfoActivity.this, CCwantSelectAlbumActivity.class);
                            selectAlbum.putExtra(ONLY_ONE, true);
                            startActivityForResult(selectAlbum, REQUEST_OPEN_ALBUM_KITKAT);
                        } else {
                            UtilTools.showToast(EditUserinfoActivity.this, "手机没有安装sd卡");
                        }
                    }
                }

        ).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (UtilTools.isSDCard()) {
                            photoUri = CropUtil.userCamera();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                            startActivityForResult(cameraIntent, REQUEST_OPEN_PHOTO);
                        } else {
                            UtilTools.showToast(EditUserinfoActivity.this, "手机没有安装sd卡");
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Extra key sent with the value true to the album picker in selectImg.
     */
    public static final String ONLY_ONE = "one";


    @OnClick(R.id.left_tv)
    public void back(View view) {
        // Finishes without calling setResult, so the caller sees the default cancelled result.
        this.finish();
    }
}
