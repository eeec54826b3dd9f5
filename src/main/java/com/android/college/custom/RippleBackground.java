package com.android.college.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RelativeLayout that, once startRippleAnimation is called, shows circles spreading out from its
 * centre and fading, one after another, behind its own children. The ripples pause while the view
 * is off the window and go on when it returns.
 */
public class RippleBackground extends RelativeLayout {

	private static final int RIPPLE_COUNT = 3;
	private static final long DURATION = 3000;
	private static final int RIPPLE_COLOR = 0xFF00BEAF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<View> ripples = new ArrayList<>();
	private AnimatorSet animatorSet;
	private boolean started;

	public RippleBackground(Context context) {
		super(context);
		init();
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		paint.setColor(RIPPLE_COLOR);
		// Added before the children from XML, so they are drawn first, behind them.
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			View ripple = new RippleView(getContext());
			ripple.setVisibility(INVISIBLE);
			addView(ripple, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ripples.add(ripple);
		}
	}

	public void startRippleAnimation() {
		started = true;
		if (animatorSet != null) {
			return;
		}
		List<Animator> animators = new ArrayList<>();
		for (int i = 0; i < ripples.size(); i++) {
			View ripple = ripples.get(i);
			ripple.setVisibility(VISIBLE);
			long delay = i * DURATION / RIPPLE_COUNT;
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleX", 0.2f, 1f), delay));
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleY", 0.2f, 1f), delay));
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "alpha", 0.6f, 0f), delay));
		}
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.start();
	}

	private static Animator repeat(ObjectAnimator animator, long delay) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setDuration(DURATION);
		animator.setStartDelay(delay);
		return animator;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (started) {
			startRippleAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animatorSet != null) {
			animatorSet.cancel();
			animatorSet = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * One filled circle as large as fits the view, scaled and faded by the animation.
	 */
	private class RippleView extends View {

		RippleView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float radius = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		}
	}
}
