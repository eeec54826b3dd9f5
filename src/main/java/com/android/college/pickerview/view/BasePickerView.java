/*
 * The whole view tree is built in code: a full-screen FrameLayout holds a vertical LinearLayout
 * pinned to its bottom, and subclasses fill that layout. The dismissing flag ties show(),
 * dismiss() and the slide-out together. dismiss() sets the flag and starts the out animation, and
 * the animation's end posts the removal. The removal runs only if the flag is still set.
 * isShowing() turns false as soon as a dismissal starts, so repeated dismiss() calls start one
 * slide-out. The context must be an Activity, because show() casts it to reach the window's
 * content view.
 */
package com.android.college.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.pickerview.listener.OnDismissListener;
import com.android.college.pickerview.utils.PickerViewAnimateUtil;

/**
 * A dialog-like sheet at the bottom of the activity, laid over its content with a dimmed
 * background. show() adds it to the activity's content view and slides it in; dismiss() slides
 * it out, then removes it and tells the OnDismissListener. When cancelable, a tap on the dimmed
 * part dismisses it. Pickers fill contentContainer, usually through addWheelRow().
 */
public class BasePickerView {

    private final Context context;
    private final FrameLayout rootView;
    protected final LinearLayout contentContainer;
    protected TextView tvTitle;
    private final Animation inAnim;
    private final Animation outAnim;
    private OnDismissListener onDismissListener;
    private boolean cancelable;
    private boolean dismissing;

    public BasePickerView(Context context) {
        this.context = context;
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(0x60000000);
        // This click only arrives for taps outside the sheet, since the clickable sheet consumes
        // its own taps.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(0xFFFFFFFF);
        // Taps on the sheet itself must not reach the dimmed background.
        contentContainer.setClickable(true);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        inAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true));
        outAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing a view while it draws is not allowed, so the removal is posted.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A show() during the slide-out clears the flag, so the sheet stays
                        // attached and no dismissal is reported.
                        if (dismissing) {
                            dismissing = false;
                            ((ViewGroup) rootView.getParent()).removeView(rootView);
                            if (onDismissListener != null) {
                                // The listener hears of the dismissal only after the view has left
                                // the hierarchy.
                                onDismissListener.onDismiss(BasePickerView.this);
                            }
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Adds the bar (cancel, title, confirm) and below it an empty horizontal row for the wheels,
     * which it returns. Confirm calls onSubmit().
     */
    protected LinearLayout addWheelRow() {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barButton("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // tvTitle is created only here, so it stays null until addWheelRow() has run.
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(0xFF333333);
        TextView submit = barButton("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        bar.addView(cancel);
        // Width 0 with weight 1 gives the title all the width left between the two buttons.
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
        bar.addView(submit);
        // The bar is 44dp high; the wheel row below it is as tall as its children.
        contentContainer.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dp(44)));
        LinearLayout row = new LinearLayout(context);
        contentContainer.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView barButton(String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xFF00BEAF);
        // Only horizontal padding is set; the height is the bar's, through MATCH_PARENT.
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels by display density, truncating. At density 2.75, 44dp is 121px and
        // 16dp is 44px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** Confirm was tapped; a picker reports its choice here. */
    protected void onSubmit() {
        // The base version only closes the sheet. An override that wants the sheet closed must
        // still call dismiss() or super.onSubmit().
        dismiss();
    }

    public void show() {
        if (dismissing) {
            // Shown again before the slide-out ended: it stays.
            dismissing = false;
            // Stops the slide-out. Any removal posted from the animation's end then finds
            // dismissing false and leaves the sheet in place.
            contentContainer.clearAnimation();
            return;
        }
        // Already attached and showing, so a second show() does nothing.
        if (rootView.getParent() != null) {
            return;
        }
        // Adds the root to the activity's content view, where its MATCH_PARENT size covers the
        // whole content area.
        ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView()
                .findViewById(android.R.id.content);
        decorView.addView(rootView);
        // Only the sheet slides in; the dimmed background appears at once.
        contentContainer.startAnimation(inAnim);
    }

    public boolean isShowing() {
        return rootView.getParent() != null && !dismissing;
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        dismissing = true;
        contentContainer.startAnimation(outAnim);
    }

    public void setCancelable(boolean isCancelable) {
        // This affects only taps on the dimmed background; the cancel button dismisses regardless.
        cancelable = isCancelable;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
