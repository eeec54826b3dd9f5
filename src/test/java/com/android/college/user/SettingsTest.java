/*
 * Walks the settings screen and the screens it opens against the backend, using the static helpers
 * open and stored. One long test clears the cache and checks for updates, including a failed
 * download. It then reads About us, sends feedback, changes the mobile number and then the
 * password, and finally logs in with both new values and logs out. The state carries through the
 * calls, so the order matters: the password change signs the user out, and the next sign-in must
 * use the new mobile number and password. A second test sends bad input to feedback, mobile and
 * password and confirms that nothing changed on the backend.
 */
package com.android.college.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.android.college.BackendTestBase;
import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.activity.AboutusActivity;
import com.android.college.activity.FeedbackActivity;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.ModifyMobileActivity;
import com.android.college.activity.ModifyPasswordActivity;
import com.android.college.activity.SettingActivity;
import com.android.college.base.MainActivity;
import com.android.college.dialog.NiftyDialogBuilder;
import com.android.college.utils.Sp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.android.college.account.LoginTest.assertSentWithout;
import static com.android.college.user.UserCenterTest.openUserCentre;
import static com.android.college.user.UserCenterTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: settings (cache, update check and download, log out), about us, feedback, mobile, password. */
public class SettingsTest extends BackendTestBase {

    /** Rows the stand-in stored (it has no route that reads feedback back). */
    @SuppressWarnings("unchecked")
    static List<JSONObject> stored(String table) throws Exception {
        // Reads the private static TABLES map of BackendServer by reflection. The map's get
        // returns null for a table that was never written, which the null check later relies on.
        Field tables = BackendServer.class.getDeclaredField("TABLES");
        tables.setAccessible(true);
        return ((Map<String, List<JSONObject>>) tables.get(null)).get(table);
    }

