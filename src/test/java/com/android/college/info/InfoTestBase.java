package com.android.college.info;

import android.view.View;
import android.widget.ListView;

import com.android.college.BackendTestBase;

/** What the information tests share: tapping list rows. */
abstract class InfoTestBase extends BackendTestBase {

    /** Builds the row the list shows for its item at position and taps the row's view clickId. */
    static View tapRow(ListView list, int position, int clickId) {
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
        row.findViewById(clickId).performClick();
        return row;
    }
}
