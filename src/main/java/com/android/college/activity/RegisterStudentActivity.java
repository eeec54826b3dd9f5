/*
 * Lets a student set a nickname, a sex and an optional avatar, uploading the avatar first and then
 * submitting the profile. onCreate fills the form from stored user info (Sp). commit validates the
 * form and posts a multipart upload on a Volley queue, and its response handler calls
 * registerStudent, which sends the profile through the base class's sendConnection; the outcome
 * comes back to onSuccess/onFailure tagged UPDATE_STUDENT. Avatar picking runs permission check,
 * action sheet, gallery or camera, crop, then preview, and photoUri carries the image through
 * these steps to commit. isEdit decides whether success finishes back to the caller or opens the
 * main screen.
 */
package com.android.college.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.MainActivity;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.School;
import com.android.college.custom.ActionSheetDialog;
import com.android.college.custom.CircleImageView;
import com.android.college.custom.MyToast;
import com.android.college.utils.BitmapUtil;
import com.android.college.utils.CropUtil;
import com.android.college.utils.LogUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.android.college.volleymulti.MultipartRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStudentActivity extends NetWorkActivity {

    private ActionSheetDialog dialog;

    @ViewInject(R.id.user_img)
    private CircleImageView circleImageView;
    /**
     * Request codes told apart in onActivityResult; REQUEST_OPEN_ALBUM is the code the crop step
     * reports back with, so it marks a finished crop rather than an album pick.
     */
    private static final int REQUEST_OPEN_ALBUM = 2;
    private static final int REQUEST_OPEN_ALBUM_KITKAT = 3;
    private static final int REQUEST_OPEN_PHOTO = 4;
    /**
     * Set by a gallery pick or as the camera's output target, passed on to the crop step, and read
     * by commit to build the upload file; null means no new avatar was chosen.
     */
    private Uri photoUri;

    private School mSchool;

    @ViewInject(R.id.sex_tv)
    private TextView sexTV;

    @ViewInject(R.id.nick_name)
    private EditText nickName;

    /**
     * Tag passed to sendConnection and returned as `where`, so onSuccess and onFailure can tell
     * which request finished.
     */
    private static final int UPDATE_STUDENT = 40002;
    public static final String IS_EDIT = "isedit";
    private boolean isEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_student);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        // A missing extra defaults to false, which is treated as first-time registration.
        isEdit = getIntent().getBooleanExtra(IS_EDIT, false);
        setText(true, "设置资料");

        String sex = Sp.getUserInfo("sex");
        // Stored "1" shows 男; any other non-empty value shows 女. registerStudent maps the text
        // back to "1"/"0".
        if (!UtilTools.isEmpty(sex)) {
            sexTV.setText(sex.equals("1") ? "男" : "女");
        }

        if (!UtilTools.isEmpty(Sp.getUserInfo("icon"))) {
            Glide.with(this).load(Sp.getUserInfo("icon")).into(circleImageView);
        }

        mSchool = (School) getIntent().getSerializableExtra("schoole");

        nickName.setText(!UtilTools.isEmpty(Sp.getUserInfo("nickname")) ? Sp
                .getUserInfo("nickname") : "");
        // commit adds its upload to this queue, so it relies on onCreate having run first.
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        if (isEdit) {
            // In edit mode the skip option is hidden, so only first-time registration can bypass
            // the form.
            findViewById(R.id.skip_layout).setVisibility(View.GONE);
        }
    }

    private RequestQueue mSingleQueue;

    @OnClick(R.id.confirm_btn)
    public void commit(View view) {
        final String name = nickName.getText().toString();
        String sex = sexTV.getText().toString();
        // Checks run in order and only the first failing one shows a toast.
        if (UtilTools.isEmpty(name)) {
            UtilTools.showToast(this, "请输入昵称");
            return;
        }
        if (UtilTools.isEmpty(sex)) {
            UtilTools.showToast(this, "请选择性别");
            return;
        }
        final String sexStr = sex;
        // file stays null when no avatar was picked, and the null is still handed to the request.
        File file = null;
        if (null != photoUri) {
            file = new File(BitmapUtil.getImageAbsolutePath(RegisterStudentActivity.this, photoUri));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "19");
        // The dialog is only shown if not already visible, and both listeners below dismiss it.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        String photoUrl = "http://backend.college.example/" + "frontend/web/index.php?r=student/upload/";
        MultipartRequest request = new MultipartRequest(photoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        LogUtil.printELog("TAG", "Ok == " + response);
                        // An empty body returns without calling registerStudent, so nothing is
                        // submitted and no message appears.
                        if (UtilTools.isEmpty(response))
                            return;
                        try {
                            JSONObject json = new JSONObject(response);
                            String stat = json.optString("stat");
                            // Any stat ending in "1" counts as success: "1" uses data.picUrl as
                            // the icon, while "0" takes the else branch and submits with an empty
                            // icon. A success with no data object submits nothing.
                            if (!UtilTools.isEmpty(stat) && stat.endsWith("1")) {
                                JSONObject object = json.optJSONObject("data");
                                if (null != object) {
                                    String icon = object.optString("picUrl");
                                    registerStudent(icon, sexStr, name);
                                }
                            } else {
                                registerStudent("", sexStr, name);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                UtilTools.showToast(getApplicationContext(), error.getMessage());
            }
        }, "JmStudent[file]", file, params);
        mSingleQueue.add(request);
    }

    /**
     * Sends the profile as a GET with the stored user id; sex text ending in 男 becomes "1",
     * anything else "0" (e.g. 女 → "0"). The result arrives in onSuccess/onFailure under
     * UPDATE_STUDENT.
     */
    private void registerStudent(String icon, String sex, String name) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/"
                        + "frontend/web/index.php?r=/student/updateuserinfo/", new String[]{"user_id",
                        "nickname", "sex", "icon"}, new String[]{Sp.getUserId(), name, sex.endsWith("男") ? "1" : "0", icon},

                UPDATE_STUDENT, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case UPDATE_STUDENT:
                // In edit mode the screen simply closes back to its caller; after first-time
                // registration it moves on to the main screen.
                if (isEdit)
                    finish();
                else
                    goMain();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        switch (where) {
            case UPDATE_STUDENT:
                // Only a non-empty failure message is shown; an empty one fails silently.
                if (!UtilTools.isEmpty(result))
                    MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_fail), result, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    /**
     * Skipping goes straight to the main screen without sending anything.
     */
    @OnClick(R.id.skip_tv)
    public void skip(View view) {
        goMain();
    }

    /**
     * finish() removes this screen, so Back from the main screen does not return here.
     */
    private void goMain() {
        Intent intent = new Intent(RegisterStudentActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only the displayed text changes; nothing is saved until commit reads it.
     */
    @OnClick(R.id.select_sex)
    public void selectSex(View view) {
        dialog = new ActionSheetDialog(this).builder()
                .setCanceledOnTouchOutside(true)
                .addSheetItem("男", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                sexTV.setText("男");
                            }
                        })
                .addSheetItem("女", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                sexTV.setText("女");
                            }
                        });

        dialog.show();
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int APPLY_PERMISSIONS = 4002;

    @OnClick(R.id.richfont_text)
    public void selectUserImg(View view) {

        // Both storage read and camera must already be granted to open the sheet; otherwise both
        // are requested together.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            selectImg();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    APPLY_PERMISSIONS);
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case APPLY_PERMISSIONS:
                // The length check covers a cancelled request with empty results; the indexes
                // follow the request order, [0] storage and [1] camera, and both must be granted.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    selectImg();
                else
                    UtilTools.showToast(RegisterStudentActivity.this, "您拒绝了访问相册权限，将无法进行选择图片！");
                break;
            default:
                break;
        }
    }

    public void selectImg() {
        dialog = new ActionSheetDialog(this).builder()
                .setCanceledOnTouchOutside(true)
                .addSheetItem("从相册上传", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (UtilTools.isSDCard())
                                    CropUtil.showFileChooser(RegisterStudentActivity.this, REQUEST_OPEN_ALBUM_KITKAT);
                                else
                                    UtilTools.showToast(RegisterStudentActivity.this, "手机没有安装sd卡");
                            }
                        })
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (UtilTools.isSDCard()) {
                                    // photoUri is assigned before launching, so onActivityResult
                                    // can crop the file the camera writes to that target.
                                    photoUri = CropUtil.userCamera();
                                    Intent cameraIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    startActivityForResult(cameraIntent, REQUEST_OPEN_PHOTO);
                                } else {
                                    UtilTools.showToast(RegisterStudentActivity.this, "手机没有安装sd卡");
                                }
                            }
                        });

        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results (e.g. the user backs out) are ignored and photoUri keeps its previous
        // value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The gallery returns the picked image's URI in data; it replaces photoUri and
                // starts a crop that reports back as REQUEST_OPEN_ALBUM.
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
                            circleImageView.setImageBitmap(BitmapUtil.decodeUriAsBitmap(RegisterStudentActivity.this,
                                    photoUri));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // The camera has finished: crop the captured file at photoUri, which then returns
                // as REQUEST_OPEN_ALBUM.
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
        }
    }
}
