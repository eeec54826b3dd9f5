package com.android.college.pulltorefresh.internal;

import android.view.View;

/**
 * Simple Interface which allows PullToRefreshBase to communicate correctly with
 * LoadingLayouts. This is necessary so that we can make some guarantees about
 * methods on {@link AdapterView}.
 *
 * Something like this is only needed for "Traditional" Pull-to-Refresh.
 *
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls through to {@link AdapterView#setEmptyView} directly.
	 *
	 * @param emptyView - Empty View to be used
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Should call PullToRefreshBase.setEmptyView() which will then
	 * automatically call through to setEmptyViewInternal().
	 *
	 * @param emptyView - Empty View to be used
	 */
	public void setEmptyView(View emptyView);

}
