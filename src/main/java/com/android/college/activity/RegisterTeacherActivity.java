/*
 * Lets a teacher enter identity, work and contact details plus an optional avatar, uploading the
 * avatar before submitting the profile. onCreate fills every field from stored user info (Sp).
 * commit validates the required fields in order and posts a multipart upload through xUtils
 * HttpUtils, signed with a timestamp. On a 200 response it calls registerTeacher, which sends the
 * profile through the base class's sendConnection, and the outcome lands in onSuccess/onFailure.
 * photoUri links the avatar flow (action sheet, gallery or camera, crop, preview) to commit, and
 * isEdit decides whether a "please wait for review" toast is shown on success.
 */
package com.android.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.School;
import com.android.college.custom.ActionSheetDialog;
import com.android.college.custom.CircleImageView;
import com.android.college.custom.MyToast;
import com.android.college.utils.BitmapUtil;
import com.android.college.utils.CropUtil;
import com.android.college.utils.IdentityCardHelper;
import com.android.college.utils.LogUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTeacherActivity extends NetWorkActivity {

    @ViewInject(R.id.real_name)
    private EditText realName;//真实姓名

    @ViewInject(R.id.idcard_no)
    private EditText idcardNO;//身份证号码

    @ViewInject(R.id.wrok_address)
    private EditText workAdress;//工作单位

    @ViewInject(R.id.worker_user)
    private EditText workUser;//职位

    @ViewInject(R.id.phone_user)
    private EditText phoneUser;//联系方式

    @ViewInject(R.id.email_user)
    private EditText emailET;//邮箱

    /**
     * Filled from and sent as "skillful".
     */
    @ViewInject(R.id.msg_detail)
    private EditText msgDeatil;

    /**
     * Filled from and sent as "tutorbackground".
     */
    @ViewInject(R.id.teacher_detail)
    private EditText teacherDetail;

    /**
     * Request codes for onActivityResult; REQUEST_OPEN_ALBUM is the code the crop step returns
     * with, marking a finished crop.
     */
    private static final int REQUEST_OPEN_ALBUM = 2;
    private static final int REQUEST_OPEN_ALBUM_KITKAT = 3;
    private static final int REQUEST_OPEN_PHOTO = 4;
    /**
     * Set by a gallery pick or as the camera's output target, and read by commit to build the file
     * part; null means no new avatar.
     */
    private Uri photoUri;

    @ViewInject(R.id.user_img)
    private CircleImageView circleImageView;
    private School mSchool;
    /**
     * Tag given to sendConnection and returned as `where` in onSuccess.
     */
    private static final int TEACHER_DETAIL = 60004;
    public static final String IS_EDIT = "isedit";
    private boolean isEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_teacher);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "设置资料");
        setLeftIC(true, R.mipmap.nav_icon_back);
        isEdit = getIntent().getBooleanExtra(IS_EDIT, false);

        // Read under the extra key "schoole"; when null, registerTeacher falls back to the stored
        // college_id.
        mSchool = (School) getIntent().getSerializableExtra("schoole");


        if (!UtilTools.isEmpty(Sp.getUserInfo("icon"))) {
            Glide.with(this).load(Sp.getUserInfo("icon")).into(circleImageView);
        }
        // Each field shows its stored value, or an empty string when nothing is stored.
        realName.setText(!UtilTools.isEmpty(Sp.getUserInfo("realname")) ? Sp
                .getUserInfo("realname") : "");
        idcardNO.setText(!UtilTools.isEmpty(Sp.getUserInfo("idcard")) ? Sp
                .getUserInfo("idcard") : "");
        workAdress.setText(!UtilTools.isEmpty(Sp.getUserInfo("company")) ? Sp.getUserInfo("company") : "");
        workUser.setText(!UtilTools.isEmpty(Sp.getUserInfo("job")) ? Sp.getUserInfo("job") : "");
        phoneUser.setText(!UtilTools.isEmpty(Sp.getUserInfo("telphone")) ? Sp.getUserInfo("telphone") : "");
        emailET.setText(!UtilTools.isEmpty(Sp.getUserInfo("email")) ? Sp.getUserInfo("email") : "");
        msgDeatil.setText(!UtilTools.isEmpty(Sp.getUserInfo("skillful")) ? Sp.getUserInfo("skillful") : "");
        teacherDetail.setText(!UtilTools.isEmpty(Sp.getUserInfo("tutorbackground")) ? Sp
                .getUserInfo("tutorbackground") : "");
    }


    /**
     * Both modes close the screen; only first-time registration shows the "please wait for review"
     * toast first.
     */
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case TEACHER_DETAIL:
                if (!isEdit) {
                    MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_success), "请等待审核", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handles failures of any tag alike, showing the message only when it is non-empty.
     */
    @Override
    protected void onFailure(String result, int where, String code) {
        if (!UtilTools.isEmpty(result))
            MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_fail), result, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.confirm_btn)
    public void commit(View view) {
        // All fields are read up front; the checks below stop at the first problem, so only one
        // toast appears per tap.
        final String name = realName.getText().toString();
        final String idNo = idcardNO.getText().toString();
        final String company = workAdress.getText().toString();
        final String worker = workUser.getText().toString();
        final String telphone = phoneUser.getText().toString();
        final String email = emailET.getText().toString();
        if (UtilTools.isEmpty(name)) {
            UtilTools.showToast(this, "请输入真实姓名");
            return;
        }
        if (UtilTools.isEmpty(idNo)) {
            UtilTools.showToast(this, "请输入身份证号");
            return;
        }
        // Runs only after the number is known to be non-empty; a number that fails
        // IdentityCardHelper's check stops the submit.
        if (!new IdentityCardHelper().isValidatedAllIdcard(idNo)) {
            UtilTools.showToast(this, "请输入正确的身份证号");
            return;
        }
        if (UtilTools.isEmpty(company)) {
            UtilTools.showToast(this, "请输入工作单位");
            return;
        }
        if (UtilTools.isEmpty(worker)) {
            UtilTools.showToast(this, "请输入职位");
            return;
        }
        if (UtilTools.isEmpty(telphone)) {
            UtilTools.showToast(this, "请输入联系方式");
            return;
        }
        if (UtilTools.isEmpty(email)) {
            UtilTools.showToast(this, "请输入邮箱");
            return;
        }
        // The two description fields are optional and may be sent empty.
        final String detail = msgDeatil.getText().toString();
        final String userDeatial = teacherDetail.getText().toString();
        // Timeout of 60 * 1000 = 60000 ms, i.e. one minute.
        HttpUtils httpUtils = new HttpUtils(60 * 1000);
        RequestParams requestParams = new RequestParams();
        // With no avatar the "Users[file]" part is still sent, as an empty string.
        if (null != photoUri) {
            requestParams.addBodyParameter("Users[file]", new File(BitmapUtil.
                    getImageAbsolutePath(RegisterTeacherActivity.this, photoUri)));
        } else {
            requestParams.addBodyParameter("Users[file]", "");
        }
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        // Seconds since the epoch, e.g. 12345678 ms / 1000 = 12345; it goes into the URL alongside
        // the sign.
        long appTime = System.currentTimeMillis() / 1000;
        // the upload is signed with the upper-case MD5 of the timestamp plus the app key
        String photoUrl = "http://backend.college.example/" + "frontend/web/index.php?r=v1/user/upload/&apptime=" + appTime + "&sign=" +
                MD5.ecodeByMD5(appTime + "APP_SIGN_KEY_PLACEHOLDER").toUpperCase();
        // Both callbacks dismiss the progress dialog before doing anything else.
        httpUtils.send(HttpRequest.HttpMethod.POST, photoUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpException, String msg) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Logs the failure, then shows the generic failure string rather than the server
                // text.
                LogUtil.printELog("TAG", "Error = " + msg + httpException.getMessage());
                UtilTools.showToast(RegisterTeacherActivity.this, getResources().getString(R.string.result_failure));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                LogUtil.printELog("TAG", "Ok = responseInfo.statusCode = " + responseInfo.result);
                if (null != responseInfo) {
                    // Only status 200 is parsed; any other code ends the flow silently once the
                    // dialog is gone.
                    if (responseInfo.statusCode == 200) {
                        String result = responseInfo.result;
                        try {
                            JSONObject json = new JSONObject(result);
                            String stat = json.optString("stat");
                            // A stat ending in "1" is success and passes data.picUrl on as the
                            // icon; a success with no data object submits nothing, and any other
                            // stat submits with an empty icon.
                            if (!UtilTools.isEmpty(stat) && stat.endsWith("1")) {
                                JSONObject object = json.optJSONObject("data");
                                if (null != object) {
                                    String icon = object.optString("picUrl");
                                    registerTeacher(icon, idNo, name, company, worker, telphone, email, detail, userDeatial);
                                }
                            } else {
                                registerTeacher("", idNo, name, company, worker, telphone, email, detail, userDeatial);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * idcard, telphone and email are set as body params before sendConnection sends the POST with
     * the rest as request params. college_id comes from mSchool when present, otherwise from
     * stored user info.
     */
    private void registerTeacher(String icon, String idNo, String name, String company, String worker, String telphone,
                                 String email, String detail, String userDeatial) {
        setBodyParams(new String[]{"idcard", "telphone", "email"}, new String[]{idNo, telphone, email});
        sendConnection(HttpRequest.HttpMethod.POST, "http://backend.college.example/"
                        + "frontend/web/index.php?r=v1/user/updateteacherinfo", new String[]{"icon", "user_id", "realname",
                        "company", "job", "skillful", "tutorbackground", "college_id"},
                new String[]{icon, Sp.getUserId(), name, company, worker, detail, userDeatial,
                        mSchool != null ? mSchool.getId() : Sp.getUserInfo("college_id")}, TEACHER_DETAIL, true);
    }

    private ActionSheetDialog dialog;

    /**
     * No permission check runs here; the sheet opens at once.
     */
    @OnClick(R.id.richfont_text)
    public void selectUserImg(View view) {
        dialog = new ActionSheetDialog(this).builder()
                .setCanceledOnTouchOutside(true)
                .addSheetItem("从相册上传", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (UtilTools.isSDCard())
                                    CropUtil.showFileChooser(RegisterTeacherActivity.this, REQUEST_OPEN_ALBUM_KITKAT);
                                else
                                    UtilTools.showToast(RegisterTeacherActivity.this, "手机没有安装sd卡");
                            }
                        })
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (UtilTools.isSDCard()) {
                                    // photoUri is set before launching so onActivityResult can
                                    // crop the file the camera writes to that target.
                                    photoUri = CropUtil.userCamera();
                                    Intent cameraIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    startActivityForResult(cameraIntent, REQUEST_OPEN_PHOTO);
                                } else {
                                    UtilTools.showToast(RegisterTeacherActivity.this, "手机没有安装sd卡");
                                }
                            }
                        });

        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled gallery pick or crop is ignored; only a cancelled camera is handled, in the
        // else branch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The picked image's URI replaces photoUri and goes to a crop that reports back as
                // REQUEST_OPEN_ALBUM.
                case REQUEST_OPEN_ALBUM_KITKAT:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        photoUri = null;
                        photoUri = data.getData();
                        if (photoUri != null) {
                            CropUtil.cropImageUriByTakePhoto(this, REQUEST_OPEN_ALBUM, photoUri);
                        }
                    }
                    break;
                // The crop has finished: decode photoUri into the preview; decode errors are
                // printed and leave the old preview.
                case REQUEST_OPEN_ALBUM:
                    try {
                        if (resultCode == Activity.RESULT_OK && null != photoUri) {
                            circleImageView.setImageBitmap(BitmapUtil.decodeUriAsBitmap(RegisterTeacherActivity.this,
                                    photoUri));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // The camera succeeded, so crop the captured file at photoUri.
                case REQUEST_OPEN_PHOTO:
                    if (Activity.RESULT_OK == resultCode) {
                        try {
                            CropUtil.cropImageUriByTakePhoto(this, REQUEST_OPEN_ALBUM, photoUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } else if (requestCode == REQUEST_OPEN_PHOTO) {
            photoUri = null;
        }
    }

    /**
     * Closes the screen without submitting anything.
     */
    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }
}