    /**
     * Clicks a row on the from screen, takes the Intent it started for cls, and builds that
     * activity from it.
     */
    static <T extends Activity> T open(Activity from, int row, Class<T> cls) {
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    @Test
    public void settingsJob() throws Exception {
        signIn("13800000001", "123456");
        File cached = new File(MyApplication.getInstance().getCacheDir(), "image_cache.bin");
        // 3000 bytes in the cache directory make the reported cache size nonzero, so it shows in
        // KB.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openUserCentre(main, "小明").getView().findViewById(R.id.setting_layout).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();
        assertEquals("13800000001", text(settings, R.id.mobile_num));
        assertTrue(text(settings, R.id.cache_size).endsWith("KB"));
        settings.findViewById(R.id.clear_cache).performClick();
        // The open screen shows a cleared cache as 0KB, while a newly built screen reads the same
        // empty cache as 0B.
        assertEquals("0KB", text(settings, R.id.cache_size));
        assertEquals("0B", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.cache_size));

        settings.findViewById(R.id.check_update).performClick();
        // With the default offered version, the check reports the app is up to date.
        waitFor(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        // Offering version 1.5 makes the next check find a newer version and show the update
        // dialog.
        BackendServer.setOfferedVersion(1.5);
        settings.findViewById(R.id.check_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(update.getWindow().getDecorView(), R.id.nifty_title));
        // Starts the download; the dialog is expected to close once it ends.
        update.findViewById(R.id.nifty_button2).performClick();
        waitFor(() -> !update.isShowing());
        // The progress value is read from a declared field of the view's class by reflection and
        // is expected to reach 100.
        Field progress = update.findViewById(R.id.pro_updata).getClass().getDeclaredField("progress");
        progress.setAccessible(true);
        assertEquals(100, progress.getInt(update.findViewById(R.id.pro_updata)));
        File apk = new File(MyApplication.APK_PATH, "android_college.apk");
        // The download ends with an error logged under the tag "update e" that names the target
        // APK path, and no file is left behind.
        assertEquals("错误........ " + apk.getAbsolutePath(), ShadowLog.getLogsForTag("update e").get(0).msg);
        assertFalse(apk.exists());
        // Drains every Intent settings started so far and checks that none is an ACTION_VIEW.
        for (Intent i; (i = shadowOf(settings).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(i.getAction())); // no installer opened
        }

        AboutusActivity about = open(settings, R.id.about_us, AboutusActivity.class);
        waitFor(() -> text(about, R.id.conact_number).equals("联系我们 010-62750000"));

        FeedbackActivity feedback = open(settings, R.id.fack_back, FeedbackActivity.class);
        type(feedback, R.id.mobile_num, "13800000001");
        type(feedback, R.id.msg_feed, "希望增加夜间模式");
        feedback.findViewById(R.id.commit).performClick();
        waitFor(feedback::isFinishing);
        // The sent text is checked straight in the stored feedback rows.
        assertEquals("希望增加夜间模式", stored("feedback").get(0).getString("content"));

        ModifyMobileActivity mobile = open(settings, R.id.modify_phone, ModifyMobileActivity.class);
        type(mobile, R.id.phone, "13900000009");
        mobile.findViewById(R.id.send_code).performClick();
        // The code the backend issued for the new number is read back and typed in, so the bind
        // succeeds.
        waitFor(() -> BackendServer.lastCode("13900000009") != null);
        type(mobile, R.id.code_tv, BackendServer.lastCode("13900000009"));
        mobile.findViewById(R.id.ensure).performClick();
        waitFor(mobile::isFinishing);

        ModifyPasswordActivity password = open(settings, R.id.modify_layout, ModifyPasswordActivity.class);
        type(password, R.id.ole_pw_et, "123456");
        type(password, R.id.new_pw_et, "abc12345");
        type(password, R.id.new_again_et, "abc12345");
        password.findViewById(R.id.commit_btn).performClick();
        waitFor(password::isFinishing);
        // A successful password change clears the stored user id and then opens login.
        assertEquals("", Sp.getUserId());
        // Checks the changepasswd request with LoginTest's assertSentWithout against the two
        // password field names.
        assertSentWithout("student/changepasswd", "old_passwd", "new_passwd");
        started(password, LoginActivity.class);

        // Signing in with both new values proves the mobile and password changes were saved.
        signIn("13900000009", "abc12345"); // the new mobile and password
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        again.findViewById(R.id.log_out).performClick();
        // Confirming the logout dialog clears both the stored id and the user object and finishes
        // settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ensure).performClick();
        assertEquals("", Sp.getUserId());
        assertEquals("", Sp.getUserObject());
        assertTrue(again.isFinishing());
        started(again, LoginActivity.class);
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        signIn("13800000001", "123456");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.mobile_num, "13800000001");
        // Only a mobile number is filled, so the empty-content check fires.
        feedback.findViewById(R.id.commit).performClick();
        assertEquals("请输入您的意见或者建议", ShadowToast.getTextOfLatestToast());

        ModifyMobileActivity mobile = Robolectric.buildActivity(ModifyMobileActivity.class).setup().get();
        // A ten-digit number starting with 2 is refused before any code is requested.
        type(mobile, R.id.phone, "2390000000");
        mobile.findViewById(R.id.send_code).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        type(mobile, R.id.phone, "13900000009");
        mobile.findViewById(R.id.send_code).performClick();
        waitFor(() -> BackendServer.lastCode("13900000009") != null);
        // Putting 9 before the issued code makes it wrong.
        type(mobile, R.id.code_tv, "9" + BackendServer.lastCode("13900000009"));
        mobile.findViewById(R.id.ensure).performClick();
        // Nothing finishes on failure, so the test waits for the replies instead.
        waitForReplies();
        assertFalse(mobile.isFinishing()); // a wrong code binds nothing: the old mobile still signs in below

        ModifyPasswordActivity password = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(password, R.id.ole_pw_et, "123456");
        type(password, R.id.new_pw_et, "12345678");
        type(password, R.id.new_again_et, "12345678");
        password.findViewById(R.id.commit_btn).performClick();
        // An all-digit new password is refused before the old one is checked.
        assertEquals("密码不可以是纯数字", ShadowToast.getTextOfLatestToast());
        type(password, R.id.ole_pw_et, "wrong1");
        type(password, R.id.new_pw_et, "abc12345");
        type(password, R.id.new_again_et, "abc12345");
        password.findViewById(R.id.commit_btn).performClick();
        // Here the refusal comes from the backend, so the test waits for the toast.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", Sp.getUserId());
        // The refused feedback was never stored: the table is either missing or empty.
        assertTrue(stored("feedback") == null || stored("feedback").isEmpty());
        // The old credentials still sign in, so neither the mobile nor the password changed.
        assertEquals("1", call("student/signin", "telphone", "13800000001", "passwd", "123456").getString("stat"));
    }
}
