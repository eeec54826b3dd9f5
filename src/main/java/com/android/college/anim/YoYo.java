/*
 * Builds one animation run. with picks the Techniques entry, duration sets its length, and playOn
 * builds a fresh Animator for the given view and starts it.
 */
package com.android.college.anim;

import android.animation.Animator;
import android.view.View;

/**
 * Plays a Techniques animation on a view: YoYo.with(technique).duration(ms).playOn(view).
 */
public class YoYo {

	private final Techniques technique;
	/**
	 * Length in milliseconds used when duration is not called.
	 */
	private long duration = 1000;

	private YoYo(Techniques technique) {
		this.technique = technique;
	}

	public static YoYo with(Techniques technique) {
		return new YoYo(technique);
	}

	public YoYo duration(long duration) {
		this.duration = duration;
		return this;
	}

	public void playOn(View target) {
		Animator animator = technique.getAnimator(target);
		animator.setDuration(duration);
		animator.start();
	}
}
