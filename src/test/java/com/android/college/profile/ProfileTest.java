package com.android.college.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.EditInfoActivity;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.MineActivity;
import com.android.college.activity.MyCollectionActivity;
import com.android.college.activity.MyProjectActivity;
import com.android.college.activity.ProjectDetailActivity;
import com.android.college.activity.RegisterTeacherActivity;
import com.android.college.activity.TutorDetailActivity;
import com.android.college.activity.UserInfoActivity;
import com.android.college.bean.Project;
import com.android.college.bean.Tutor;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the signed-in user's page, another user's public page, and collections listed in their tabs. */
public class ProfileTest extends BackendTestBase {

    /** Taps the detail screen's collect control and waits for the full heart. */
    private static void collect(Activity detail, int control) throws Exception {
        detail.findViewById(control).performClick();
        waitFor(() -> showsMarked(detail));
    }

    /** The list of a pager tab, once it shows rows. */
    private static ListView shownList(final Activity screen, final int id) throws Exception {
        waitFor(() -> {
            ListView list = (ListView) screen.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return (ListView) screen.findViewById(id);
    }

    private static ListView tab(MyCollectionActivity screen, final int position) throws Exception {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(position, false);
        final android.view.View page = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        waitFor(() -> {
            ListView list = (ListView) page.findViewById(android.R.id.list);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return (ListView) page.findViewById(android.R.id.list);
    }

    @Test
    public void profilePagesAndCollections() throws Exception {
        signIn("13800000002", "654321");
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> "李华".equals(text(info, R.id.user_name)));
        assertEquals("创新科技有限公司 技术总监", text(info, R.id.user_job));
        assertEquals("￥100", text(info, R.id.my_points));
        info.findViewById(R.id.edit_info).performClick();
        assertEquals(RegisterTeacherActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        assertEquals("李老师", text(edit, R.id.nick_name));
        assertEquals("女", text(edit, R.id.sex_tv));
        assertEquals("北京大学", text(edit, R.id.college_tv));

        final MineActivity page = Robolectric.buildActivity(MineActivity.class,
                new Intent().putExtra(MineActivity.USER_ID, "1")).setup().get();
        waitFor(() -> "小明".equals(text(page, R.id.head_tv_title)));
        assertEquals("北京大学", text(page, R.id.grade_college));
        assertEquals("积分 500", text(page, R.id.user_point));
        page.findViewById(R.id.project_layout).performClick();
        MyProjectActivity projects = Robolectric.buildActivity(MyProjectActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("校园外卖平台", ((Project) shownList(projects, android.R.id.list).getAdapter().getItem(0)).getTitle());

        final ProjectDetailActivity project = Robolectric.buildActivity(ProjectDetailActivity.class,
                new Intent().putExtra("project_id", "1")).setup().get();
        waitFor(() -> "校园外卖平台".equals(text(project, R.id.project_name)));
        collect(project, R.id.head_collect);
        TutorDetailActivity tutor = Robolectric.buildActivity(TutorDetailActivity.class,
                new Intent().putExtra("tutor_id", "1")).setup().get();
        collect(tutor, R.id.collect);

        info.findViewById(R.id.my_collect).performClick();
        MyCollectionActivity collections = Robolectric.buildActivity(MyCollectionActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("校园外卖平台", ((Project) tab(collections, 0).getAdapter().getItem(0)).getTitle());
        assertEquals("李华", ((Tutor) tab(collections, 4).getAdapter().getItem(0)).getUsername());
    }

    @Test
    public void signedOutEntriesOpenLogin() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.my_collect).performClick();
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("login_collect", false));

        MineActivity page = Robolectric.buildActivity(MineActivity.class,
                new Intent().putExtra(MineActivity.USER_ID, "2")).setup().get();
        page.findViewById(R.id.make_friend).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
