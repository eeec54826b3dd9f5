package com.android.college.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.RegisterStudentActivity;
import com.android.college.utils.Sp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class ScratchTest extends BackendTestBase {
    @Test
    public void studentPhoto() throws Exception {
        signIn("13800000002", "654321");
        System.out.println("icon before " + Sp.getUserInfo("icon"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final RegisterStudentActivity s = Robolectric.buildActivity(RegisterStudentActivity.class).setup().get();
        s.findViewById(R.id.richfont_text).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items);
        items.getChildAt(0).performClick();
        ShadowActivity.IntentForResult album = shadowOf(s).getNextStartedActivityForResult();
        File file = File.createTempFile("photo", ".png");
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        shadowOf(s).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(crop.intent, Activity.RESULT_OK, null);
        System.out.println("sex " + ((TextView) s.findViewById(R.id.sex_tv)).getText());
        s.findViewById(R.id.confirm_btn).performClick();
        waitFor(s::isFinishing);
        Sp.putUserId("");
        signIn("13800000002", "654321");
        System.out.println("icon after " + Sp.getUserInfo("icon"));
    }
}
