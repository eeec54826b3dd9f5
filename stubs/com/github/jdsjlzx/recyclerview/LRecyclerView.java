// Stand-in for the LRecyclerView library's (com.github.jdsjlzx) list: a RecyclerView that calls
// OnRefreshListener when pulled down at the top (or on setRefreshing(true)) and OnLoadMoreListener
// when a scroll stops with the last row shown.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.view.LoadingFooter;

public class LRecyclerView extends RecyclerView {

    /** How far (dp) a finger must pull down at the top of the list to start a refresh. */
    private static final int PULL_DISTANCE_DP = 80;

    private boolean mPullRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private int mRefreshProgressStyle;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private float mPullStartY = -1;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a LinearLayoutManager, or its subclass GridLayoutManager, gets load-more in
                // this stub; the LRecyclerView library also finds the last shown row of a
                // StaggeredGridLayoutManager.
                if (newState == SCROLL_STATE_IDLE && mLoadMoreEnabled && mLoadMoreListener != null
                        && !mRefreshing && getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                    int count = manager.getItemCount();
                    if (count > 0 && manager.findLastVisibleItemPosition() >= count - 1) {
                        mLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setRefreshProgressStyle(int style) {
        // The style is only stored, since this stub draws no refresh header; LRecyclerView
        // animates its header in this style.
        mRefreshProgressStyle = style;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** True starts a refresh: the footer goes back to Normal and OnRefreshListener is called. */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            refreshComplete();
            return;
        }
        mRefreshing = true;
        if (getAdapter() instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) getAdapter()).setFooterState(LoadingFooter.State.Normal, null);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /** Ends a refresh or a load: a footer left at Loading goes back to Normal. */
    public void refreshComplete() {
        mRefreshing = false;
        if (getAdapter() instanceof LRecyclerViewAdapter) {
            LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) getAdapter();
            if (adapter.getFooterState() == LoadingFooter.State.Loading) {
                adapter.setFooterState(LoadingFooter.State.Normal, null);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = canScrollVertically(-1) ? -1 : ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only the distance between down and release counts here, and no header follows
                // the finger as in LRecyclerView.
                float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (mPullStartY >= 0 && mPullRefreshEnabled && !mRefreshing && !canScrollVertically(-1)
                        && ev.getY() - mPullStartY > pullDistance) {
                    setRefreshing(true);
                }
                mPullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPullStartY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
