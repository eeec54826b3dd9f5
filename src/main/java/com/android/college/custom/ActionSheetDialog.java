/*
 * Rows are built in code, not in the layout. builder() inflates the sheet and creates the Dialog
 * that every other method uses. Each addSheetItem call appends a divider (after the first row) and
 * a fixed-height text row to the item column, and numbers the row from itemCount. A row's click
 * handler captures the dialog and the listener.
 */
package com.android.college.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.R;

/**
 * Bottom sheet listing one row per addSheetItem, above a cancel row. Call builder() before any
 * other method, since they use the dialog and views it creates. Tapping a row closes the sheet and
 * then calls that row's listener.
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout itemsLayout;
	/**
	 * Rows added so far; a row's listener gets its 1-based number.
	 */
	private int itemCount;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Inflates the sheet and wires its cancel row to dismiss. It then creates the dialog with the
	 * action-sheet style and pins its window to the screen's bottom-left corner.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
		// Full screen width, so the sheet spans the bottom edge.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		itemsLayout = (LinearLayout) view.findViewById(R.id.sheet_items);
		view.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// LEFT|BOTTOM gravity with x = y = 0 puts the window flush with the corner. Together with
		// the screen-wide minimum width, the sheet covers the whole bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Each row's number is copied into a final local before the click handler is made, so the
		// handler keeps it. The first row reports 1 and the third reports 3.
		final int which = ++itemCount;
		// Dividers go only between rows, so n rows get n - 1 one-pixel lines.
		if (which > 1) {
			View line = new View(context);
			line.setBackgroundColor(Color.parseColor("#e5e5e5"));
			itemsLayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		TextView item = new TextView(context);
		item.setText(strItem);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		item.setGravity(Gravity.CENTER);
		item.setTextColor(Color.parseColor(color.colorName));
		// 48 dp converted to pixels at the current density. For example, at density 2.0 this is 96
		// px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is dismissed before the listener runs. A null listener leaves the row
				// working only as a close button.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return this;
	}

	public void show() {
		dialog.show();
	}

	public enum SheetItemColor {
		/**
		 * Color.parseColor reads this string, so each entry needs a form it accepts, such as
		 * "#RRGGBB".
		 */
		Gray("#666666");

		private final String colorName;

		SheetItemColor(String colorName) {
			this.colorName = colorName;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
