/*
 * onMeasure gives the content its own size and each visible menu child the content's height, and
 * sums the menu widths into menuWidth. onLayout places the menu children beyond the content's
 * right edge, so a scrollX between 0 and menuWidth reveals them. The intercept and touch handlers
 * share downX, lastX, dragging and closeOnUp. The settle after release is animated by the Scroller
 * and played out in computeScroll.
 */
package com.android.college.custom;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Row whose first child is the content and whose other children form a menu laid out to the right
 * of it, as high as the content. Dragging the row left reveals the menu; on release it settles open
 * when more than half the menu shows, otherwise closed. A tap on the content while open closes it.
 * The row closes again when it leaves the window (a list recycling it).
 */
public class SwipeMenuLayout extends ViewGroup {

	private final Scroller scroller;
	private final int touchSlop;
	/**
	 * When false, startDrag never starts a drag, but a tap on the content can still close an open
	 * row.
	 */
	private boolean swipeEnable = true;
	private int menuWidth;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;
	/**
	 * Set on touch-down when the row is open and the touch lands on the visible content. It is
	 * cleared once a drag begins.
	 */
	private boolean closeOnUp;

	public SwipeMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeEnable(boolean swipeEnable) {
		this.swipeEnable = swipeEnable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		View content = getChildAt(0);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int contentHeight = content.getMeasuredHeight();
		menuWidth = 0;
		for (int i = 1; i < getChildCount(); i++) {
			View menu = getChildAt(i);
			if (menu.getVisibility() == GONE) {
				continue;
			}
			// Each menu child's width comes from its own layout width against an unspecified
			// parent. WRAP_CONTENT gives its natural width, and a fixed width is kept.
			int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
					menu.getLayoutParams().width);
			menu.measure(widthSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
			menuWidth += menu.getMeasuredWidth();
		}
		// The row is sized to the content alone. The menu lies beyond it and shows only through
		// scrolling.
		setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		View content = getChildAt(0);
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		int x = content.getMeasuredWidth();
		for (int i = 1; i < getChildCount(); i++) {
			View menu = getChildAt(i);
			if (menu.getVisibility() == GONE) {
				continue;
			}
			menu.layout(x, 0, x + menu.getMeasuredWidth(), menu.getMeasuredHeight());
			x += menu.getMeasuredWidth();
		}
		// If the menus shrank, the open offset is pulled back to the new width. For example, a
		// scrollX of 200 with a menuWidth of 150 becomes 150.
		if (getScrollX() > menuWidth) {
			scrollTo(menuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				// While open, a touch on the part of the content still showing only closes the row.
				closeOnUp = getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				// Intercepting this touch-down keeps the tap from reaching the content's own click
				// handling.
				return closeOnUp;
			case MotionEvent.ACTION_MOVE:
				if (startDrag(ev)) {
					return true;
				}
				break;
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// A drag starts only when horizontal movement passes the slop and is larger than vertical
		// movement, so vertical list scrolling is left alone. For example, dx 20 and dy 25 start
		// no drag.
		if (!dragging && swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			closeOnUp = false;
			lastX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (startDrag(ev)) {
					int x = getScrollX() + (int) (lastX - ev.getX());
					// A finger moving left opens the menu. The offset is held between 0 and
					// menuWidth.
					scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
					lastX = ev.getX();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// The row settles by how far it is open. With a menuWidth of 160, a scrollX of
					// 81 opens fully and 80 closes.
					smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
				} else if (closeOnUp) {
					smoothScrollTo(0);
				}
				dragging = false;
				closeOnUp = false;
				return true;
		}
		return super.onTouchEvent(ev);
	}

	private void smoothScrollTo(int x) {
		// Animates from the current offset to x over 250 ms.
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops any settle and closes the row immediately, so a row that is attached again starts
		// closed.
		scroller.abortAnimation();
		scrollTo(0, 0);
		super.onDetachedFromWindow();
	}
}
