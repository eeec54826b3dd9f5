/*
 * Settings screen: it shows the stored mobile number, the app version and the cache size, opens
 * the profile, password, phone, feedback and about screens, clears the cache, logs out, and checks
 * for a new version. A check-update tap sends a request, and if the response holds a newer version
 * and a download URL, a dialog opens. Its upgrade button downloads the package into
 * MyApplication.APK_PATH and shows the progress in the dialog's custom view. When the download
 * ends, the package goes to the system installer only if its package name and signature set match
 * the running app, and then the process is killed. The isUpdataing flag is shared by the download
 * callback and both dialog buttons.
 */
package com.android.college.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.HttputilHelp;
import com.android.college.base.NetWorkActivity;
import com.android.college.custom.MyDialog;
import com.android.college.custom.MyToast;
import com.android.college.dialog.Effectstype;
import com.android.college.dialog.NiftyDialogBuilder;
import com.android.college.dialog.NumberProgressBar;
import com.android.college.utils.DataCleanManager;
import com.android.college.utils.LogUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 设置类
 */
public class SettingActivity extends NetWorkActivity implements View.OnClickListener {

    @ViewInject(R.id.mobile_num)
    private TextView mobileNum;
    /**
     * Logout confirmation; its exit callback clears the stored user id and user object before the
     * app exits.
     */
    private MyDialog myDialog;

    @ViewInject(R.id.cache_size)
    private TextView cacheSize;
    @ViewInject(R.id.version_tv)
    private TextView versionTv;

