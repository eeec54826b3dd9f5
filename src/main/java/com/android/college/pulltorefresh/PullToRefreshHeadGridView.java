/*
 * Supplies a HeaderGridView, built from this layout's own attributes, as the refreshable view that
 * PullToRefreshBase places between its header and footer and watches for pulls.
 */
package com.android.college.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.android.college.custom.HeaderGridView;

public class PullToRefreshHeadGridView extends PullToRefreshBase<HeaderGridView> {

	public PullToRefreshHeadGridView(Context context) {
		super(context);
	}

	public PullToRefreshHeadGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new HeaderGridView(context, attrs);
	}
}
