package com.android.college.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A vertical layout holding a header, the refreshable list and a footer. Dragging down at the
 * top of the list shows the header and, released far enough, refreshes from the start; dragging
 * up at its end, or a fling that reaches its end, refreshes from the end (load more). The mode
 * says which of the two may happen. onRefreshComplete hides the header and footer again.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far, in dp, the header must be pulled before a release refreshes. */
	private static final int HEADER_HEIGHT_DP = 60;

	private final T mRefreshableView;
	private final TextView mHeaderView;
	private final TextView mFooterView;
	private final int mTouchSlop;
	private final int mHeaderHeight;

	// Neither screen that sets no mode uses its listener for anything but loading the next page.
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mScrollingWhileRefreshing;
	private boolean mOverScrollEnabled;
	private boolean mPullingDown;
	private float mDownY;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		// The attributes carry this layout's id; the inner view must not answer to it too.
		mRefreshableView.setId(android.R.id.list);
		mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A fling carried to the end over-scrolls into a refresh from the end.
				if (mOverScrollEnabled && mScrollState == SCROLL_STATE_FLING && totalItemCount > 0
						&& !canScroll(1)) {
					startRefreshFromEnd();
				}
			}
		});
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1F));

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("正在加载...");
		mFooterView.setVisibility(GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Whether a fling that reaches the end of the list starts a refresh from the end. */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
	}

	/** Whether the list may still be scrolled while a refresh runs. */
	public void setScrollingWhileRefreshingEnabled(boolean allow) {
		mScrollingWhileRefreshing = allow;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
		mFooterView.setVisibility(GONE);
	}

	private boolean startAllowed() {
		return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
	}

	private boolean endAllowed() {
		return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
	}

	private void startRefreshFromEnd() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mFooterView.setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** Whether the list can scroll further towards its start (direction < 0) or its end. */
	private boolean canScroll(int direction) {
		int childCount = mRefreshableView.getChildCount();
		if (childCount == 0) {
			return false;
		}
		if (direction < 0) {
			return mRefreshableView.getFirstVisiblePosition() > 0
					|| mRefreshableView.getChildAt(0).getTop() < mRefreshableView.getPaddingTop();
		}
		return mRefreshableView.getFirstVisiblePosition() + childCount < mRefreshableView.getCount()
				|| mRefreshableView.getChildAt(childCount - 1).getBottom()
						> mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}

	private void setHeaderHeight(int height) {
		mHeaderView.getLayoutParams().height = height;
		mHeaderView.requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mRefreshing && !mScrollingWhileRefreshing) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPullingDown = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				if (dy > mTouchSlop && startAllowed() && !canScroll(-1)) {
					mPullingDown = true;
					return true;
				}
				if (dy < -mTouchSlop && endAllowed() && mRefreshableView.getCount() > 0
						&& !canScroll(1)) {
					startRefreshFromEnd();
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPullingDown) {
			return false;
		}
		int pulled = (int) Math.max(0, (event.getY() - mDownY) / 2);
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mHeaderView.setText(pulled >= mHeaderHeight ? "松开刷新" : "下拉刷新");
				setHeaderHeight(pulled);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPullingDown = false;
				if (pulled >= mHeaderHeight && event.getAction() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					mHeaderView.setText("正在刷新...");
					setHeaderHeight(mHeaderHeight);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					setHeaderHeight(0);
				}
				return true;
		}
		return true;
	}
}
