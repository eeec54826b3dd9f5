package com.android.college.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.college.R;

import java.lang.reflect.InvocationTargetException;

/**
 * Bottom sheet of share targets. Call builder() before any other method. Tapping a target closes
 * the sheet and calls the screen's own public share(String) method with the target's name; each
 * screen that opens this sheet has one, and shares its content there through ShareUtil.
 */
public class ShareDialog {

	private Context context;
	private Dialog dialog;

	public ShareDialog(Context context) {
		this.context = context;
	}

	public ShareDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		View.OnClickListener targetListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				share(((TextView) v).getText().toString());
			}
		};
		view.findViewById(R.id.share_wechat).setOnClickListener(targetListener);
		view.findViewById(R.id.share_moments).setOnClickListener(targetListener);
		view.findViewById(R.id.share_qq).setOnClickListener(targetListener);
		view.findViewById(R.id.share_weibo).setOnClickListener(targetListener);
		view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	/**
	 * The screens share no common type, so their share(String) is looked up by name.
	 */
	private void share(String platform) {
		try {
			context.getClass().getMethod("share", String.class).invoke(context, platform);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (NoSuchMethodException | IllegalAccessException e) {
			throw new IllegalStateException(context.getClass().getName() + " has no public share(String)", e);
		}
	}

	public ShareDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ShareDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
