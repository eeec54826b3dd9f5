/*
 * Checks the association screen's tabs under Robolectric. The pager is moved to its third tab, the
 * lists of the star, new and hot tabs are each awaited, and the first hot activity opens a detail
 * that can be collected and still shows as collected when opened again. A second test adds backend
 * rows and passes the hot list to the shared paging check in InfoTestBase. fragment finds a tab's
 * fragment by class among those in the support fragment manager.
 */
package com.android.college.info;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.android.college.R;
import com.android.college.activity.AssociationActDetailActivity;
import com.android.college.activity.UniversityAssociationActivity;
import com.android.college.fragment.ActivityHotFragment;
import com.android.college.fragment.AssociationNewFragment;
import com.android.college.fragment.AssociationStarFragment;
import com.android.college.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J18: the association tabs list their activities; one opens its detail and is collected. */
public class AssociationTest extends InfoTestBase {

    @Test
    public void tabsListActivitiesAndDetailIsCollected() throws Exception {
        signIn("13800000001", "123456");
        UniversityAssociationActivity host = Robolectric.buildActivity(UniversityAssociationActivity.class).setup().get();
        ((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(2);
        // The hot tab's fragment is looked up after the move to the third tab.
        waitForRows(listIn(fragment(host, AssociationStarFragment.class).getView()));
        waitForRows(listIn(fragment(host, AssociationNewFragment.class).getView()));
        ListView hot = listIn(fragment(host, ActivityHotFragment.class).getView());
        waitForRows(hot);
        // tapRow returns the row it clicked, so that row's own title can be checked.
        assertEquals("街舞社招新", text(tapRow(hot, 0, R.id.item_layout), R.id.title_tv));

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AssociationActDetailActivity.class.getName(), intent.getComponent().getClassName());
        AssociationActDetailActivity detail = Robolectric.buildActivity(AssociationActDetailActivity.class, intent).setup().get();
        assertEquals("街舞社招新", text(detail, R.id.title_tv));
        assertEquals("体育馆", text(detail, R.id.address_act));
        assertEquals("街舞社招新正文", text(detail, R.id.content_tv).trim());
        // The backend replies are awaited before the unmarked check, so it is made once the detail
        // has loaded.
        waitForReplies();
        assertFalse(showsMarked(detail));
        detail.findViewById(R.id.head_collect).performClick();
        waitFor(() -> showsMarked(detail));

        // A new instance built from the same Intent can only show the mark if the collect was
        // stored by the backend.
        final AssociationActDetailActivity again = Robolectric.buildActivity(AssociationActDetailActivity.class, intent).setup().get();
        waitFor(() -> showsMarked(again));
    }

    @Test
    public void hotActivitiesPageOnAfterAFailedPage() throws Exception {
        // Ten extra association rows give the hot list enough rows for more than one page.
        addRows("associations", 10);
        UniversityAssociationActivity host = Robolectric.buildActivity(UniversityAssociationActivity.class).setup().get();
        ((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(2);
        View hot = fragment(host, ActivityHotFragment.class).getView();
        pagesOnAfterAFailedPage((PullToRefreshListView) hot.findViewById(R.id.refresh_list), 12);
    }

    /**
     * Returns the first fragment of the given class, or fails the test naming the class.
     */
    private static Fragment fragment(UniversityAssociationActivity host, Class<? extends Fragment> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
