package com.android.college.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.college.R;

/**
 * Dialog with a title, a divider, a custom view and up to two buttons, set up by chained with...
 * calls. A button is shown once its text is set. Its click listener only runs the caller's code:
 * the dialog stays open until dismiss() or a touch outside (when allowed).
 */
public class NiftyDialogBuilder extends Dialog {

	private View mainView;
	private TextView title;
	private View divider;
	private FrameLayout customView;
	private Button button1;
	private Button button2;
	private Effectstype effect;
	private long duration = 700;

	private NiftyDialogBuilder(Context context) {
		super(context, R.style.NiftyDialogStyle);
		setContentView(R.layout.dialog_nifty);
		mainView = findViewById(R.id.nifty_main);
		title = (TextView) findViewById(R.id.nifty_title);
		divider = findViewById(R.id.nifty_divider);
		customView = (FrameLayout) findViewById(R.id.nifty_custom);
		button1 = (Button) findViewById(R.id.nifty_button1);
		button2 = (Button) findViewById(R.id.nifty_button2);
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		return new NiftyDialogBuilder(context);
	}

	public NiftyDialogBuilder withTitle(CharSequence text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withTitleColor(String colorString) {
		title.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withDividerBack(int resid) {
		divider.setBackgroundResource(resid);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype effect) {
		this.effect = effect;
		return this;
	}

	/**
	 * Replaces the custom area's content with view, taking it out of any earlier parent first.
	 */
	public NiftyDialogBuilder setCustomView(View view, Context context) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		customView.removeAllViews();
		customView.addView(view);
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		button1.setText(text);
		button1.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		button2.setText(text);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		button1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		button2.setOnClickListener(click);
		return this;
	}

	@Override
	public void show() {
		super.show();
		if (effect != null) {
			Animator animator = effect.getAnimator(mainView);
			animator.setDuration(duration);
			animator.start();
		}
	}
}
