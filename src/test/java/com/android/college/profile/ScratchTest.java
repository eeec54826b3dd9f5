package com.android.college.profile;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.*;
import com.android.college.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class ScratchTest extends BackendTestBase {
    static String t(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void scratch() throws Exception {
        signIn("13800000001", "123456");
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        try { waitFor(() -> !t(info, R.id.wallet_cost).isEmpty()); } catch (AssertionError e) { System.out.println("userinfo timeout"); }
        System.out.println("USERINFO " + t(info, R.id.user_name) + "|" + t(info, R.id.user_job) + "|" + t(info, R.id.wallet_cost) + "|" + t(info, R.id.my_points));

        final MineActivity mine = Robolectric.buildActivity(MineActivity.class, new Intent().putExtra("user_id", "2")).setup().get();
        try { waitFor(() -> !t(mine, R.id.user_point).isEmpty()); } catch (AssertionError e) { System.out.println("mine timeout"); }
        System.out.println("MINE " + t(mine, R.id.head_tv_title) + "|" + t(mine, R.id.grade_college) + "|" + t(mine, R.id.user_point) + "|" + t(mine, R.id.is_friend_tv));
        mine.findViewById(R.id.project_layout).performClick();
        System.out.println("MINE->" + shadowOf(mine).getNextStartedActivity());

        final ProjectDetailActivity pd = Robolectric.buildActivity(ProjectDetailActivity.class, new Intent().putExtra("project_id", "1")).setup().get();
        waitFor(() -> !t(pd, R.id.project_name).isEmpty());
        Thread.sleep(500); waitFor(() -> true);
        pd.findViewById(R.id.head_collect).performClick();
        final ImageView fav = (ImageView) pd.findViewById(R.id.head_collect);
        try { waitFor(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.mipmap.nav_icon_fav_full); } catch (AssertionError e) { System.out.println("collect timeout"); }

        final TutorDetailActivity td = Robolectric.buildActivity(TutorDetailActivity.class, new Intent().putExtra("tutor_id", "1")).setup().get();
        Thread.sleep(500); waitFor(() -> true);
        td.findViewById(R.id.head_collect).performClick();
        final ImageView fav2 = (ImageView) td.findViewById(R.id.head_collect);
        try { waitFor(() -> shadowOf(fav2.getDrawable()).getCreatedFromResId() == R.mipmap.nav_icon_fav_full); } catch (AssertionError e) { System.out.println("collect2 timeout"); }

        final MyCollectionActivity col = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        final ViewPager pager = (ViewPager) col.findViewById(R.id.pager);
        for (final int p : new int[]{0, 4}) {
            pager.setCurrentItem(p, false);
            waitFor(() -> true);
            final Fragment f = col.getSupportFragmentManager().getFragments().stream().filter(x -> x.getClass().getSimpleName().equals(p == 0 ? "CollectionProjectFragment" : "CollectionTutorFragment")).findFirst().get();
            try { waitFor(() -> { ListView l = ((PullToRefreshListView) f.getView().findViewById(R.id.refresh_list)).getRefreshableView(); return l.getAdapter() != null && l.getAdapter().getCount() > 0; }); } catch (AssertionError e) { System.out.println("tab timeout " + p); }
            ListView l = ((PullToRefreshListView) f.getView().findViewById(R.id.refresh_list)).getRefreshableView();
            System.out.println("TAB " + p + " count " + l.getAdapter().getCount() + (l.getAdapter().getCount() > 0 ? " " + l.getAdapter().getItem(0) : ""));
        }
    }
}
