package com.android.college.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Named view animations for YoYo.
 */
public enum Techniques {

	/**
	 * Fades in while growing from 30% past full size, back below it and to full size.
	 */
	BounceIn {
		@Override
		Animator getAnimator(View target) {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
					ObjectAnimator.ofFloat(target, "alpha", 0f, 1f, 1f, 1f),
					ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 1.05f, 0.9f, 1f),
					ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 1.05f, 0.9f, 1f));
			return set;
		}
	};

	abstract Animator getAnimator(View target);
}
