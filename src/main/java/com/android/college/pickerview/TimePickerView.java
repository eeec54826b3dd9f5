/*
 * Puts a WheelTime in the row from addWheelRow with a year wheel every time, and month and day
 * wheels only for YEAR_MONTH_DAY; hour and minute are always off. setTime and setCyclic pass
 * through to it. onSubmit dismisses the picker, then gives WheelTime.getTime() to the listener if
 * one is set.
 */
package com.android.college.pickerview;

import android.content.Context;

import com.android.college.pickerview.view.BasePickerView;
import com.android.college.pickerview.view.WheelTime;

import java.util.Date;

/**
 * Picks a date: year, month and day, or the year alone. Confirm reports it to the
 * OnTimeSelectListener.
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY, YEAR
    }

    private final WheelTime wheelTime;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        // YEAR turns off both month and day.
        boolean monthDay = type == Type.YEAR_MONTH_DAY;
        wheelTime = new WheelTime(addWheelRow(), true, monthDay, monthDay, false, false);
    }

    public void setTime(Date date) {
        wheelTime.setPicker(date);
    }

    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    protected void onSubmit() {
        dismiss();
        if (timeSelectListener != null) {
            timeSelectListener.onTimeSelect(wheelTime.getTime());
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
