package com.android.college.user;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.activity.FeedbackActivity;
import com.android.college.activity.ModifyMobileActivity;
import com.android.college.activity.ModifyPasswordActivity;
import com.android.college.activity.SettingActivity;
import com.android.college.utils.Sp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends BackendTestBase {

    @Test
    public void explore() throws Exception {
        signIn("13800000001", "123456");
        File cached = new File(MyApplication.getInstance().getCacheDir(), "img.bin");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[3000]);
        out.close();
        final SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        System.out.println("mobile " + ((TextView) s.findViewById(R.id.mobile_num)).getText());
        System.out.println("cache " + ((TextView) s.findViewById(R.id.cache_size)).getText());
        System.out.println("version " + ((TextView) s.findViewById(R.id.version_tv)).getText());
        s.findViewById(R.id.clear_cache).performClick();
        System.out.println("cache after " + ((TextView) s.findViewById(R.id.cache_size)).getText() + " exists " + cached.exists());

        s.findViewById(R.id.check_update).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());

        BackendServer.setOfferedVersion(1.5);
        s.findViewById(R.id.check_update).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        final Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " " + ((TextView) d.findViewById(R.id.nifty_title)).getText());
        d.findViewById(R.id.nifty_button2).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !d.isShowing();
            }
        });
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("update e")) {
            System.out.println("log " + item.msg);
        }
        System.out.println("apk " + new File(MyApplication.APK_PATH, "android_college.apk").exists());
        System.out.println("next " + shadowOf(s).getNextStartedActivity());

        s.findViewById(R.id.fack_back).performClick();
        final FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ((EditText) fb.findViewById(R.id.mobile_num)).setText("13800000001");
        ((EditText) fb.findViewById(R.id.msg_feed)).setText("希望增加夜间模式");
        fb.findViewById(R.id.commit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fb.isFinishing();
            }
        });
        System.out.println("feedback toast " + ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.modify_phone).performClick();
        final ModifyMobileActivity mm = Robolectric.buildActivity(ModifyMobileActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ((EditText) mm.findViewById(R.id.phone)).setText("13900000009");
        mm.findViewById(R.id.send_code).performClick();
        Thread.sleep(1500);
        shadowOf(mm.getMainLooper()).idle();
        System.out.println("code " + BackendServer.lastCode("13900000009") + " send " + ((TextView) mm.findViewById(R.id.send_code)).getText());
        ((EditText) mm.findViewById(R.id.code_tv)).setText("123456");
        mm.findViewById(R.id.ensure).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mm.isFinishing();
            }
        });
        System.out.println("bind toast " + ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.modify_layout).performClick();
        final ModifyPasswordActivity mp = Robolectric.buildActivity(ModifyPasswordActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ((EditText) mp.findViewById(R.id.ole_pw_et)).setText("123456");
        ((EditText) mp.findViewById(R.id.new_pw_et)).setText("abc12345");
        ((EditText) mp.findViewById(R.id.new_again_et)).setText("abc12345");
        mp.findViewById(R.id.commit_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mp.isFinishing();
            }
        });
        System.out.println("pw toast " + ShadowToast.getTextOfLatestToast() + " user " + Sp.getUserId());
        Intent n = shadowOf(mp).getNextStartedActivity();
        System.out.println("pw next " + n);
        signIn("13900000009", "abc12345");
        System.out.println("relogin " + Sp.getUserId());

        final SettingActivity s2 = Robolectric.buildActivity(SettingActivity.class).setup().get();
        System.out.println("mobile2 " + ((TextView) s2.findViewById(R.id.mobile_num)).getText());
        s2.findViewById(R.id.about_us).performClick();
        s2.findViewById(R.id.log_out).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.my_dialog_ensure).performClick();
        System.out.println("after logout " + Sp.getUserId() + " obj " + Sp.getUserObject() + " fin " + s2.isFinishing() + " next " + shadowOf(s2).getNextStartedActivity());
    }
}
