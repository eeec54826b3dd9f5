package com.android.college.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for bank card numbers: whatever is typed or set is shown in groups of four characters
 * separated by single spaces, e.g. "6222 0210 0112 3". getText() returns the text as shown, spaces
 * included.
 */
public class ContentWithSpaceEditText extends EditText {

	public ContentWithSpaceEditText(Context context) {
		super(context);
		init();
	}

	public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContentWithSpaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {

			/**
			 * True while afterTextChanged rewrites the text, so the rewrite is not handled again.
			 */
			private boolean formatting;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (formatting) {
					return;
				}
				String text = s.toString();
				// Characters before the cursor, not counting spaces, so the cursor stays after the
				// same character once the spaces move.
				int cursor = getSelectionEnd() < 0 ? text.length() : getSelectionEnd();
				int before = text.substring(0, Math.min(cursor, text.length())).replace(" ", "").length();
				String plain = text.replace(" ", "");
				StringBuilder grouped = new StringBuilder();
				int newCursor = 0;
				for (int i = 0; i < plain.length(); i++) {
					if (i > 0 && i % 4 == 0) {
						grouped.append(' ');
					}
					grouped.append(plain.charAt(i));
					if (i + 1 == before) {
						newCursor = grouped.length();
					}
				}
				if (!grouped.toString().equals(text)) {
					formatting = true;
					s.replace(0, s.length(), grouped);
					formatting = false;
					setSelection(Math.min(newCursor, s.length()));
				}
			}
		});
	}
}
