/*
 * Children are rebuilt from the adapter only when dataChanged is set, by setAdapter or by the
 * adapter's observer. The rebuild happens in whichever of onMeasure or onLayout runs first.
 * onLayout places the children side by side and records contentWidth, and clamp uses it to keep
 * scrollX between 0 and contentWidth minus the view width. Touch input turns into scrollTo calls
 * while dragging and into an OverScroller fling on release, which computeScroll plays out frame by
 * frame.
 */
package com.android.college.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * AdapterView that lays out one child per adapter item in a row, left to right, each as wide as it
 * measures and as high as the view. When the row is wider than the view it scrolls sideways by
 * dragging and flinging. All items are laid out at once, so it suits short lists.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Set when the children must be rebuilt; fillChildren clears it.
	 */
	private boolean dataChanged;
	/**
	 * Total width of the children plus both paddings, as of the last layout.
	 */
	private int contentWidth;
	private final OverScroller scroller;
	private final int touchSlop;
	private final int minFling;
	private final int maxFling;
	private VelocityTracker velocityTracker;
	/**
	 * downX is where the gesture started and is used for the slop test. lastX is the previous x
	 * and is used for the delta of each move.
	 */
	private float downX;
	private float lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any change or invalidation triggers a full rebuild on the next layout pass.
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFling = configuration.getScaledMinimumFlingVelocity();
		maxFling = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		dataChanged = true;
		// A new adapter always starts scrolled to its first item.
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillChildren() {
		// Old children are offered back to the adapter for reuse, item by item.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// The old child at the same index is offered as convertView, so item 2 gets old child
			// 2. Items past the old child count get null.
			View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// Passing true for preventRequestLayout keeps this add from scheduling another layout
			// pass while measure or layout is already running.
			addViewInLayout(child, -1, params, true);
		}
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillChildren();
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An unspecified width lets each child take its natural width, so the row can be wider
			// than the view.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Wrap height is the tallest child plus the paddings, capped under AT_MOST. For
			// example, a tallest child of 80 with padding 8 + 8 under AT_MOST 90 gives 90.
			height = tallest + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dataChanged) {
			// If the data changed after measuring, the children are rebuilt and remeasured at the
			// current bounds so they have sizes before they are placed.
			fillChildren();
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		int childTop = getPaddingTop();
		int childBottom = bottom - top - getPaddingBottom();
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, childTop, x + child.getMeasuredWidth(), Math.min(childBottom, childTop + child.getMeasuredHeight()));
			x += child.getMeasuredWidth();
		}
		contentWidth = x + getPaddingRight();
		// Re-clamps the scroll because the content may have shrunk. For example, a scrollX of 300
		// with a new maxScroll of 120 becomes 120.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int maxScroll() {
		return Math.max(0, contentWidth - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				// A touch during a running fling stops it and intercepts at once, so the finger
				// takes over the row.
				dragging = !scroller.isFinished();
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Intercepts only when there is something to scroll. It then stops parents from
				// taking the rest of the gesture.
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop && maxScroll() > 0) {
					dragging = true;
					lastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					lastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (dragging) {
					// A finger moving left raises scrollX. For example, lastX 200 and x 170 add
					// 30.
					scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
					lastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// Velocity is in pixels per second, capped at maxFling. It is negated because
					// a leftward finger gives negative velocity but should move the content right.
					velocityTracker.computeCurrentVelocity(1000, maxFling);
					int velocity = (int) velocityTracker.getXVelocity();
					if (Math.abs(velocity) > minFling) {
						scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
						ViewCompat.postInvalidateOnAnimation(this);
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		// Returns true so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame applies the next fling position, clamped, and schedules another frame
			// until the fling finishes.
			scrollTo(clamp(scroller.getCurrX()), 0);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
}
