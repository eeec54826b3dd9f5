/*
 * Draws progress on a 0..100 scale in three parts from left to right: a thicker filled bar from
 * the left padding, the percentage text after it, and a thinner track from the text to the right
 * padding. setProgress clamps the value and invalidates, onMeasure sizes the height to the text or
 * bar, and onDraw recomputes the layout on every draw.
 */
package com.android.college.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal progress bar out of 100 with the percentage written at the head of the filled part:
 * filled bar, "NN%", then the thin remaining bar.
 */
public class NumberProgressBar extends View {

	private static final int MAX = 100;
	private static final int REACHED_COLOR = 0xFF00BEAF;
	private static final int UNREACHED_COLOR = 0xFFCCCCCC;

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixel sizes converted from dp once at construction: the two bar thicknesses and the gap on
	 * each side of the text.
	 */
	private final float reachedHeight;
	private final float unreachedHeight;
	private final float textOffset;
	private int progress;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		reachedHeight = dp(2);
		unreachedHeight = dp(1);
		textOffset = dp(3);
		reachedPaint.setColor(REACHED_COLOR);
		unreachedPaint.setColor(UNREACHED_COLOR);
		textPaint.setColor(REACHED_COLOR);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Values outside 0..100 are kept to that range.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, MAX));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the taller of the text line and the filled bar, plus vertical padding; the
		// width follows the parent's spec.
		int textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
		int height = Math.max(textHeight, (int) reachedHeight) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		// The fill's full length leaves room for the text and its two gaps, e.g. 300px wide, no
		// padding, text 24px, gaps 6px gives 264, and progress 50 ends the fill at 132.
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * textOffset;
		float centerY = getHeight() / 2f;
		float reachedEnd = left + width * progress / MAX;
		if (progress > 0) {
			canvas.drawRect(left, centerY - reachedHeight / 2, reachedEnd, centerY + reachedHeight / 2, reachedPaint);
		}
		// At 0 no fill is drawn, and the text starts at the left padding rather than one gap in.
		float textStart = progress > 0 ? reachedEnd + textOffset : left;
		// Ascent is negative, so subtracting half of descent plus ascent centers the glyphs
		// vertically on centerY.
		canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + textOffset;
		float right = getWidth() - getPaddingRight();
		// At 100 the track would start exactly at right, so it is skipped.
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - unreachedHeight / 2, right, centerY + unreachedHeight / 2, unreachedPaint);
		}
	}
}
