package com.android.college.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the labels, icon and font a loading layout shows while pulling, releasing and
 * refreshing.
 */
public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the text to display in all labels. <var>typeface</var>.
	 *
	 * @param tf - Typeface to display the text in.
	 */
	public void setTextTypeface(Typeface tf);

}