    /**
     * Shared HTTP client from HttputilHelp; updataNewVersion fetches it again if it is null.
     */
    HttpUtils utils = HttputilHelp.getHttpUtils();
    /**
     * Update dialog, obtained once in onCreate. Its custom view viewUpdata holds mProgressBar and
     * stays invisible until the upgrade button is pressed.
     */
    private NiftyDialogBuilder updataDialog;
    private Effectstype effect;
    private View viewUpdata;
    private NumberProgressBar mProgressBar;
    /**
     * File name of the downloaded package inside MyApplication.APK_PATH; any earlier copy is
     * deleted before a new download.
     */
    private final static String APK_NAME = "android_college.apk";
    /**
     * True from the first progress callback until the download succeeds or fails. While it is
     * true, both dialog buttons only show a notice.
     */
    private boolean isUpdataing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "设置");
        setLeftIC(true, R.mipmap.nav_icon_back);
        updataDialog = NiftyDialogBuilder.getInstance(SettingActivity.this);
        effect = Effectstype.Fall;
        // Inflated with no parent because it is handed to the dialog as a custom view later, not
        // attached to this layout.
        viewUpdata = LayoutInflater.from(this).inflate(R.layout.download_view, null);
        viewUpdata.setVisibility(View.INVISIBLE);
        mProgressBar = (NumberProgressBar) viewUpdata.findViewById(R.id.pro_updata);
        // All these rows share the single onClick below, which dispatches on the view id.
        findViewById(R.id.modify_phone).setOnClickListener(this);
        findViewById(R.id.fack_back).setOnClickListener(this);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.check_update).setOnClickListener(this);
        findViewById(R.id.about_us).setOnClickListener(this);
        findViewById(R.id.log_out).setOnClickListener(this);
        findViewById(R.id.edit_layout).setOnClickListener(this);
        findViewById(R.id.modify_layout).setOnClickListener(this);
        mobileNum.setText(Sp.getUserInfo("mobile"));
        versionTv.setText("v"+UtilTools.getCurrVersion(SettingActivity.this));
        myDialog = new MyDialog(this, "确认退出应用？");
        myDialog.setOnExitAppListener(new MyDialog.OnExitAppListener() {
            @Override
            public void exit() {
                // The stored user data is cleared first, so the next launch finds no logged-in
                // user.
                Sp.putUserId("");
                Sp.putUserObject("");
                MyApplication.getInstance().AppExit(SettingActivity.this, true);
            }
        });

        // Measured once here; clearing the cache later writes "0KB" directly instead of measuring
        // again.
        cacheSize.setText("" + getAppCacheSize());
    }

    /**
     * 得到缓存的大小
     */
    private String getAppCacheSize() {
        // Placeholder kept if measuring or formatting the cache folder throws.
        String size = "--B";
        try {
            long folderSize = DataCleanManager.getFolderSize(getApplicationContext().getCacheDir());
            size = DataCleanManager.getFormatSize(folderSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            // The version is read with optDouble and turned back into a string with
            // String.valueOf, so a server value of 2 becomes "2.0" before isNeedUpdata compares it
            // with the current version.
            case CHECK_UPDATE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject dataObj = result.optJSONObject("data");
                        if (dataObj != null) {
                            final double android_version = dataObj.optDouble("android_version");
                            final String downloadUrl = dataObj.optString("android_down_url");
                            if (UtilTools.isEmpty(String.valueOf(android_version)) || UtilTools.isEmpty(downloadUrl)) {
                                UtilTools.showToast(this, "没有发现新版本！");
                            } else {
                                // When isNeedUpdata returns false, only a toast saying the app is
                                // already up to date is shown.
                                boolean isNeed = UtilTools.isNeedUpdata(UtilTools.getCurrVersion(this), String.valueOf(android_version));
                                if (isNeed) {
                                    // The builder is chained and shown in one step; the download
                                    // URL is captured as a final local so the upgrade click can
                                    // use it.
                                    if (updataDialog != null) {
                                        updataDialog
                                                .withTitle("发现新版本")
                                                .withTitleColor("#cfaa73")
                                                .withDividerBack(R.drawable.dialog_line)
                                                .isCancelableOnTouchOutside(true)
                                                .withDuration(400)
                                                .withEffect(effect)
                                                .setCustomView(viewUpdata, this)
                                                .withButton1Text("取消")
                                                .withButton2Text("升级")
                                                .setButton1Click(
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // The cancel button only reacts while a download is
                                                                // running, by showing a notice.
                                                                if (isUpdataing) {
                                                                    UtilTools.showToast(SettingActivity.this, "正在下载更新包...");
                                                                }
                                                            }
                                                        })
                                                .setButton2Click(
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // While a download is reporting progress, this shows
                                                                // a notice; otherwise it reveals the progress view
                                                                // and starts the download.
                                                                if (isUpdataing) {
                                                                    UtilTools.showToast(SettingActivity.this, "正在下载更新包...");
                                                                } else {
                                                                    viewUpdata.setVisibility(View.VISIBLE);
                                                                    updataNewVersion(downloadUrl);

                                                                }
                                                            }
                                                        }).show();
                                    }
                                } else {
                                    MyToast.makeTextToast(this, "已是最新版本！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                break;
        }

    }

    /**
     * Downloads the URL to APK_PATH/APK_NAME with the xUtils download call, which reports
     * progress, success and failure through the callback below.
     */
    private void updataNewVersion(String url) {
        if (utils == null) {
            utils = HttputilHelp.getHttpUtils();
        }
        final File f1 = new File(MyApplication.APK_PATH, APK_NAME);
        // Removes any older package so the download writes a new file.
        if (f1.exists()) {
            f1.delete();
        }
        utils.download(url, f1.getAbsolutePath(), new RequestCallBack<File>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
                isUpdataing = true;
                // Percent from the byte counts: 3,000,000 of 12,000,000 gives 0.25 * 100 = 25. The
                // double casts stop integer division from giving 0. If total is 0, the quotient is
                // NaN or infinite, and the int cast gives 0 or Integer.MAX_VALUE.
                int progress = (int) (((double) current / (double) total) * 100);
                mProgressBar.setProgress(progress);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The progress view and the dialog are closed before the package is checked, so a
                // rejected package leaves no dialog open.
                viewUpdata.setVisibility(View.GONE);
                if (updataDialog != null)
                    updataDialog.dismiss();
                isUpdataing = false;
                File apkFile = new File(f1.getAbsolutePath());
                // If isSignedAsThisApp does not accept the package, it is logged and deleted and
                // nothing is launched.
                if (!isSignedAsThisApp(apkFile)) {
                    LogUtil.printELog("update e", "错误........ " + apkFile.getAbsolutePath());
                    apkFile.delete();
                    return;
                }
                Sp.putGudieFrist(false);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK puts the installer in its own task, so it keeps running after this
                // process is killed a few lines below.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Uses a file URI with the Android package MIME type, so the system package
                // installer handles it.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                startActivity(intent);
                // Ends this app's process right after the installer is handed the file.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtil.printELog("update e", "错误........ " + s);
                viewUpdata.setVisibility(View.GONE);
                if (updataDialog != null)
                    updataDialog.dismiss();
                isUpdataing = false;
            }
        });
    }

    /**
     * Returns true only when the downloaded archive names this app's package and its signature set
     * equals the installed app's. An unreadable archive, missing or empty signatures, or a
     * NameNotFoundException all give false. Comparing HashSets ignores order and duplicates, so
     * signatures [A, B] match [B, A].
     */
    private boolean isSignedAsThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Any failed update check shows the same up-to-date toast as a matching version.
     */
    @Override
    protected void onFailure(String result, int where, String code) {
        switch (where) {
            case CHECK_UPDATE:
                MyToast.makeTextToast(this, "已是最新版本！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Request code for the update check, sent by checkUpdate and handled in onSuccess and
     * onFailure.
     */
    private static final int CHECK_UPDATE = 8002;

    /**
     * 返回按钮
     */
    @OnClick(R.id.back_iv)
    public void back(View v) {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id of the rows registered in onCreate; other ids do nothing.
        switch (v.getId()) {
            case R.id.modify_phone:
                startActivity(new Intent(SettingActivity.this, ModifyMobileActivity.class));
                break;
            case R.id.edit_layout:
                startActivity(new Intent(SettingActivity.this, EditUserinfoActivity.class));
                break;
            case R.id.modify_layout:
                startActivity(new Intent(SettingActivity.this, ModifyPasswordActivity.class));
                break;
            case R.id.fack_back:
                startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
                break;
            case R.id.clear_cache:
                // Clears the internal cache and shows "0KB" without measuring the folder again.
                DataCleanManager.cleanInternalCache(SettingActivity.this);
                cacheSize.setText("0KB");
                break;
            case R.id.check_update:
                checkUpdate();
                break;
            case R.id.about_us:
                startActivity(new Intent(SettingActivity.this, AboutusActivity.class));
                break;
            case R.id.log_out:
                myDialog.showDialog();
                break;
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // The response comes back to onSuccess or onFailure under CHECK_UPDATE.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-service.example/frontend/web/index.php?r=system/checkforupdate", CHECK_UPDATE, true);
    }
}
