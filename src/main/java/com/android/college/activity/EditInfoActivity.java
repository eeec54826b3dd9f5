/*
 * Shows an editable profile screen prefilled from locally stored user info, and lets the user pick
 * a date, a sex, a school and a new avatar. Each pick only updates the views on screen, and the
 * network callbacks are left empty. School and avatar picks leave the screen through
 * startActivityForResult and come back through onActivityResult, keyed by request code. The avatar
 * takes two round trips: first the album or camera, then a crop step started with
 * REQUEST_OPEN_ALBUM. The crop result is decoded from photoUri, so that field must keep the image
 * URI between the two results.
 */
package com.android.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.School;
import com.android.college.custom.ActionSheetDialog;
import com.android.college.custom.CircleImageView;
import com.android.college.pickerview.CustomTimePickerView;
import com.android.college.utils.BitmapUtil;
import com.android.college.utils.CropUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class EditInfoActivity extends NetWorkActivity {
    /**
     * Year-month-day picker built once in onCreate and shown again on each tap of the birthday
     * row.
     */
    CustomTimePickerView pvTime;

    @ViewInject(R.id.user_img)
    private CircleImageView circleImageView;
    @ViewInject(R.id.nick_name)
    private EditText nickNameET;

    //裁剪头像
    private static final int REQUEST_OPEN_ALBUM = 2;
    //打开相册
    private static final int REQUEST_OPEN_ALBUM_KITKAT = 3;
    //打开相机剪切头像
    private static final int REQUEST_OPEN_PHOTO = 4;
    /**
     * Holds whichever action sheet was built last, because each tap builds a new one.
     */
    private ActionSheetDialog dialog;
    /**
     * Image URI shared across activity results. The camera option or the album result sets it, it
     * is passed to the crop step, and it is then decoded for display.
     */
    private Uri photoUri;
    /**
     * Request code for the school picker. This code and codes 2, 3 and 4 must stay distinct so
     * onActivityResult can tell the results apart.
     */
    private static final int SELECT_SCHOOL = 40002;
    @ViewInject(R.id.college_tv)
    private TextView collegeTV;
    /**
     * Last school returned by the picker, and null until one is chosen.
     */
    private School mSchool;
    @ViewInject(R.id.sex_tv)
    private TextView sexTV;
    @ViewInject(R.id.birthday_tv)
    private TextView birthdayTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "编辑个人资料");
        setLeftIC(true, R.mipmap.nav_icon_back);
        pvTime = new CustomTimePickerView(this, CustomTimePickerView.Type.YEAR_MONTH_DAY, false);
        Calendar calendar = Calendar.getInstance();
        // The range runs from 20 years before to 20 years after the current year Y, that is Y-20
        // to Y+20.
        pvTime.setRange(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.YEAR) + 20);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setTitle("选择年级");
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new CustomTimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, int noonJoin, String noonStr) {
                // Only the view changes, and the chosen date is not kept in a field.
                birthdayTv.setText(UtilTools.getTimeT(date));
            }
        });
        // The icon is loaded only when stored info has one; otherwise the view keeps its default
        // image.
        if (!UtilTools.isEmpty(Sp.getUserInfo("icon"))) {
            Glide.with(this).load(Sp.getUserInfo("icon")).into(circleImageView);
        }
        nickNameET.setText(Sp.getUserInfo("nickname"));
        if (!UtilTools.isEmpty(Sp.getUserInfo("sex"))) {
            // A stored sex of "1" shows as male and any other non-empty value shows as female. An
            // empty value leaves the text unchanged.
            sexTV.setText(Sp.getUserInfo("sex").equals("1") ? "男" : "女");
        }
        collegeTV.setText(Sp.getUserInfo("college_name"));
    }


    /**
     * Left empty, and no method in this class starts a network request.
     */
    @Override
    protected void onSuccess(JSONObject result, int where) {

    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    @OnClick(R.id.birthday_layout)
    public void selecetBir(View view) {
        pvTime.show();
    }

    @OnClick(R.id.sex_layout)
    public void sexSelect(View view) {
        // Each option writes its label straight into the sex view, and nothing else records the
        // choice.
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
    }

    @OnClick(R.id.school_layout)
    public void selectSchool(View view) {
        Intent school = new Intent(this, SelectSchoolActivity.class);
        // The picker's answer arrives in onActivityResult under SELECT_SCHOOL.
        startActivityForResult(school, SELECT_SCHOOL);
    }

    @OnClick(R.id.user_img)
    public void selectUserImg(View view) {
        dialog = new ActionSheetDialog(this).builder().setCanceledOnTouchOutside(true).addSheetItem("从相册上传", ActionSheetDialog.SheetItemColor.Gray,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Both options need external storage, checked through UtilTools.isSDCard.
                        // When it is absent, they show a toast instead.
                        if (UtilTools.isSDCard()) {
                            CropUtil.showFileChooser(EditInfoActivity.this, REQUEST_OPEN_ALBUM_KITKAT);
                        } else {
                            UtilTools.showToast(EditInfoActivity.this, "手机没有安装sd卡");
                        }
                    }
                }

        ).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Gray,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (UtilTools.isSDCard()) {
                            // The camera writes its photo to the URI from CropUtil.userCamera,
                            // which is kept in photoUri so the later crop step can read it back.
                            photoUri = CropUtil.userCamera();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                            startActivityForResult(cameraIntent, REQUEST_OPEN_PHOTO);
                        } else {
                            UtilTools.showToast(EditInfoActivity.this, "手机没有安装sd卡");
                        }
                    }
                });
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from any request are dropped before the switch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_SCHOOL:
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        // The school picker returns its choice as a serializable School under the
                        // key "itemSchool". A missing extra leaves the old school and text in
                        // place.
                        mSchool = (School) data
                                .getSerializableExtra("itemSchool");
                        if (null != mSchool) {
                            collegeTV.setText(mSchool.getName());
                        }
                    }
                    break;
                case REQUEST_OPEN_ALBUM_KITKAT:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // The chosen album image replaces any earlier URI and is handed to the
                        // crop step, which answers under REQUEST_OPEN_ALBUM.
                        photoUri = null;
                        photoUri = data.getData();
                        if (null != photoUri) {
                            CropUtil.cropImageUriByTakePhoto(this, REQUEST_OPEN_ALBUM, photoUri);
                        }
                    }
                    break;
                case REQUEST_OPEN_ALBUM:
                    try {
                        if (Activity.RESULT_OK == resultCode && null != photoUri) {
                            // Crop result: the image is decoded from photoUri and shown. A
                            // decoding error is only logged, and the old avatar stays.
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
                            // The camera photo goes through the same crop step as an album pick,
                            // using the URI stored before capture.
                            CropUtil.cropImageUriByTakePhoto(this, REQUEST_OPEN_ALBUM, photoUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

            }
        }

    }


    @OnClick(R.id.left_tv)
    public void back(View view) {
        // Closes the screen, and nothing chosen here is saved.
        this.finish();
    }
}
