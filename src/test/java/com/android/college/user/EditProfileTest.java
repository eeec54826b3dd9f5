/*
 * Drives the profile editor end to end against the backend from BackendTestBase. One test signs
 * in, opens EditUserinfoActivity from the user centre, and changes the nickname, sex, birthday,
 * grade, school and avatar. It then commits and reads the saved values back through student/detail
 * and a newly loaded editor. Screens started by another activity are not run on their own: each
 * flow takes the started Intent from UserCenterTest.started, builds the target activity itself,
 * and passes its result back with receiveResult, so that launch-then-deliver order must be kept.
 * The other tests cover nickname checks and the paging and search of the school list over a seeded
 * college list.
 */
package com.android.college.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.EditUserinfoActivity;
import com.android.college.activity.SelectSchoolActivity;
import com.android.college.base.MainActivity;
import com.android.college.bean.School;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.ccwant.photo.selector.activity.CCwantSelectAlbumActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import static com.android.college.user.UserCenterTest.openUserCentre;
import static com.android.college.user.UserCenterTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: edited profile fields, the avatar from the album included, come back from student/detail. */
public class EditProfileTest extends BackendTestBase {

    /**
     * Builds and sets up the editor with the given Intent, then waits until the nickname field has
     * text. That text is the sign that the profile reply has filled the form, so callers can read
     * or change fields without racing the load.
     */
    static EditUserinfoActivity loaded(Intent intent) throws Exception {
        EditUserinfoActivity edit = Robolectric.buildActivity(EditUserinfoActivity.class, intent).setup().get();
        waitFor(() -> ((EditText) edit.findViewById(R.id.nick_et)).getText().length() > 0);
        return edit;
    }

