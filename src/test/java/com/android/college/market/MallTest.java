/*
 * Walks the points mall for a signed-in account whose balance starts at 500: the mall grid, a
 * gift's detail, the exchange screen, the points record and the list of exchanged gifts. Helpers
 * open a gift by its title through the grid's adapter and open the exchange screen from a detail,
 * each waiting until data has been drawn; listed scans a list's rows by title text. The main test
 * exchanges two of a 100-point gift and checks 500 − 2 × 100 = 300 points left, the record line
 * and stock falling from 20 to 18. The others page two lists after a failed pull, and check that a
 * gift above the balance cannot be counted up and that a collect shows on a fresh screen.
 */
package com.android.college.market;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.activity.ExchargeGiftActivity;
import com.android.college.activity.HasExchargedGiftlistActivity;
import com.android.college.activity.MallDetailActivity;
import com.android.college.activity.MallListActivity;
import com.android.college.activity.MyPointsActivity;
import com.android.college.bean.Mall;
import com.android.college.pulltorefresh.PullToRefreshHeadGridView;
import com.android.college.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: mall goods list and show; an exchange spends points and shows in the exchanged list and the points record. */
public class MallTest extends BackendTestBase {

    /** Opens the mall (from the intent, or its own when null) and taps the gift with the title, returning the detail screen it starts. */
    private static MallDetailActivity openGift(Intent toMall, String title) throws Exception {
        // A null intent opens the mall by itself; otherwise the intent started from the points
        // screen is used.
        MallListActivity list = Robolectric.buildActivity(MallListActivity.class, toMall).setup().get();
        final GridView grid = ((PullToRefreshHeadGridView) list.findViewById(R.id.refresh_list)).getRefreshableView();
        // The wait ends once the adapter's last item is not null, and the loop below skips null
        // items as well.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItem(grid.getAdapter().getCount() - 1) != null;
            }
        });
        ListAdapter adapter = grid.getAdapter();
        // If several goods share the title, each one is clicked, and getNextStartedActivity then
        // returns the earliest start.
        for (int i = 0; i < adapter.getCount(); i++) {
            Mall mall = (Mall) adapter.getItem(i);
            if (mall != null && mall.getTitle().equals(title)) {
                adapter.getView(i, null, grid).findViewById(R.id.mall_item).performClick();
            }
        }
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(MallDetailActivity.class, toDetail).setup().get();
    }

    private static ExchargeGiftActivity openExchange(MallDetailActivity detail) throws Exception {
        detail.findViewById(R.id.excharge).performClick();
        Intent toExchange = shadowOf(detail).getNextStartedActivity();
        final ExchargeGiftActivity exchange = Robolectric.buildActivity(ExchargeGiftActivity.class, toExchange).setup().get();
        // The wait ends once point_have is not empty, so a balance read right after it is the
        // loaded one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(exchange, R.id.point_have).length() > 0;
            }
        });
        return exchange;
    }

    /**
     * Builds every row fresh and matches title_tv by substring; rows without title_tv are skipped
     * rather than failing the cast or lookup.
     */
    private static boolean listed(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_tv);
            if (title != null && title.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void exchangeSpendsPointsAndIsRecorded() throws Exception {
        signIn("13800000001", "123456");
        MyPointsActivity start = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        waitForRows(listIn(start.getWindow().getDecorView()));
        assertEquals("500", text(start, R.id.left_point));
        start.findViewById(R.id.exchage_gift).performClick();
        MallDetailActivity detail = openGift(shadowOf(start).getNextStartedActivity(), "校园文化衫");
        assertEquals("100", text(detail, R.id.point_tv));
        assertEquals("剩余20份", text(detail, R.id.left_tv));

        final ExchargeGiftActivity exchange = openExchange(detail);
        assertEquals("500", text(exchange, R.id.point_have));
        // Confirming while the count is still 0 is refused with a toast.
        exchange.findViewById(R.id.excharge_ensure).performClick();
        assertEquals("要兑换的份数不可为0", ShadowToast.getTextOfLatestToast());

        // Each add_img tap raises the count by one and lowers the shown balance by the gift's 100
        // points: 500 − 2 × 100 = 300.
        exchange.findViewById(R.id.add_img).performClick();
        exchange.findViewById(R.id.add_img).performClick();
        assertEquals("300", text(exchange, R.id.point_have));
        exchange.findViewById(R.id.excharge_ensure).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return exchange.isFinishing();
            }
        });

        MyPointsActivity after = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        ListView points = waitForRows(listIn(after.getWindow().getDecorView()));
        // The balance of 300, the count 2 and the record line with the 200 points spent all
        // reflect the same two-shirt exchange.
        assertEquals("300", text(after, R.id.left_point));
        assertEquals("2", text(after, R.id.has_excharge));
        assertTrue(listed(points, "校园文化衫 x2  -200积分"));
        after.findViewById(R.id.has_excharge).performClick();
        Intent toExchanged = shadowOf(after).getNextStartedActivity();
        assertEquals(HasExchargedGiftlistActivity.class.getName(), toExchanged.getComponent().getClassName());
        Activity exchanged = Robolectric.buildActivity(HasExchargedGiftlistActivity.class, toExchanged).setup().get();
        assertTrue(listed(waitForRows(listIn(exchanged.getWindow().getDecorView())), "校园文化衫 x2"));

        // Stock was 20 and 2 were exchanged, so a freshly opened detail must show 18.
        assertEquals("剩余18份", text(openGift(null, "校园文化衫"), R.id.left_tv));
    }

    /** The points record and the exchanged gifts end loading their next page, and a failed one can be pulled again. */
    @Test
    public void pointsAndExchangedGiftsLoadTheNextPage() throws Exception {
        signIn("13800000001", "123456");
        // The list must gain exactly one row after the pull, so with the account's other records
        // these ten leave one row for the second page.
        for (int i = 0; i < 10; i++) {
            call("v1/exchange/add", "user_id", "1", "good_id", "2", "number", "1");
        }
        for (Class<? extends Activity> screen : Arrays.asList(MyPointsActivity.class, HasExchargedGiftlistActivity.class)) {
            PullToRefreshListView refresh = (PullToRefreshListView) Robolectric.buildActivity(screen).setup().get()
                    .findViewById(R.id.refresh_list);
            ListView list = waitForRows(refresh.getRefreshableView());
            // getCount includes header and footer views, so the next page is checked against this
            // figure plus one rather than a fixed page size.
            int firstPage = list.getCount();
            failedPullUp(refresh);
            pullUp(refresh);
            waitFor(() -> list.getCount() == firstPage + 1);
            // The load-more indicator must be gone after the failed pull and the successful retry.
            assertEquals(View.GONE, refresh.getChildAt(2).getVisibility());
        }
    }

    @Test
    public void giftBeyondThePointsIsRefusedAndACollectedGiftStaysCollected() throws Exception {
        signIn("13800000001", "123456");
        final MallDetailActivity detail = openGift(null, "蓝牙耳机");
        ExchargeGiftActivity exchange = openExchange(detail);
        // When the balance is below the gift's cost, the confirm button's own text says so.
        assertEquals("积分不够，不可兑换", text(exchange, R.id.excharge_ensure));
        // A tap on add_img must leave the count at 0, so no amount above the balance can be
        // chosen.
        exchange.findViewById(R.id.add_img).performClick();
        assertEquals("0", text(exchange, R.id.gift_number));

        // After the collect, a detail screen opened afresh must also show the mark, so it is not
        // held only by this screen's views.
        detail.findViewById(R.id.head_collect).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsMarked(detail);
            }
        });
        final MallDetailActivity again = openGift(null, "蓝牙耳机");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsMarked(again);
            }
        });
    }
}
