package com.android.college.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.EditUserinfoActivity;
import com.android.college.activity.SelectSchoolActivity;
import com.android.college.pickerview.lib.WheelView;
import com.ccwant.photo.selector.activity.CCwantSelectAlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class EditProfileTest extends BackendTestBase {

    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static void wheels(View root, List<WheelView> into) {
        if (root instanceof WheelView && root.getVisibility() == View.VISIBLE) {
            into.add((WheelView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                wheels(((ViewGroup) root).getChildAt(i), into);
            }
        }
    }

    @Test
    public void explore() throws Exception {
        signIn("13800000001", "123456");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "avatar.png"));
        out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGNwa9qCFTEMLQkAA3NfAQ/ZfWEAAAAASUVORK5CYII="));
        out.close();

        final EditUserinfoActivity edit = Robolectric.buildActivity(EditUserinfoActivity.class).setup().get();
        final EditText nick = (EditText) edit.findViewById(R.id.nick_et);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return nick.getText().length() > 0;
            }
        });
        System.out.println("detail: " + nick.getText() + " " + ((TextView) edit.findViewById(R.id.sex_tv)).getText() + " "
                + ((TextView) edit.findViewById(R.id.birthday_tv)).getText() + " " + ((TextView) edit.findViewById(R.id.school_tv)).getText() + " "
                + ((TextView) edit.findViewById(R.id.grade_tv)).getText());
        edit.findViewById(R.id.commit_tv).performClick();
        System.out.println("commit untouched: " + ShadowToast.getTextOfLatestToast());

        nick.setText("明明");
        edit.findViewById(R.id.sex_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), "女").performClick();

        edit.findViewById(R.id.birthday_layout).performClick();
        ViewGroup content = (ViewGroup) edit.findViewById(android.R.id.content);
        View picker = content.getChildAt(content.getChildCount() - 1);
        List<WheelView> w = new ArrayList<>();
        wheels(picker, w);
        System.out.println("wheels " + w.size());
        w.get(0).setCurrentItem(1999 - 1900);
        w.get(1).setCurrentItem(6);
        w.get(2).setCurrentItem(14);
        withText(picker, "确定").performClick();
        edit.findViewById(R.id.grade_layout).performClick();
        picker = content.getChildAt(content.getChildCount() - 1);
        w.clear();
        wheels(picker, w);
        System.out.println("wheels " + w.size());
        w.get(0).setCurrentItem(2017 - 1900);
        withText(picker, "确定").performClick();
        System.out.println("birthday " + ((TextView) edit.findViewById(R.id.birthday_tv)).getText() + " grade " + ((TextView) edit.findViewById(R.id.grade_tv)).getText());

        edit.findViewById(R.id.school_layout).performClick();
        Intent toSchool = started(edit, SelectSchoolActivity.class);
        System.out.println("school intent " + toSchool);
        final SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class, toSchool).setup().get();
        final ListView list = (ListView) ((com.android.college.pulltorefresh.PullToRefreshListView) select.findViewById(R.id.list_refresh)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        System.out.println("schools " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + i + " " + list.getAdapter().getItem(i));
        }
        shadowOf(list).performItemClick(2);
        System.out.println("school result " + shadowOf(select).getResultCode() + " " + shadowOf(select).getResultIntent());
        shadowOf(edit).receiveResult(toSchool, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        System.out.println("school " + ((TextView) edit.findViewById(R.id.school_tv)).getText());

        edit.findViewById(R.id.user_img).performClick();
        sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), "从相册上传").performClick();
        Intent toAlbum = started(edit, CCwantSelectAlbumActivity.class);
        final CCwantSelectAlbumActivity album = Robolectric.buildActivity(CCwantSelectAlbumActivity.class, toAlbum).setup().get();
        final GridView grid = (GridView) withGrid(album.getWindow().getDecorView());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        System.out.println("album count " + grid.getAdapter().getCount() + " " + grid.getAdapter().getItem(0) + " intent " + toAlbum);
        shadowOf(grid).performItemClick(0);
        System.out.println("album result " + shadowOf(album).getResultCode() + " " + shadowOf(album).getResultIntent().getExtras());
        shadowOf(edit).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        edit.findViewById(R.id.commit_tv).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        System.out.println("saved: " + ShadowToast.getTextOfLatestToast());
        System.out.println("detail " + UserCenterTest.call("student/detail", "user_id", "1"));
    }

    static Intent started(Activity a, Class<?> cls) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
        org.junit.Assert.assertNotNull(cls.getName(), i);
        return i;
    }

    static View withGrid(View root) {
        if (root instanceof GridView) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withGrid(((ViewGroup) root).getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
