/*
 * The content is inflated and both buttons are wired in the constructor. The listener is read only
 * when confirm is tapped, so it can be set at any time before that.
 */
package com.android.college.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.college.R;

/**
 * Yes/no question dialog. Confirm closes it and then calls the exit listener; cancel only closes
 * it.
 */
public class MyDialog extends Dialog {

	/**
	 * While null, confirm only dismisses.
	 */
	private OnExitAppListener exitAppListener;

	public MyDialog(Context context, String msg) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_my);
		((TextView) findViewById(R.id.my_dialog_msg)).setText(msg);
		findViewById(R.id.my_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.my_dialog_ensure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener, so the listener runs with the dialog
				// already closed.
				dismiss();
				if (exitAppListener != null) {
					exitAppListener.exit();
				}
			}
		});
	}

	public void setOnExitAppListener(OnExitAppListener exitAppListener) {
		this.exitAppListener = exitAppListener;
	}

	public void showDialog() {
		show();
	}

	public interface OnExitAppListener {
		void exit();
	}
}
