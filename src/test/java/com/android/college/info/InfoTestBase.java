package com.android.college.info;

import android.view.View;
import android.widget.ListView;

import com.android.college.BackendTestBase;
import com.android.college.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** What the information tests share: tapping list rows, more rows than a page, paging. */
abstract class InfoTestBase extends BackendTestBase {

    /** Builds the row the list shows for its item at position and taps the row's view clickId. */
    static View tapRow(ListView list, int position, int clickId) {
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
        row.findViewById(clickId).performClick();
        return row;
    }

    /** Adds n rows like the first of the stand-in's table (ids 101 on), as its administrator would. */
    @SuppressWarnings("unchecked")
    static void addRows(String table, int n) throws Exception {
        Field tables = BackendServer.class.getDeclaredField("TABLES");
        tables.setAccessible(true);
        List<JSONObject> rows = ((Map<String, List<JSONObject>>) tables.get(null)).get(table);
        for (int i = 1; i <= n; i++) {
            rows.add(new JSONObject(rows.get(0).toString()).put("id", "" + (100 + i)));
        }
    }

    /**
     * The list shows a first page of 10; a next page that failed on a lost network comes with the
     * next pull, up to the rows given, and a pull after the last page says that all is loaded.
     */
    static void pagesOnAfterAFailedPage(PullToRefreshListView refresh, int rows) throws Exception {
        ShadowToast.reset();
        ListView list = waitForRows(refresh.getRefreshableView());
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        assertEquals(10, list.getCount() - extra);
        waitForReplies();
        failedPullUp(refresh);
        pullUp(refresh);
        waitFor(() -> list.getCount() - extra == rows);
        pullUp(refresh);
        waitFor(() -> "数据已加载完".equals(ShadowToast.getTextOfLatestToast()));
    }
}
