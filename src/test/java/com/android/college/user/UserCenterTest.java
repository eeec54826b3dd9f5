/*
 * Tests the user centre tab and the my-project, my-salon and my-course list screens against the
 * backend. Other test classes also use its static helpers. started takes the matching Intent from
 * an activity's queue, openUserCentre switches to the centre tab and waits for a name, and tabs
 * together with rows and titles open a list screen and read its row titles. The tests first sign
 * in and create joins and marks with call, then read what the screens show. A signed-out test
 * checks that the guarded tabs open login instead of switching.
 */
package com.android.college.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.NewMyCourseListActivity;
import com.android.college.activity.NewMyProjectListActivity;
import com.android.college.activity.NewMySalonListActivity;
import com.android.college.base.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the user centre shows the stored user; my lists show what the user joined and collected. */
public class UserCenterTest extends BackendTestBase {

    /** The screen of the class started last (the list is app-wide: sign-in's MainActivity is in it). */
    static Intent started(Activity from, Class<?> cls) {
        // Keeps taking Intents until one targets cls. The ones skipped are used up, so a later
        // call only sees Intents started after the match.
        Intent i;
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
        // Fails with the class name as its message when the queue runs out with no match.
        assertNotNull(cls.getName(), i);
        return i;
    }

    /** The user centre tab, once it shows the name. */
    static Fragment openUserCentre(MainActivity main, String name) throws Exception {
        ((RadioButton) main.findViewById(R.id.calander_button)).setChecked(true);
        // Idling the main looper runs the pending fragment change, so the centre fragment exists
        // before it is looked up by tag.
        shadowOf(main.getMainLooper()).idle();
        Fragment centre = main.getSupportFragmentManager().findFragmentByTag("center");
        waitFor(() -> name.equals(text(centre.getView(), R.id.user_name)));
        return centre;
    }

    /** Titles tab i of a my-list screen shows once its reply came ("" for the empty view). */
    static String rows(ViewPager pager, int tab, int titleId) throws Exception {
        // Both pages must be built before a tab index can be read.
        waitFor(() -> pager.getChildCount() == 2);
        View page = pager.getChildAt(tab);
        // A tab is ready once it has rows or shows the empty view; either way the joined titles
        // are returned, and nothing joins to "".
        waitFor(() -> !titles(page, titleId).isEmpty() || page.findViewById(R.id.nothing_laout) != null);
        return String.join(",", titles(page, titleId));
    }

    static List<String> titles(View page, int titleId) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // A hidden list counts as having no titles, which is how the empty view case ends up as
        // "".
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(titleId) != null) { // not the load-more footer
                titles.add(text(list.getChildAt(i), titleId));
            }
        }
        return titles;
    }

    static ViewPager tabs(MainActivity main, Fragment centre, int row, Class<? extends Activity> cls) {
        // Clicks the centre row and builds the list screen that main started, returning its pager.
        centre.getView().findViewById(row).performClick();
        return (ViewPager) Robolectric.buildActivity(cls, started(main, cls)).setup().get().findViewById(R.id.pager);
    }

    @Test
    public void userCentreShowsTheUserAndWhatTheyJoinedAndCollected() throws Exception {
        signIn("13800000001", "123456");
        // Joins project 1 and salon 1 and collects project 2 and course 2, so each screen's two
        // tabs differ.
        call("user/partin", "user_id", "1", "entity_type", "project", "entity_id", "1", "job", "ops", "name", "Wang", "telphone", "13800000001");
        call("mark/create", "user_id", "1", "entity_type", "project", "entity_id", "2");
        call("user/partin", "user_id", "1", "entity_type", "salon", "entity_id", "1", "name", "Wang", "telphone", "13800000001");
        call("mark/create", "user_id", "1", "entity_type", "course", "entity_id", "2");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment centre = openUserCentre(main, "小明");
        assertEquals("北京大学  2016", text(centre.getView(), R.id.user_job));
        // The centre shows 500 points.
        assertEquals("500", text(centre.getView(), R.id.point_view));
        ImageView avatar = (ImageView) centre.getView().findViewById(R.id.user_icon);
        // Waits until the avatar is no longer the default mipmap image.
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.avatar);

        ViewPager projects = tabs(main, centre, R.id.project_layout, NewMyProjectListActivity.class);
        assertEquals("校园二手书平台", rows(projects, 0, R.id.pro_name));
        assertEquals("智能快递柜", rows(projects, 1, R.id.pro_name));
        ViewPager salons = tabs(main, centre, R.id.salon_layout, NewMySalonListActivity.class);
        assertEquals("创业融资沙龙", rows(salons, 0, R.id.title_tv));
        // The salon was joined, not collected, so its collected tab is empty.
        assertEquals("", rows(salons, 1, R.id.title_tv));
        ViewPager courses = tabs(main, centre, R.id.course_layout, NewMyCourseListActivity.class);
        assertEquals("", rows(courses, 0, R.id.title_tv));
        assertEquals("商业计划书写作（线下）", rows(courses, 1, R.id.title_tv));
    }

    /** Signed out, the centre and mine tabs open login each time they are tapped, and home stays checked. */
    @Test
    public void signedOutTabsOpenLoginAndHomeStaysChecked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The centre and mine tabs are tapped; chat_button twice checks that a repeat tap opens
        // login again.
        for (int tab : new int[]{R.id.chat_button, R.id.chat_button, R.id.calander_button}) {
            main.findViewById(tab).performClick();
            started(main, LoginActivity.class);
            // Lets pending work run before checking that home is still selected.
            shadowOf(main.getMainLooper()).idle();
            assertTrue(((RadioButton) main.findViewById(R.id.home_button)).isChecked());
        }
    }

    @Test
    public void removingTheOnlyCollectedProjectLeavesTheEmptyView() throws Exception {
        signIn("13800000002", "654321");
        // User 2 has joined nothing and collects only project 4.
        call("mark/create", "user_id", "2", "entity_type", "project", "entity_id", "4");
        ViewPager pager = (ViewPager) Robolectric.buildActivity(NewMyProjectListActivity.class).setup().get()
                .findViewById(R.id.pager);
        assertEquals("", rows(pager, 0, R.id.pro_name));
        assertEquals("校园跑腿服务", rows(pager, 1, R.id.pro_name));

        View collected = pager.getChildAt(1);
        ((RecyclerView) collected.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> collected.findViewById(R.id.nothing_laout) != null);
        assertEquals(View.GONE, collected.findViewById(R.id.list).getVisibility());
        // The backend also reports no marks left, so the removal reached the server and not just
        // the list.
        assertEquals(0, call("user/marklist", "user_id", "2", "entity_type", "project").getInt("cnt"));
    }
}
