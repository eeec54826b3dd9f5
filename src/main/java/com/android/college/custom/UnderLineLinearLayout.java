/*
 * Draws a thin line across the bottom edge of each visible child after the children are painted,
 * skipping the last visible one; gone or invisible children get no line and never count as last.
 */
package com.android.college.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout for timeline entries: it draws a thin line under every visible child but
 * the last, so the entries read as separate rows.
 */
public class UnderLineLinearLayout extends LinearLayout {

	private final Paint linePaint = new Paint();

	public UnderLineLinearLayout(Context context) {
		super(context);
		init();
	}

	public UnderLineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UnderLineLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Set after the superclass constructor runs, so the layout is vertical whatever
		// orientation the XML gives.
		setOrientation(VERTICAL);
		linePaint.setColor(0xFFE5E5E5);
		linePaint.setStrokeWidth(1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the lines land on top of them.
		super.dispatchDraw(canvas);
		View last = null;
		// Scans from the end and stops at the first visible child.
		for (int i = getChildCount() - 1; i >= 0 && last == null; i--) {
			if (getChildAt(i).getVisibility() == VISIBLE) {
				last = getChildAt(i);
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != VISIBLE || child == last) {
				continue;
			}
			// Half a pixel up keeps the 1-pixel stroke inside the child, e.g. bottom 120 gives y
			// 119.5.
			float y = child.getBottom() - 0.5f;
			canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, linePaint);
		}
	}
}
