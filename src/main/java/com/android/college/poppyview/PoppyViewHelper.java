package com.android.college.poppyview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Puts a bar (the "poppy view") over the bottom edge of a scrolling view of the activity: it slides
 * out of sight while the content scrolls down and back in when it scrolls up.
 */
public class PoppyViewHelper {

	public enum PoppyViewPosition {
		BOTTOM
	}

	private static final int ANIMATION_DURATION = 300;

	private final Activity activity;
	private View poppyView;
	private boolean shown = true;
	private int lastScrollY;

	public PoppyViewHelper(Activity activity, PoppyViewPosition position) {
		this.activity = activity;
	}

	/**
	 * Inflates poppyViewResId over the bottom of the scrolling view scrollViewId and returns it.
	 * The scrolling view is moved into a new FrameLayout that takes its place and its layout
	 * params, with the bar added on top.
	 */
	public View createPoppyViewOnScrollView(int scrollViewId, int poppyViewResId) {
		final View scrollView = activity.findViewById(scrollViewId);
		poppyView = LayoutInflater.from(activity).inflate(poppyViewResId, null);

		ViewGroup parent = (ViewGroup) scrollView.getParent();
		int index = parent.indexOfChild(scrollView);
		ViewGroup.LayoutParams params = scrollView.getLayoutParams();
		parent.removeView(scrollView);
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(poppyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		parent.addView(frame, index, params);

		lastScrollY = scrollView.getScrollY();
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				int scrollY = scrollView.getScrollY();
				if (scrollY > lastScrollY) {
					setShown(false);
				} else if (scrollY < lastScrollY) {
					setShown(true);
				}
				lastScrollY = scrollY;
			}
		});
		return poppyView;
	}

	private void setShown(boolean show) {
		if (shown == show) {
			return;
		}
		shown = show;
		poppyView.animate().setDuration(ANIMATION_DURATION).translationY(show ? 0 : poppyView.getHeight());
	}
}
