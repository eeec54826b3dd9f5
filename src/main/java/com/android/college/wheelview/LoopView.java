/*
 * A wheel picker that draws its strings on a turning drum and reports the row that ends up at the
 * centre. The state is positon, the base index, and totalScrollY, a pixel offset from it; the
 * centre row is positon plus totalScrollY divided by one row's height, rounded. Drags change
 * totalScrollY directly. Flings and taps hand it to timer tasks that tick every 10 ms. When motion
 * ends, settle snaps to the nearest row and posts 3000 so the selection can be reported. Without
 * looping, every path clamps the centre row to 0 to size - 1.
 */
package com.android.college.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;

/**
 * A wheel of strings drawn on a turning drum. The item at the centre is
 * positon + totalScrollY / (lineSpacing * textHeight); LoopTimerTask (fling) and MyTimerTask (tap on an item) move
 * totalScrollY off the main thread and post 1000 (repaint) and 2000 (stopped) to handler.
 */
public class LoopView extends View {

	/** Rows drawn on the drum, the centre one included. */
	private static final int ITEMS_VISIBLE = 9;

	/**
	 * Receives the 1000, 2000 and 3000 messages that the timer tasks and settle post.
	 */
	Handler handler;
	int totalScrollY;
	boolean isLoop = true;
	int positon;
	/** Line spacing: one row is lineSpacing * textHeight pixels high. */
	float lineSpacing = 2.0F;
	/** Text height in pixels. */
	int textHeight;
	ArrayList<String> arrayList = new ArrayList<String>();

	/**
	 * The centre row uses paintCenter and every other row uses paintOuter.
	 */
	private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintLine = new Paint();
	private final GestureDetector gestureDetector;
	private Timer timer;
	private LoopListener listener;
	private int width;

