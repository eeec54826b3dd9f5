// Stand-in for the LRecyclerView library's (com.github.jdsjlzx) footer helpers: the state is kept by
// the list's LRecyclerViewAdapter and shown in its LoadingFooter row.
package com.github.jdsjlzx.util;

import android.app.Activity;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.LoadingFooter;

public class RecyclerViewStateUtils {

    public static LoadingFooter.State getFooterViewState(LRecyclerView recyclerView) {
        if (recyclerView.getAdapter() instanceof LRecyclerViewAdapter) {
            return ((LRecyclerViewAdapter) recyclerView.getAdapter()).getFooterState();
        }
        return LoadingFooter.State.Normal;
    }

    /**
     * Shows state in the list's footer. The listener is used for NetWorkError only (a tap on the
     * footer). The activity and page size are accepted as the callers pass them.
     */
    public static void setFooterViewState(Activity activity, LRecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        if (recyclerView.getAdapter() instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) recyclerView.getAdapter()).setFooterState(state, errorListener);
        }
    }
}
