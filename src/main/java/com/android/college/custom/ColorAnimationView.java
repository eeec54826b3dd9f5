package com.android.college.custom;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background view for a ViewPager: its colour follows the pager, blending from one page's colour
 * to the next while the user drags. Page changes are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class ColorAnimationView extends View implements ViewPager.OnPageChangeListener {

	/**
	 * Page colours, used in turn when there are more pages than colours.
	 */
	private static final int[] COLORS = { 0xFF00BEAF, 0xFFFFA94D, 0xFF5C7CFA };

	private final ArgbEvaluator evaluator = new ArgbEvaluator();
	private int count;
	private ViewPager.OnPageChangeListener pageChangeListener;

	public ColorAnimationView(Context context) {
		super(context);
		setBackgroundColor(COLORS[0]);
	}

	public ColorAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(COLORS[0]);
	}

	public ColorAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundColor(COLORS[0]);
	}

	/**
	 * Follows the pager from now on. count is the number of pages that get a colour.
	 */
	public void setmViewPager(ViewPager viewPager, int count) {
		this.count = count;
		viewPager.addOnPageChangeListener(this);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	private int colorOf(int position) {
		return COLORS[position % COLORS.length];
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (count > 0) {
			// The last page has no next page to blend into.
			int next = Math.min(position + 1, count - 1);
			setBackgroundColor((Integer) evaluator.evaluate(positionOffset, colorOf(position), colorOf(next)));
		}
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
