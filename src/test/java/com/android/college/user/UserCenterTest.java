package com.android.college.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.NewMyCourseListActivity;
import com.android.college.activity.NewMyProjectListActivity;
import com.android.college.activity.NewMySalonListActivity;
import com.android.college.base.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the user centre shows the stored user; my lists show what the user joined and collected. */
public class UserCenterTest extends BackendTestBase {

    /** A request to the backend stand-in, as another screen of the app would send it. */
    static JSONObject call(String route, String... kv) throws Exception {
        StringBuilder url = new StringBuilder("http://backend.college.example/frontend/web/index.php?r=" + route);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        InputStream in = ((HttpURLConnection) new URL(url.toString()).openConnection()).getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(body);
    }

    /** The next screen the activity started, skipping earlier ones (sign-in opened MainActivity). */
    static Intent started(Activity from, Class<?> cls) {
        Intent i;
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
        assertNotNull(cls.getName(), i);
        return i;
    }

    /** The user centre tab of the main screen, once it shows the signed-in user's name. */
    static Fragment openUserCentre(MainActivity main, final String name) throws Exception {
        ((RadioButton) main.findViewById(R.id.calander_button)).setChecked(true);
        shadowOf(main.getMainLooper()).idle();
        final Fragment centre = main.getSupportFragmentManager().findFragmentByTag("center");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(text(centre.getView(), R.id.user_name));
            }
        });
        return centre;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Titles of the rows tab i of a my-list screen shows, once its request came back. */
    static List<String> rows(final ViewPager pager, int tab, int titleId) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getChildCount() == 2;
            }
        });
        final View page = pager.getChildAt(tab);
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0 || page.findViewById(R.id.nothing_laout) != null;
            }
        });
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), titleId));
        }
        return titles;
    }

    @Test
    public void userCentreShowsTheUserAndWhatTheyJoinedAndCollected() throws Exception {
        signIn("13800000001", "123456");
        call("user/partin", "user_id", "1", "entity_type", "project", "entity_id", "1", "job", "运营", "name", "王明", "telphone", "13800000001");
        call("mark/create", "user_id", "1", "entity_type", "project", "entity_id", "2");
        call("user/partin", "user_id", "1", "entity_type", "salon", "entity_id", "1", "name", "王明", "telphone", "13800000001");
        call("mark/create", "user_id", "1", "entity_type", "course", "entity_id", "2");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Fragment centre = openUserCentre(main, "小明");
        assertEquals("北京大学  2016", text(centre.getView(), R.id.user_job));
        assertEquals("500", text(centre.getView(), R.id.point_view));
        final ImageView avatar = (ImageView) centre.getView().findViewById(R.id.user_icon);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.avatar;
            }
        });

        centre.getView().findViewById(R.id.project_layout).performClick();
        ViewPager projects = (ViewPager) Robolectric.buildActivity(NewMyProjectListActivity.class,
                started(main, NewMyProjectListActivity.class)).setup().get().findViewById(R.id.pager);
        assertEquals("[校园二手书平台]", rows(projects, 0, R.id.pro_name).toString());
        assertEquals("[智能快递柜]", rows(projects, 1, R.id.pro_name).toString());

        centre.getView().findViewById(R.id.salon_layout).performClick();
        ViewPager salons = (ViewPager) Robolectric.buildActivity(NewMySalonListActivity.class,
                started(main, NewMySalonListActivity.class)).setup().get().findViewById(R.id.pager);
        assertEquals("[创业融资沙龙]", rows(salons, 0, R.id.title_tv).toString());
        assertEquals("[]", rows(salons, 1, R.id.title_tv).toString());

        centre.getView().findViewById(R.id.course_layout).performClick();
        ViewPager courses = (ViewPager) Robolectric.buildActivity(NewMyCourseListActivity.class,
                started(main, NewMyCourseListActivity.class)).setup().get().findViewById(R.id.pager);
        assertEquals("[]", rows(courses, 0, R.id.title_tv).toString());
        assertEquals("[商业计划书写作（线下）]", rows(courses, 1, R.id.title_tv).toString());
    }

    @Test
    public void removingTheOnlyCollectedProjectLeavesTheEmptyView() throws Exception {
        signIn("13800000002", "654321");
        call("mark/create", "user_id", "2", "entity_type", "project", "entity_id", "4");
        ViewPager pager = (ViewPager) Robolectric.buildActivity(NewMyProjectListActivity.class).setup().get()
                .findViewById(R.id.pager);
        assertEquals("[]", rows(pager, 0, R.id.pro_name).toString());
        assertEquals("[校园跑腿服务]", rows(pager, 1, R.id.pro_name).toString());

        final View collected = pager.getChildAt(1);
        ((RecyclerView) collected.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.btn_delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return collected.findViewById(R.id.nothing_laout) != null;
            }
        });
        assertEquals(View.GONE, collected.findViewById(R.id.list).getVisibility());
        assertTrue(call("user/marklist", "user_id", "2", "entity_type", "project").getJSONObject("data")
                .getJSONArray("lists").length() == 0);
    }
}
