/*
 * Shows a title-less, wrap-content dialog with a text field and confirm and cancel buttons. Every
 * constructor runs initView, which inflates the layout and wires the buttons. Confirm passes the
 * entered text to the listener set through setJoinBankTListener, if one is set, then dismisses;
 * cancel only dismisses.
 */
package com.android.college.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.utils.UtilTools;

public class JoinBanktDialog extends Dialog{

	private JoinBankTListener joinBankTListener;
	private TextView title;
	private EditText joinContent;

	public JoinBanktDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	protected JoinBanktDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	public JoinBanktDialog(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context mContext) {
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		// The padding is 50 pixels on the left and right of the decor view, not
		// density-independent units.
		win.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// Tapping outside closes the dialog without calling the listener.
		setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.join_bankt_dialog, null);
		setContentView(view);
		title = (TextView) view.findViewById(R.id.title);
		TextView ensure_join = (TextView) view.findViewById(R.id.ensure_join);
		TextView cancel_join = (TextView) view.findViewById(R.id.cancel_join);
		joinContent = (EditText) view.findViewById(R.id.join_content);
		cancel_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ensure_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (joinBankTListener != null) {
					// The text is passed unchecked and may be empty.
					joinBankTListener.join(joinContent.getText().toString());
				}
				dismiss();
			}
		});
	}
	
	public void setTitleMsg(String msg) {
		// A null or empty message keeps the title defined in the layout.
		if (!UtilTools.isEmpty(msg)) {
			title.setText(msg);
		}
	}

	public interface JoinBankTListener {
		public void join(String content);
	}
	
	public void setJoinBankTListener(JoinBankTListener joinBankTListener) {
		this.joinBankTListener = joinBankTListener;
	}
}
