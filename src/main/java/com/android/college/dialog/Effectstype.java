package com.android.college.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * How a NiftyDialogBuilder panel appears when shown.
 */
public enum Effectstype {

	/**
	 * Drops in from twice its size while fading in.
	 */
	Fall {
		@Override
		Animator getAnimator(View target) {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
					ObjectAnimator.ofFloat(target, "scaleX", 2f, 1.5f, 1f),
					ObjectAnimator.ofFloat(target, "scaleY", 2f, 1.5f, 1f),
					ObjectAnimator.ofFloat(target, "alpha", 0f, 1f));
			return set;
		}
	};

	abstract Animator getAnimator(View target);
}