    @Test
    public void editedProfileComesBackFromDetail() throws Exception {
        // The later student/detail checks read user_id 1, so this account is expected to be that
        // user.
        signIn("13800000001", "123456");
        // Granted up front so the avatar flow is not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // With storage reported as mounted, getExternalStorageDirectory gives a usable path for
        // the album to scan.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/avatar.png");
        // FileOutputStream fails if DCIM does not exist yet, so the folder is created first.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes the bytes decoded from this literal as the only file in the album; the grid
            // below is expected to hold exactly one item.
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGNwa9qCFTEMLQkAA3NfAQ/ZfWEAAAAASUVORK5CYII="));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 小明 is the nickname before editing; the same call later waits for the new one.
        Fragment centre = openUserCentre(main, "小明");
        centre.getView().findViewById(R.id.user_icon).performClick();
        Intent toEdit = started(main, EditUserinfoActivity.class);
        EditUserinfoActivity edit = loaded(toEdit);
        View screen = edit.getWindow().getDecorView();
        // Baseline birthday, so the later check proves the picker really changed it.
        assertEquals("1998-05-01", text(screen, R.id.birthday_tv));

        type(edit, R.id.nick_et, "明明");
        edit.findViewById(R.id.sex_layout).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女").performClick();
        // The arguments are 1999 - 1900 = 99, 6 and 14, which are expected to show as 1999-07-15
        // below.
        pick(edit, R.id.birthday_layout, 1999 - 1900, 6, 14);
        // 2017 - 1900 = 117 is expected to show as 2017级.
        pick(edit, R.id.grade_layout, 2017 - 1900);
        assertEquals("1999-07-15", text(screen, R.id.birthday_tv));
        assertEquals("2017级", text(screen, R.id.grade_tv));

        edit.findViewById(R.id.school_layout).performClick();
        Intent toSchool = started(edit, SelectSchoolActivity.class);
        Activity school = Robolectric.buildActivity(SelectSchoolActivity.class, toSchool).setup().get();
        ListView schools = ((PullToRefreshListView) school.findViewById(R.id.list_refresh)).getRefreshableView();
        // More than two rows must be present before position 2 can be clicked.
        waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() > 2);
        shadowOf(schools).performItemClick(2);
        // The picked school reaches the editor only through this hand-delivered result code and
        // Intent.
        shadowOf(edit).receiveResult(toSchool, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
        assertEquals("中山大学", text(screen, R.id.school_tv));

        edit.findViewById(R.id.user_img).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册上传").performClick();
        Intent toAlbum = started(edit, CCwantSelectAlbumActivity.class);
        Activity album = Robolectric.buildActivity(CCwantSelectAlbumActivity.class, toAlbum).setup().get();
        GridView grid = views(album.getWindow().getDecorView(), GridView.class).get(0);
        // Waits for the single photo written above to appear before clicking it.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        shadowOf(grid).performItemClick(0);
        shadowOf(edit).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        edit.findViewById(R.id.commit_tv).performClick();
        // A successful commit finishes the editor, so finishing is what the test waits on before
        // checking the toast and result.
        waitFor(edit::isFinishing);
        assertEquals("个人信息编辑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        shadowOf(main).receiveResult(toEdit, Activity.RESULT_OK, null); // the centre reloads
        openUserCentre(main, "明明");
        // The centre shows school and grade joined by two spaces.
        assertEquals("中山大学  2017", text(centre.getView(), R.id.user_job));
        JSONObject detail = call("student/detail", "user_id", "1").getJSONObject("data");
        // Choosing 女 is stored by the backend as "0".
        assertEquals("0", detail.getString("sex"));
        assertEquals("1999-07-15", detail.getString("birth"));
        // Only the suffix is checked, because the saved icon name carries a prefix before the
        // uploaded file's name.
        assertTrue(detail.getString("icon").endsWith("_avatar.png"));
        // An editor built with an empty Intent loads the profile again from the backend, which
        // shows the edits were saved rather than only displayed.
        View again = loaded(new Intent()).getWindow().getDecorView();
        assertEquals("中山大学", text(again, R.id.school_tv));
        assertEquals("女", text(again, R.id.sex_tv));
    }

    /** An empty nickname is refused; a new one alone is saved with the loaded birthday, school and grade. */
    @Test
    public void anEmptyNicknameIsRefusedAndANewOneAloneIsSaved() throws Exception {
        signIn("13800000001", "123456");
        EditUserinfoActivity edit = loaded(new Intent());
        // Clears the nickname to hit the empty-name check.
        type(edit, R.id.nick_et, "");
        edit.findViewById(R.id.commit_tv).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The backend still holds the old nickname, so the refusal happened before any save
        // request.
        assertEquals("小明", call("student/detail", "user_id", "1").getJSONObject("data").getString("nickname"));

        type(edit, R.id.nick_et, "明明");
        edit.findViewById(R.id.commit_tv).performClick();
        waitFor(edit::isFinishing);
        JSONObject detail = call("student/detail", "user_id", "1").getJSONObject("data");
        // The four values are joined into one string so a single failure shows all of them. The
        // unedited birthday, grade and school keep the values loaded into the form.
        assertEquals("明明 1998-05-01 2016 北京大学", detail.getString("nickname") + " " + detail.getString("birth")
                + " " + detail.getString("grade") + " " + detail.getString("college"));
    }

    /**
     * The school list loads more of what the search box holds; an empty box lists from the first
     * page; no match empties it; a failed load-more can be pulled again.
     */
    @Test
    public void schoolSearchLoadsMoreOfItsMatches() throws Exception {
        // Adds 25 colleges, so the full list spans two pages.
        restartWithColleges(25);
        Activity school = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
        PullToRefreshListView refresh = (PullToRefreshListView) school.findViewById(R.id.list_refresh);
        ListView schools = refresh.getRefreshableView();
        waitFor(() -> schools.getCount() == 20);
        pullUp(refresh);
        // 31 rows after one pull means 20 from the first page and 11 from the second.
        waitFor(() -> schools.getCount() == 31);
        // Once the last page has loaded, the footer view stays hidden.
        assertEquals(View.GONE, refresh.getChildAt(2).getVisibility()); // the loading footer

        type(school, R.id.search_et, "学院");
        // 学院 matches only the 25 added colleges: 20 on the first page, then 5 after the pull.
        waitFor(() -> schools.getCount() == 20);
        pullUp(refresh);
        waitFor(() -> schools.getCount() == 25);
        // The last match sits at position 24, so the matches come in the order they were seeded.
        assertEquals("学院25", ((School) schools.getItemAtPosition(24)).getName());
        school.findViewById(R.id.search_cancel_tv).performClick();
        // Cancelling clears the query and lists the first unfiltered page again.
        waitFor(() -> schools.getCount() == 20);
        type(school, R.id.search_et, "没有这所");
        waitFor(() -> schools.getCount() == 0);

        school.findViewById(R.id.search_cancel_tv).performClick();
        waitFor(() -> schools.getCount() == 20);
        // A failed load-more must not move the page on or block the next pull, so the next pull
        // still reaches the same 31.
        failedPullUp(refresh);
        pullUp(refresh);
        waitFor(() -> schools.getCount() == 31);
    }

    /** Restarts the stand-in with n more colleges, "学院1" to "学院n". */
    private static void restartWithColleges(int n) throws Exception {
        // Takes the seed data, appends the colleges and restarts with it. For n = 25 the new ids
        // run from 101 to 125, all in province 1.
        JSONObject seed = seed();
        for (int i = 1; i <= n; i++) {
            seed.getJSONArray("colleges").put(new JSONObject().put("id", "" + (100 + i)).put("name", "学院" + i).put("province_id", "1"));
        }
        restartWith(seed);
    }
}
