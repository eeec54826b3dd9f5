package com.android.college.roundedimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to a rectangle with rounded corners (6dp). The picture is first
 * drawn as a plain ImageView would draw it (scale type, padding), then cut to the rounded shape.
 */
public class RoundedImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	private float cornerRadius;

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		// One off-screen bitmap of the view's size, made again only when the size changes.
		if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(bitmap);
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		bitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(bitmapCanvas);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
	}
}
