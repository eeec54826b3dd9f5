/*
 * All of the wheel's position lives in scrollY. Gestures, the Scroller and the setters write it,
 * and onDraw and getCurrentItem read it. A drag changes scrollY directly. A fling or a tap starts
 * the Scroller instead, and scrollStep copies its frames into scrollY. When a drag is released or
 * an animation finishes, settle() snaps to the nearest row and reports the row once the wheel
 * rests there. Outside cyclic mode, clamp keeps scrollY between 0 and the last item's offset.
 */
package com.android.college.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.android.college.pickerview.adapter.WheelAdapter;
import com.android.college.pickerview.listener.IPickerViewData;
import com.android.college.pickerview.listener.OnItemSelectedListener;

/**
 * One picker wheel: shows the adapter's items in rows, the chosen one between two lines at the
 * centre. Drag or fling to turn it, tap a row to bring it to the centre; it always comes to rest
 * on a row and then tells the OnItemSelectedListener. An item is shown by its
 * IPickerViewData text, or else by toString(), followed by the label.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;
    private static final int TEXT_SIZE_SP = 18;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final int itemHeight;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic;
    private String label = "";
    /** Pixels turned from the first item; the centre row is scrollY / itemHeight. */
    private int scrollY;

    public WheelView(Context context) {
        super(context);
        float textSize = TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(0xFFA8A8A8);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(0xFF2A2A2A);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(0xFFD5D5D5);
        // Row height is 2.2 times the text size in pixels. For example, 18sp at scaled density 2
        // gives 36px text and 79px rows (79.2 truncated), so the view is 553px tall.
        itemHeight = (int) (textSize * 2.2F);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or snap so the finger takes the wheel where it is.
                // Returning true lets the detector follow the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous touch point minus the current one, so moving the
                // finger up raises scrollY and brings later items to the centre.
                scrollY = clamp(scrollY + (int) distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // In cyclic mode the bounds are half the int range each way, which leaves the
                // fling practically unbounded. Otherwise it stops between the first and last item.
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : maxScroll();
                // The velocity is negated because scrollY grows against the finger's direction, as
                // in onScroll.
                scroller.fling(0, scrollY, 0, (int) -velocityY, 0, 0, min, max);
                startScrolling();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Counts rows from the centre to the tap, rounded. With 80px rows in a 560px view,
                // a tap at y=400 gives round(1.5)=2, so the wheel turns two items down in 300ms.
                int rows = Math.round((e.getY() - getHeight() / 2F) / itemHeight);
                int target = clamp((Math.round(scrollY / (float) itemHeight) + rows) * itemHeight);
                scroller.startScroll(0, scrollY, 0, target - scrollY, 300);
                startScrolling();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        scrollY = 0;
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        scroller.forceFinished(true);
        scrollY = clamp(currentItem * itemHeight);
        invalidate();
    }

    /** The item at the centre, or nearest to it while the wheel turns. */
    public int getCurrentItem() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return 0;
        }
        int index = Math.round(scrollY / (float) itemHeight);
        // A cyclic index wraps, and the extra + count makes negatives positive: for 12 items, -1
        // gives 11 and 13 gives 1. Otherwise the index is clamped to the list.
        return cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Turning cyclic off pulls a wrapped-around position back into range.
        scrollY = clamp(scrollY);
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private int maxScroll() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With no items this is 0, so clamp pins the wheel at the top.
        return Math.max(0, (count - 1) * itemHeight);
    }

    private int clamp(int y) {
        return cyclic ? y : Math.max(0, Math.min(y, maxScroll()));
    }

    /** Turns to the nearest row, or, once there, reports it. */
    private void settle() {
        // With 80px rows, scrollY 130 rounds to row 2, so the target is 160. The 30px gap closes
        // in 200ms. When that scroll ends, scrollStep calls settle again, which now finds target
        // == scrollY and reports.
        int target = clamp(Math.round(scrollY / (float) itemHeight) * itemHeight);
        if (target != scrollY) {
            scroller.startScroll(0, scrollY, 0, target - scrollY, 200);
            startScrolling();
        } else if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getCurrentItem());
        }
    }

    /** Moves the wheel one frame along the scroller, until it stops. */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset is false once forceFinished has stopped the scroller, so an
            // interrupted animation ends here without settling or reposting.
            if (scroller.computeScrollOffset()) {
                scrollY = scroller.getCurrY();
                invalidate();
                if (scroller.isFinished()) {
                    settle();
                } else {
                    ViewCompat.postOnAnimation(WheelView.this, this);
                }
            }
        }
    };

    private void startScrolling() {
        // Dropping any queued step first keeps only one step queued at a time.
        removeCallbacks(scrollStep);
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_UP the detector reports handled only for a tap or a fling, and those start
        // their own animation. An up after a plain drag, or a cancel, is not handled and settles
        // here.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            settle();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2F;
        canvas.drawLine(0, centerY - itemHeight / 2F, getWidth(), centerY - itemHeight / 2F, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2F, getWidth(), centerY + itemHeight / 2F, paintLine);
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // floor, not integer division, keeps offset between 0 and itemHeight when a cyclic wheel
        // is below zero: scrollY -40 with 80px rows gives first -1 and offset 40.
        int first = (int) Math.floor(scrollY / (float) itemHeight);
        int offset = scrollY - first * itemHeight;
        Paint.FontMetrics metrics = paintCenter.getFontMetrics();
        // Moves the baseline so the text is vertically centred on each row's y.
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        // j runs from -4 to 4: the seven visible rows plus one partly shown row at each edge.
        for (int j = -VISIBLE_ITEMS / 2 - 1; j <= VISIBLE_ITEMS / 2 + 1; j++) {
            int index = first + j;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + j * itemHeight - offset;
            // Only the row whose centre lies within half a row of the view's centre gets the
            // centre paint.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2F ? paintCenter : paintOuter;
            canvas.drawText(getText(adapter.getItem(index)) + label, getWidth() / 2F, y + baseline, paint);
        }
    }

    private String getText(Object item) {
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }
}
