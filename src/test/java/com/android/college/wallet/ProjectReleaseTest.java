/*
 * Releases a project through ReleaseProjectActivity and follows it to the user's project list and
 * its detail screen. The commit checks fields in this order: name, then cover image, then chief.
 * The test fills them one at a time and asserts each refusal. The album and school pickers are
 * never run; their results are faked with receiveResult. The chief screen is built from its
 * Intent, and its result Intent is forwarded to the release screen. After the commit it checks the
 * success screen's Intent, the create request, the first row of MyProjectActivity for user 1, and
 * the detail screen opened from it.
 */
package com.android.college.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.AddProjectChiefActivity;
import com.android.college.activity.MyProjectActivity;
import com.android.college.activity.ProjectDetailActivity;
import com.android.college.activity.ReleaseProjectActivity;
import com.android.college.activity.ReleaseSuccessActivity;
import com.android.college.bean.Project;
import com.android.college.bean.School;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static com.android.college.account.LoginTest.assertSentWithout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: a project released with a chief and a picture is stored, listed as the user's, and shown. */
public class ProjectReleaseTest extends BackendTestBase {

    @Test
    public void releasedProjectIsStoredListedAndShown() throws Exception {
        signIn("13800000001", "123456");
        final ReleaseProjectActivity release = Robolectric.buildActivity(ReleaseProjectActivity.class).setup().get();
        release.findViewById(R.id.commit_release).performClick();
        // A blank form is refused first for the missing name.
        assertEquals("请输入项目名称", ShadowToast.getTextOfLatestToast());

        pick(release, R.id.filed_project);
        assertFalse(text(release, R.id.filed_project).isEmpty());
        type(release, R.id.project_name, "校园二手书平台");
        type(release, R.id.budget_project, "5000");
        type(release, R.id.desc_project, "让旧书流动起来");
        type(release, R.id.peoples_project, "3人");
        type(release, R.id.backg_project, "缺少推广渠道");
        type(release, R.id.plan_project, "先在本校试点");
        release.findViewById(R.id.commit_release).performClick();
        // With the text filled, the missing cover is the next refusal.
        assertEquals("请选择一张封面图", ShadowToast.getTextOfLatestToast());
        release.findViewById(R.id.pro_first_img).performClick();
        Intent toAlbum = shadowOf(release).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        // Writes a 4 by 4 JPEG with ImageIO so the cover path points to a real image file.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picture.getPath());
        // The album's reply is faked as a list of paths under the "result" extra.
        shadowOf(release).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", chosen));

        release.findViewById(R.id.commit_release).performClick();
        // With a cover chosen, the missing chief is the last refusal.
        assertEquals("请添加项目负责人", ShadowToast.getTextOfLatestToast());

        release.findViewById(R.id.add_chief_info).performClick();
        Intent toChief = shadowOf(release).getNextStartedActivity();
        AddProjectChiefActivity chief = Robolectric.buildActivity(AddProjectChiefActivity.class, toChief).setup().get();
        type(chief, R.id.name, "李四");
        type(chief, R.id.card_id, "110105199001011234");
        chief.findViewById(R.id.ensure_add).performClick();
        // The first ID number is refused; the second, ending in X, is accepted.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(chief, R.id.card_id, "11010519491231002X");
        type(chief, R.id.phone_num, "13900000009");
        chief.findViewById(R.id.select_college).performClick();
        Intent toSchool = shadowOf(chief).getNextStartedActivity();
        // A School built from JSON is passed as the itemSchool extra in place of running the
        // school picker.
        School school = new School(new JSONObject().put("id", "1").put("name", "北京大学"));
        shadowOf(chief).receiveResult(toSchool, Activity.RESULT_OK, new Intent().putExtra("itemSchool", school));
        type(chief, R.id.major, "计算机");
        pick(chief, R.id.select_education);
        pick(chief, R.id.select_graducation);
        chief.findViewById(R.id.ensure_add).performClick();
        // The latest toast is the failure message, so a refused form shows why.
        assertTrue(ShadowToast.getTextOfLatestToast(), chief.isFinishing());
        // The chief's result Intent is passed back to the release screen, which then shows the
        // chief's name.
        shadowOf(release).receiveResult(toChief, Activity.RESULT_OK, shadowOf(chief).getResultIntent());
        assertEquals("李四", text(release, R.id.chief_name));

        release.findViewById(R.id.commit_release).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return release.isFinishing();
            }
        });
        Intent success = shadowOf(release).getNextStartedActivity();
        // A successful release opens ReleaseSuccessActivity with category project.
        assertEquals(ReleaseSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("project", success.getStringExtra("category"));
        // Checks the create request with LoginTest's assertSentWithout against the idcard and
        // telphone fields.
        assertSentWithout("v1/project/create", "idcard", "telphone");

        // Opens the project list for user id 1, the signed-in user.
        final MyProjectActivity mine = Robolectric.buildActivity(MyProjectActivity.class,
                new Intent().putExtra(MyProjectActivity.USER_ID, "1")).setup().get();
        final ListView list = (ListView) mine.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // Builds row 0 straight from the adapter and clicks it, which should open the project's
        // detail.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("校园二手书平台", ((Project) list.getAdapter().getItem(0)).getTitle());
        row.performClick();
        Intent toDetail = shadowOf(mine).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        final ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, toDetail).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "校园二手书平台".equals(text(detail, R.id.project_name));
            }
        });
        // Non-digits are stripped so only the budget figure is compared.
        assertEquals("5000", text(detail, R.id.project_budget).replaceAll("[^0-9]", ""));
        // The detail screen shows the chief's phone entered on the chief screen.
        assertEquals("13900000009", text(detail, R.id.phone_chief));
    }
}