	public LoopView(Context context) {
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new MessageHandler(this);
		paintOuter.setColor(0xFFAFAFAF);
		paintOuter.setTextAlign(Paint.Align.CENTER);
		paintCenter.setColor(0xFF313131);
		paintCenter.setTextAlign(Paint.Align.CENTER);
		paintLine.setColor(0xFFC5C5C5);
		setTextSize(16);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, so an upward drag raises
				// totalScrollY and moves later items towards the centre.
				totalScrollY += (int) distanceY;
				if (!isLoop) {
					float itemHeight = lineSpacing * textHeight;
					// Keeps the centre row between 0 and size - 1. With size 5, positon 2 and rows
					// 40 px high, totalScrollY stays between -80 and 80.
					totalScrollY = (int) Math.max(-positon * itemHeight,
							Math.min(totalScrollY, (arrayList.size() - 1 - positon) * itemHeight));
				}
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A new timer per fling; it is handed to the task and is the one cancelled by the
				// next ACTION_DOWN.
				timer = new Timer();
				timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0L, 10L);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap on a row turns the drum until that row is at the centre.
				int rows = Math.round((e.getY() - getHeight() / 2F) / (lineSpacing * textHeight));
				int target = centerRow(LoopView.this) + rows;
				if (!isLoop) {
					target = Math.max(0, Math.min(target, arrayList.size() - 1));
				}
				timer = new Timer();
				timer.schedule(new MyTimerTask(LoopView.this, target, timer), 0L, 10L);
				return true;
			}
		});
	}

	/** The centre row, not wrapped to the list. */
	static int centerRow(LoopView loopView) {
		// Float division, then rounding. The result can be negative or past the list end while
		// looping; wrap maps it back.
		return loopView.positon + Math.round(loopView.totalScrollY / (loopView.lineSpacing * loopView.textHeight));
	}

	/** Motion has stopped: put the nearest row at the centre, then report it (3000). */
	static void settle(LoopView loopView) {
		float itemHeight = loopView.lineSpacing * loopView.textHeight;
		int index = centerRow(loopView);
		if (!loopView.isLoop) {
			index = Math.max(0, Math.min(index, loopView.arrayList.size() - 1));
		}
		// Snaps to a whole row. With positon 3, totalScrollY 55 and 40 px rows, the index is 4 and
		// totalScrollY becomes 40.
		loopView.totalScrollY = (int) ((index - loopView.positon) * itemHeight);
		loopView.invalidate();
		loopView.handler.sendEmptyMessage(3000);
	}

	/** Tells the listener which item is at the centre. */
	void reportSelected() {
		// The size check keeps wrap from taking a modulo by zero.
		if (listener != null && arrayList.size() > 0) {
			listener.onItemSelect(wrap(centerRow(this)));
		}
	}

	private int wrap(int index) {
		int size = arrayList.size();
		// Maps negative indexes too: -1 with size 5 gives (-1 + 5) % 5 = 4.
		return ((index % size) + size) % size;
	}

	public void setNotLoop() {
		isLoop = false;
	}

	public void setListener(LoopListener listener) {
		this.listener = listener;
	}

	public void setArrayList(ArrayList<String> arrayList) {
		this.arrayList = arrayList;
		// A new list or base index puts the offset back at zero, so positon is at the centre.
		totalScrollY = 0;
		invalidate();
	}

	public void setPosition(int position) {
		positon = position;
		totalScrollY = 0;
		invalidate();
	}

	public void setTextSize(float size) {
		float px = size * getResources().getDisplayMetrics().scaledDensity;
		paintOuter.setTextSize(px);
		paintCenter.setTextSize(px);
		// Converts sp to px. Layout is requested again because the drum radius, and with it the
		// view height, depends on textHeight.
		textHeight = (int) Math.ceil(px);
		requestLayout();
		invalidate();
	}

	public void setWidth(int width) {
		this.width = width;
		requestLayout();
	}

	private float radius() {
		// The visible rows cover half of the drum's circumference.
		return lineSpacing * textHeight * (ITEMS_VISIBLE - 1) / (float) Math.PI;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = width > 0 ? width : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(w, resolveSize((int) (2 * radius()), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A finger landing on a turning wheel stops it.
		if (event.getAction() == MotionEvent.ACTION_DOWN && timer != null) {
			timer.cancel();
		}
		// The detector returns false on an up it did not treat as a tap or fling, such as the end
		// of a slow drag. That case snaps here, and the method always returns true to keep the
		// gesture.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			settle(this);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = lineSpacing * textHeight;
		float radius = radius();
		float centerY = getHeight() / 2F;
		float centerX = getWidth() / 2F;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintLine);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintLine);
		if (arrayList.isEmpty()) {
			return;
		}
		// Floor keeps offset in [0, itemHeight) for negative scrolls too. -50 with 40 px rows
		// gives -2 rows and an offset of 30.
		int rowsScrolled = (int) Math.floor(totalScrollY / itemHeight);
		float offset = totalScrollY - rowsScrolled * itemHeight;
		Paint.FontMetrics metrics = paintCenter.getFontMetrics();
		// Moves the text so it is centred on the row's point rather than sitting on the baseline.
		float baseline = -(metrics.ascent + metrics.descent) / 2;
		// One row past each visible edge, from -5 to 5, so rows entering or leaving the drum are
		// drawn.
		for (int j = -ITEMS_VISIBLE / 2 - 1; j <= ITEMS_VISIBLE / 2 + 1; j++) {
			int index = positon + rowsScrolled + j;
			if (isLoop) {
				index = wrap(index);
			} else if (index < 0 || index >= arrayList.size()) {
				continue;
			}
			float arc = j * itemHeight - offset;
			double angle = arc / radius;
			// Rows at 90 degrees or more are on the back of the drum and are skipped.
			if (Math.abs(angle) >= Math.PI / 2) {
				continue;
			}
			canvas.save();
			canvas.translate(centerX, centerY + (float) (radius * Math.sin(angle)));
			// The cosine squashes rows towards the drum's top and bottom.
			canvas.scale(1F, (float) Math.cos(angle));
			// Only the row within half a row of the middle gets the centre paint.
			Paint paint = Math.abs(arc) < itemHeight / 2 ? paintCenter : paintOuter;
			canvas.drawText(arrayList.get(index), 0, baseline, paint);
			canvas.restore();
		}
	}
}
