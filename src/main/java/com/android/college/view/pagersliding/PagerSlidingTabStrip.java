package com.android.college.view.pagersliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs for a ViewPager, one per page titled by the adapter's getPageTitle. Tapping a tab
 * shows its page; a bar under the tabs follows the pager as it scrolls and the current tab's title
 * is coloured. Tabs share the width equally when they fit, otherwise the row scrolls sideways to
 * keep the current tab in view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFF00BEAF;
	private static final int NORMAL_COLOR = 0xFF666666;

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final Paint underlinePaint = new Paint();
	private final int indicatorHeight;
	private final int underlineHeight;
	private final int tabPadding;
	private ViewPager pager;
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(2);
		underlineHeight = 1;
		tabPadding = dp(16);
		indicatorPaint.setColor(SELECTED_COLOR);
		underlinePaint.setColor(0xFFE5E5E5);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Builds one tab per page of the pager's current adapter and follows the pager from now on.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					scrollToTab(position, (int) (positionOffset * tab.getWidth()));
				}
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				selectedPosition = position;
				updateTabStyles();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		updateTabStyles();
		requestLayout();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Weight spreads the spare width when the tabs fit; otherwise they keep their own widths.
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selectedPosition ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	private void scrollToTab(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		// Keeps the tab about one tab's width from the left edge while the row can scroll.
		int x = tab.getLeft() + offset;
		if (position > 0 || offset > 0) {
			x -= tab.getWidth();
		}
		scrollTo(x, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		// Between two pages the bar slides and stretches from one tab to the next.
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && next != null) {
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
