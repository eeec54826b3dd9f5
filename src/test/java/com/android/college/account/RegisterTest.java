/*
 * Robolectric tests of sign-up, each ending by signing in again to read back what the backend
 * stored. A student goes through the code, school picker and profile screens; a teacher goes
 * through the profile form with an ID card and a photo. Screens started for a result are built
 * from the captured intent, and their result is handed back by hand with receiveResult.
 * teacherForm skips the UI for the code and sign-up steps by calling the backend directly.
 */
package com.android.college.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.RegisterActivity;
import com.android.college.activity.RegisterStudentActivity;
import com.android.college.activity.RegisterTeacherActivity;
import com.android.college.activity.SelectSchoolActivity;
import com.android.college.base.MainActivity;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.Sp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static com.android.college.account.LoginTest.assertSentWithout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: a new mobile gets a code, picks a school, signs up and fills in the profile. */
public class RegisterTest extends BackendTestBase {

    /**
     * The new student's number, used both to look up the sent code and to sign in again at the
     * end.
     */
    private static final String MOBILE = "13900000009";

    @Test
    public void newStudentSignsUpWithCodeAndSchoolThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.reg_layout).performClick();
        final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(reg, R.id.mobile_et, MOBILE);
        reg.findViewById(R.id.sendcode_layout).performClick();
        // The backend records the code it would send; a non-null value means the send-code request
        // has arrived.
        waitFor(() -> BackendServer.lastCode(MOBILE) != null);
        String code = BackendServer.lastCode(MOBILE);

        reg.findViewById(R.id.college_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class, pick.intent).setup().get();
        final ListView list = ((PullToRefreshListView) select.findViewById(R.id.list_refresh)).getRefreshableView();
        // More than one entry means the school list has loaded; the search must then narrow it to
        // exactly one.
        waitFor(() -> list.getCount() > 1);
        type(select, R.id.search_et, "中山");
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        // The picker's result code and intent are passed to the register screen as if the picker
        // had finished for real.
        shadowOf(reg).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("中山大学", text(reg, R.id.college_tv));

        // Prefixing a digit makes the string one character longer, so it cannot equal the real
        // code; the backend must refuse it and nothing is stored.
        type(reg, R.id.captcha_code, "9" + code);
        type(reg, R.id.tv_password, "abc12345");
        reg.findViewById(R.id.commit_phone).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Sp.getUserId());

        type(reg, R.id.captcha_code, code);
        reg.findViewById(R.id.commit_phone).performClick();
        waitFor(reg::isFinishing);
        // Checked after the finish, once the successful sign-up request has been logged.
        assertSentWithout("student/signup", "passwd");
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(RegisterStudentActivity.class.getName(), next.getComponent().getClassName());

        final RegisterStudentActivity student = Robolectric.buildActivity(RegisterStudentActivity.class, next)
                .setup().get();
        type(student, R.id.nick_name, "新同学");
        student.findViewById(R.id.select_sex).performClick();
        // The first sheet item must read the male label; it is stored as sex 1, which is checked
        // below.
        clickFirstSheetItem("男");
        student.findViewById(R.id.confirm_btn).performClick();
        waitFor(student::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(student).getNextStartedActivity().getComponent().getClassName());

        // Clearing the user id and signing in again makes the following values come from the
        // backend's sign-in reply.
        Sp.putUserId("");
        signIn(MOBILE, "abc12345");
        assertEquals("新同学", Sp.getUserInfo("nickname"));
        assertEquals("1", Sp.getUserInfo("sex"));
        assertEquals("中山大学", Sp.getUserInfo("college_name"));
    }

    @Test
    public void newTeacherProfileIsRefusedWithABadIdCardAndStoredWithAGoodOne() throws Exception {
        String teacherMobile = "13900000010";
        // The two ID numbers differ only in the last, check digit. Under the 18-digit resident ID
        // scheme the first 17 digits here give a weighted sum of 190, and 190 mod 11 is 3, which
        // maps to check digit 9. So only the number ending in 9 is well formed.
        final RegisterTeacherActivity teacher = teacherForm(teacherMobile, "110105199003071230");
        teacher.findViewById(R.id.confirm_btn).performClick();
        // Checked at once, with no wait, so the bad number is refused on the screen before any
        // request.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        teacher.findViewById(R.id.richfont_text).performClick();
        clickFirstSheetItem("从相册上传");
        ShadowActivity.IntentForResult album = shadowOf(teacher).getNextStartedActivityForResult();
        shadowOf(teacher).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo()));
        // A picked album image makes the screen start a second activity for a result, the crop
        // step; answering it with RESULT_OK and no data completes the photo.
        ShadowActivity.IntentForResult crop = shadowOf(teacher).getNextStartedActivityForResult();
        shadowOf(teacher).receiveResult(crop.intent, Activity.RESULT_OK, null);

        type(teacher, R.id.idcard_no, "110105199003071239");
        teacher.findViewById(R.id.confirm_btn).performClick();
        waitFor(teacher::isFinishing);
        assertEquals("请等待审核", ShadowToast.getTextOfLatestToast());
        // The update request must leave the ID card, phone and email out of its URL, even though
        // the form holds the ID card and email.
        assertSentWithout("v1/user/updateteacherinfo", "idcard", "telphone", "email");

        Sp.putUserId("");
        signIn(teacherMobile, "abc12345");
        assertEquals("张老师", Sp.getUserInfo("realname"));
        assertEquals("110105199003071239", Sp.getUserInfo("idcard"));
        assertEquals("2", Sp.getUserInfo("role"));
        // The icon address lies under the backend's uploads path, so the cropped photo was
        // uploaded.
        assertTrue(Sp.getUserInfo("icon").startsWith("http://backend.college.example/uploads/"));
    }

    @Test
    public void teacherIsToldOfAFailedUploadAndACancelledPhotoIsNotSent() throws Exception {
        final RegisterTeacherActivity teacher = teacherForm("13900000011", "110105199003071239");
        // With the backend unreachable the save fails; the screen shows the failure string and
        // stays open.
        backendDown();
        teacher.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> teacher.getString(R.string.result_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(teacher.isFinishing());
        backendUp();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        teacher.findViewById(R.id.richfont_text).performClick();
        // The camera item is found by its label in the sheet dialog's view tree.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        ShadowActivity.IntentForResult camera = shadowOf(teacher).getNextStartedActivityForResult();
        // A cancelled camera shot must not block the save; the form is still sent and accepted.
        shadowOf(teacher).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        teacher.findViewById(R.id.confirm_btn).performClick();
        waitFor(teacher::isFinishing);
        assertEquals("请等待审核", ShadowToast.getTextOfLatestToast());
    }

    /** Signs up and in a new user and fills in the teacher form with the ID card number. */
    private static RegisterTeacherActivity teacherForm(String mobile, String idcard) throws Exception {
        // Sends the code and signs up through the backend directly, reading back the code it
        // recorded, so only the teacher form itself is driven through the UI.
        call("student/sendsms/&telphone=" + mobile);
        call("student/signup/&telphone=" + mobile + "&captcha=" + BackendServer.lastCode(mobile)
                + "&passwd=abc12345&college_id=1");
        signIn(mobile, "abc12345");
        RegisterTeacherActivity teacher = Robolectric.buildActivity(RegisterTeacherActivity.class).setup().get();
        type(teacher, R.id.real_name, "张老师");
        // The ID card is the one field the callers vary.
        type(teacher, R.id.idcard_no, idcard);
        type(teacher, R.id.wrok_address, "创业园");
        type(teacher, R.id.worker_user, "导师");
        type(teacher, R.id.email_user, "zhang@example.com");
        return teacher;
    }

    /**
     * Writes a 4x4 PNG to a temporary file and returns its file Uri, as an album pick would
     * deliver.
     */
    private static Uri photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(file));
        return Uri.fromFile(file);
    }

    private static void clickFirstSheetItem(String text) {
        // Asserting the first item's text guards against the sheet's order changing, so the click
        // picks the expected option.
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items);
        assertEquals(text, ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
    }
}
