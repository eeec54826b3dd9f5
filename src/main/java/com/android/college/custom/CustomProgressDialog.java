/*
 * Shows a centred, non-dismissable-by-outside-touch loading dialog with an animated image. show
 * starts the frame animation before displaying, and dismiss stops it afterwards.
 */
package com.android.college.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.android.college.R;

public class CustomProgressDialog extends Dialog {
	
	private AnimationDrawable anim;

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.custom_dialog_layout);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
		ImageView image = (ImageView) findViewById(R.id.loading_imageView);
		// The cast requires the image's background to be an AnimationDrawable; any other drawable
		// throws ClassCastException here.
		anim = (AnimationDrawable) image.getBackground();
	}

    public void setMessage(String strMessage){
    }


    @Override
    public void show() {
    	anim.start();
        super.show();
    }

    @Override
	public void dismiss() {
        super.dismiss();
        anim.stop();
	}   
}
