package com.android.college.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.R;

/**
 * Centred toasts in the app's own look: a message alone, or an icon above a message. Both are
 * made with Toast.makeText and then given the app's view, so the toast also keeps its text.
 */
public class MyToast {

	public static Toast makeTextToast(Context context, CharSequence text, int duration) {
		return make(context, null, text, duration);
	}

	public static Toast makeImgAndTextToast(Context context, Drawable img, CharSequence text, int duration) {
		return make(context, img, text, duration);
	}

	private static Toast make(Context context, Drawable img, CharSequence text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		View view = LayoutInflater.from(context).inflate(R.layout.view_my_toast, null);
		if (img != null) {
			ImageView imageView = (ImageView) view.findViewById(R.id.toast_img);
			imageView.setImageDrawable(img);
			imageView.setVisibility(View.VISIBLE);
		}
		((TextView) view.findViewById(R.id.toast_text)).setText(text);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
}
