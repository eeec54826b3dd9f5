package com.android.college.info;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.college.BackendTestBase;
import com.android.college.R;
import com.android.college.pulltorefresh.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** What the information tests share: reading lists, rows, texts and the collect icon. */
abstract class InfoTestBase extends BackendTestBase {

    static ListView listIn(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.refresh_list)).getRefreshableView();
    }

    /** Waits until the list shows at least one item besides its headers and footers. */
    static void waitForRows(final ListView list) throws Exception {
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    /** Builds the row the list shows for its item at position and taps the row's view clickId. */
    static View tapRow(ListView list, int position, int clickId) {
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
        row.findViewById(clickId).performClick();
        return row;
    }

    /** Waits until the latest screen's progress dialog closes: its requests are answered. */
    static void waitForReplies() throws Exception {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean showsMarked(Activity activity) {
        ImageView icon = (ImageView) activity.findViewById(R.id.head_collect);
        return icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.nav_icon_fav_full;
    }
}
