/*
 * Checks the signed-in user's own page and edit screen, another user's public page, and collecting
 * a project and a tutor. It also checks paging in the collection tabs, the project list and the
 * joined and collected project lists, all under Robolectric against the backend reached through
 * BackendTestBase. Paging tests copy seed rows with add21, restart the backend on that seed, and
 * then move each list page by page. Pull-to-refresh lists go through loadsOnAfterAFailedPage, and
 * recycler lists are moved with drag. Screens fill from backend replies after they are built, so
 * each check waits through waitFor. add21 and loadsOnAfterAFailedPage are package-visible, and
 * ExpressMessagesTest uses them as well.
 */
package com.android.college.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.EditInfoActivity;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.MineActivity;
import com.android.college.activity.MyCollectionActivity;
import com.android.college.activity.MyProjectActivity;
import com.android.college.activity.NewMyProjectListActivity;
import com.android.college.activity.ProjectDetailActivity;
import com.android.college.activity.RegisterTeacherActivity;
import com.android.college.activity.TutorDetailActivity;
import com.android.college.activity.UserInfoActivity;
import com.android.college.bean.Project;
import com.android.college.bean.Tutor;
import com.android.college.fragment.NewCollectProjectFragment;
import com.android.college.fragment.NewJoinProjectFragment;
import com.android.college.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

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
        // The view is looked up on every poll because a pager tab's list may not exist before its
        // fragment has a view. A missing list, a missing adapter and an empty adapter all count as
        // not ready.
        waitFor(() -> {
            ListView list = (ListView) screen.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return (ListView) screen.findViewById(id);
    }

    /**
     * Switches pages without animation. The page's fragment is then found by the tag
     * FragmentPagerAdapter gives it: android:switcher:, the pager id and the position. The page's
     * list must use android.R.id.list.
     */
    private static AbsListView tab(MyCollectionActivity screen, final int position) throws Exception {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(position, false);
        final android.view.View page = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        waitFor(() -> {
            AbsListView list = (AbsListView) page.findViewById(android.R.id.list);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return (AbsListView) page.findViewById(android.R.id.list);
    }

    /** Adds 21 copies of the row to the seed's table, the key counting from 101 to 121. */
    static void add21(JSONObject seed, String table, String key, JSONObject row) throws JSONException {
        // A table missing from the seed starts as an empty array, so rows can be added to tables
        // the seed lacks.
        if (!seed.has(table)) {
            seed.put(table, new JSONArray());
        }
        for (int i = 101; i <= 121; i++) {
            // Each copy is parsed from row's text, so it is a separate object and row is never
            // changed, even when it is taken from the same table. The key is stored as a string,
            // from "101" for the first copy to "121" for the last.
            seed.getJSONArray(table).put(new JSONObject(row.toString()).put(key, "" + i));
        }
    }

    /**
     * From the first page, a pull-up that fails on the network ends its refresh, and the pulls
     * after it bring the next pages, up to the total: no page is skipped.
     */
    static void loadsOnAfterAFailedPage(PullToRefreshBase<?> refresh, int total) throws Exception {
        AbsListView list = refresh.getRefreshableView();
        // Pages hold 10 rows. For example, with total 21 the count goes 10, stays 10 after the
        // failed pull, then 20, then 21.
        waitFor(() -> list.getCount() == 10);
        // If the failed pull had moved the list past page two, the count would not stop at 20
        // below.
        failedPullUp(refresh);
        pullUp(refresh);
        waitFor(() -> list.getCount() == 20);
        pullUp(refresh);
        waitFor(() -> list.getCount() == total);
    }

    /** The rows of a recycler list, its loading footer not counted. */
    private static int rows(RecyclerView list) {
        // Example: with 10 rows loaded, the adapter reports 11.
        return list.getAdapter().getItemCount() - 1;
    }

    /** Drags the recycler list up at its end (load-more) or down at its start (refresh). */
    private static void drag(RecyclerView list, boolean up) {
        // Jumping to the last position puts the list at its end for a load-more. Jumping to
        // position 0 puts it at its start for a refresh.
        list.scrollToPosition(up ? list.getAdapter().getItemCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        // An up drag moves the finger from y 300 to 50, pulling the content up at its end. A down
        // drag goes from 50 to 300 at its top.
        float from = up ? 300 : 50;
        float to = up ? 50 : 300;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        // The up comes 950 ms after the move, at the same point, so the drag ends still rather
        // than as a quick fling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, to, 0));
        // The looper moves in 50 ms steps until the list stops scrolling. The cap of 100 steps, or
        // 5 seconds of looper time, keeps a list that never settles from hanging the test.
        int frames = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && ++frames < 100);
    }

    private static View fragmentView(FragmentActivity screen, Class<?> type) {
        // Returns the view of the first fragment of the given class. If there is none, an
        // AssertionError names the class.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void profilePagesAndCollections() throws Exception {
        // User 2 signs in. Their own page and edit screen show user 2's data, while MineActivity
        // below is opened for user 1.
        signIn("13800000002", "654321");
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> "李华".equals(text(info, R.id.user_name)));
        assertEquals("创新科技有限公司 技术总监", text(info, R.id.user_job));
        assertEquals("￥100", text(info, R.id.my_points));
        // Edit info only starts the register-teacher screen. The edit screen is then built
        // separately, with no intent.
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
        // The projects entry starts MyProjectActivity, and the intent the page built is passed on
        // as it is.
        page.findViewById(R.id.project_layout).performClick();
        MyProjectActivity projects = Robolectric.buildActivity(MyProjectActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("校园外卖平台", ((Project) shownList(projects, android.R.id.list).getAdapter().getItem(0)).getTitle());

        final ProjectDetailActivity project = Robolectric.buildActivity(ProjectDetailActivity.class,
                new Intent().putExtra("project_id", "1")).setup().get();
        waitFor(() -> "校园外卖平台".equals(text(project, R.id.project_name)));
        // The project and the tutor with id 1 are collected as user 2, so they must appear in the
        // collections opened next.
        collect(project, R.id.head_collect);
        TutorDetailActivity tutor = Robolectric.buildActivity(TutorDetailActivity.class,
                new Intent().putExtra("tutor_id", "1")).setup().get();
        collect(tutor, R.id.collect);

        info.findViewById(R.id.my_collect).performClick();
        MyCollectionActivity collections = Robolectric.buildActivity(MyCollectionActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // Page 0 must hold the collected project and page 4 the collected tutor.
        assertEquals("校园外卖平台", ((Project) tab(collections, 0).getAdapter().getItem(0)).getTitle());
        assertEquals("李华", ((Tutor) tab(collections, 4).getAdapter().getItem(0)).getUsername());
    }

    @Test
    public void collectedListsLoadOnAfterAFailedPage() throws Exception {
        JSONObject seed = seed();
        // One time-bank row for user 2 is seeded, so that table has a first row to copy.
        seed.put("timebank", new JSONArray().put(new JSONObject().put("user_id", "2").put("title", "家教")
                .put("category_id", "1").put("price", "50").put("status", "1")));
        // Each pair holds a collection type code and the seed table for that kind. The code is
        // stored as each mark's type.
        String[][] kinds = {{"1", "v1projects"}, {"2", "timebank"}, {"4", "mall"}, {"5", "tutors"},
                {"7", "news"}, {"8", "contests"}};
        for (String[] kind : kinds) {
            // For each kind, items 101 to 121 are added and user 1 marks every one of them, so
            // each kind has 21 marks.
            add21(seed, kind[1], "id", seed.getJSONArray(kind[1]).getJSONObject(0));
            add21(seed, "v1marks", "obj_id", new JSONObject().put("user_id", "1").put("type", kind[0]));
        }
        restartWith(seed);
        MyCollectionActivity collections = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ((ViewPager) collections.findViewById(R.id.pager)).setOffscreenPageLimit(6);
        // With the offscreen limit of 6 set above, the current page plus six more stay alive.
        // Visiting each page once makes its fragment and waits for its first rows.
        for (int i = 0; i < 7; i++) {
            tab(collections, i);
        }
        // project, time bank, second-hand (mall gifts), gifts, tutor, news, contest
        for (int i = 0; i < 7; i++) {
            // The list's parent is the pull-to-refresh view that holds it. Each tab is expected to
            // reach 21 rows.
            loadsOnAfterAFailedPage((PullToRefreshBase<?>) tab(collections, i).getParent(), 21);
            // Each tab's failed pull must show the failure toast. The reset clears it, so the next
            // tab's check cannot pass on an old toast.
            assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }

        MyProjectActivity projects = Robolectric.buildActivity(MyProjectActivity.class,
                new Intent().putExtra(MyProjectActivity.USER_ID, "1")).setup().get();
        // 22 is the total expected for user 1's projects with this seed.
        loadsOnAfterAFailedPage((PullToRefreshBase<?>) projects.findViewById(R.id.refresh_list), 22);
    }

    @Test
    public void joinedAndCollectedProjectsPageOnAfterARefreshADeleteAndAFailedPage() throws Exception {
        JSONObject seed = seed();
        // Adds projects 101 to 121, and gives user 1 a join with state 0 and a mark on each, so
        // both tabs are expected to reach 21 rows.
        add21(seed, "projects", "id", seed.getJSONArray("projects").getJSONObject(0));
        add21(seed, "partins", "entity_id", new JSONObject().put("user_id", "1").put("entity_type", "project")
                .put("state", "0"));
        add21(seed, "marks", "entity_id", new JSONObject().put("user_id", "1").put("entity_type", "project"));
        restartWith(seed);
        signIn("13800000001", "123456");
        NewMyProjectListActivity lists = Robolectric.buildActivity(NewMyProjectListActivity.class).setup().get();
        // Both tabs go through the same steps: load-more, refresh, load-more, a failed load-more,
        // then the last page.
        for (Class<?> tab : new Class<?>[]{NewJoinProjectFragment.class, NewCollectProjectFragment.class}) {
            RecyclerView list = (RecyclerView) fragmentView(lists, tab).findViewById(R.id.list);
            waitFor(() -> rows(list) == 10);
            drag(list, true);
            waitFor(() -> rows(list) == 20);
            // A refresh drops the list back to the first page of 10, and the next load-more must
            // bring page two again.
            drag(list, false);
            waitFor(() -> rows(list) == 10);
            drag(list, true);
            waitFor(() -> rows(list) == 20);
            // With the backend down the load-more fails. waitForReplies lets that failure reach
            // the list before the backend comes back up.
            backendDown();
            drag(list, true);
            waitForReplies();
            backendUp();
            drag(list, true);
            // The last drag must bring row 21, so the failed load-more neither skipped nor
            // repeated a page.
            waitFor(() -> rows(list) == 21);
        }
        RecyclerView collected = (RecyclerView) fragmentView(lists, NewCollectProjectFragment.class).findViewById(R.id.list);
        // Deleting the first collected project reloads the tab from its first page. Of the 20
        // projects left, 10 show, and one load-more brings the other 10.
        collected.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> rows(collected) == 10);
        drag(collected, true);
        waitFor(() -> rows(collected) == 20);
    }

    @Test
    public void emptyProjectListsRetryInTheirOwnTab() throws Exception {
        signIn("13800000002", "654321");
        NewMyProjectListActivity lists = Robolectric.buildActivity(NewMyProjectListActivity.class).setup().get();
        View joined = fragmentView(lists, NewJoinProjectFragment.class);
        View collected = fragmentView(lists, NewCollectProjectFragment.class);
        // Both tabs must start empty for user 2, so each shows its empty view. Each view is looked
        // up inside its own tab's fragment.
        waitFor(() -> joined.findViewById(R.id.nothing_laout) != null && collected.findViewById(R.id.nothing_laout) != null);
        // This click on the joined tab's empty view comes while there is still nothing to list.
        // The view must stay, so it can be clicked again below.
        joined.findViewById(R.id.nothing_laout).performClick();
        waitForReplies();
        // The join and the mark are made directly on the backend, one project for each tab.
        call("user/partin", "user_id", "2", "entity_type", "project", "entity_id", "1", "name", "Li",
                "telphone", "13800000002", "job", "Android");
        call("mark/create", "user_id", "2", "entity_type", "project", "entity_id", "2");
        // Each tab's empty view is clicked separately, and each list must then show its single row
        // and hide its empty view.
        joined.findViewById(R.id.nothing_laout).performClick();
        collected.findViewById(R.id.nothing_laout).performClick();
        waitFor(() -> rows((RecyclerView) joined.findViewById(R.id.list)) == 1
                && rows((RecyclerView) collected.findViewById(R.id.list)) == 1);
        assertEquals(View.GONE, joined.findViewById(R.id.nothing_laout).getVisibility());
        assertEquals(View.GONE, collected.findViewById(R.id.nothing_laout).getVisibility());
    }

    @Test
    public void signedOutEntriesOpenLogin() {
        // No signIn runs in this test, so both entries are used by a signed-out user.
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
