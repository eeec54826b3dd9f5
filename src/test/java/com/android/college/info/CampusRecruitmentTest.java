/*
 * Checks the campus recruitment screens under Robolectric. A position in the list opens its
 * detail, whose second tab shows the company. From there the company's own list opens, and rows in
 * it are flagged as related. The category grid hands its title and id to the list it opens. A
 * second test runs the shared failed-page check on the campus list and on a category list, and a
 * third checks which extras the filter screen passes on. Started Intents are read from each
 * activity's shadow and used to build the next screen.
 */
package com.android.college.info;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.college.R;
import com.android.college.activity.CampusRecruitmentActivity;
import com.android.college.activity.FilterConditionActivity;
import com.android.college.activity.RecruitmentDetailActivity;
import com.android.college.activity.RecruitmentListActivity;
import com.android.college.bean.Recruitment;
import com.android.college.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: campus recruitment list, a position's detail with its company, the company's positions. */
public class CampusRecruitmentTest extends InfoTestBase {

    @Test
    public void listOpensDetailWithPositionAndCompany() throws Exception {
        CampusRecruitmentActivity campus = Robolectric.buildActivity(CampusRecruitmentActivity.class).setup().get();
        ListView list = listIn(campus.getWindow().getDecorView());
        waitForRows(list);
        // Positions in the list count its header views, so the first data row sits right after
        // them.
        int first = list.getHeaderViewsCount();
        assertEquals("Android开发工程师", ((Recruitment) list.getItemAtPosition(first)).getTitle());
        list.performItemClick(null, first, 0);

        Intent intent = shadowOf(campus).getNextStartedActivity();
        assertEquals(RecruitmentDetailActivity.class.getName(), intent.getComponent().getClassName());
        final RecruitmentDetailActivity detail = Robolectric.buildActivity(RecruitmentDetailActivity.class, intent).setup().get();
        waitFor(() -> "Android开发工程师".equals(text(detail, R.id.title_position)));
        assertEquals("8000-10000元/月", text(detail, R.id.salay_position));
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("互联网", text(detail, R.id.industry_company));

        detail.findViewById(R.id.show_other).performClick();
        intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecruitmentListActivity.class.getName(), intent.getComponent().getClassName());
        RecruitmentListActivity others = Robolectric.buildActivity(RecruitmentListActivity.class, intent).setup().get();
        assertEquals("创新科技有限公司", text(others, R.id.head_tv_title));
        ListView otherList = listIn(others.getWindow().getDecorView());
        waitForRows(otherList);
        otherList.performItemClick(null, otherList.getHeaderViewsCount(), 0);
        // Positions opened from a company's list carry "related" as true.
        assertTrue(shadowOf(others).getNextStartedActivity().getBooleanExtra("related", false));

        final GridView columns = (GridView) campus.findViewById(R.id.columns_view);
        // The grid lists three categories. Position 1 gives the title "实习" and the id "2".
        waitFor(() -> columns.getAdapter().getCount() == 3);
        columns.performItemClick(null, 1, 1);
        intent = shadowOf(campus).getNextStartedActivity();
        assertEquals("实习", intent.getStringExtra("title_cre"));
        assertEquals("2", intent.getStringExtra("recr_id"));
    }

    /** In the campus list (which says a page failed) and in a column's list. */
    @Test
    public void aNextPageLostOnTheNetworkComesWithTheNextPull() throws Exception {
        addRows("recruitment", 10);
        CampusRecruitmentActivity campus = Robolectric.buildActivity(CampusRecruitmentActivity.class).setup().get();
        pagesOnAfterAFailedPage((PullToRefreshListView) campus.findViewById(R.id.refresh_list), 14);
        // The campus list shows the failure string as a toast when a page fails; the category list
        // is checked only for its rows.
        assertTrue(ShadowToast.showedToast(campus.getString(R.string.result_failure)));
        // The category list is opened directly with the same extras the grid passes.
        Intent column = new Intent().putExtra("title_cre", "全职").putExtra("recr_id", "1");
        RecruitmentListActivity full = Robolectric.buildActivity(RecruitmentListActivity.class, column).setup().get();
        pagesOnAfterAFailedPage((PullToRefreshListView) full.findViewById(R.id.refresh_list), 12);
    }

    @Test
    public void filterHandsTheChosenConditionsToTheList() throws Exception {
        FilterConditionActivity filter = Robolectric.buildActivity(FilterConditionActivity.class).setup().get();
        ((RadioButton) filter.findViewById(R.id.part_time)).setChecked(true);
        ((RadioButton) filter.findViewById(R.id.female_button)).setChecked(true);
        filter.findViewById(R.id.search_filter).performClick();
        Intent intent = shadowOf(filter).getNextStartedActivity();
        assertEquals(RecruitmentListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("nature"));
        assertEquals("2", intent.getStringExtra("sex"));
    }
}
