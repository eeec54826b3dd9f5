/*
 * Fills the row from addWheelRow with the date and time wheels that WheelTime builds for the type,
 * and can add one more wheel for the part of the day at the end. The setters pass through to
 * WheelTime and to that wheel. onSubmit dismisses the picker, then hands the listener the time
 * together with the code and name of the chosen part of the day.
 */
package com.android.college.pickerview;

import android.content.Context;
import android.widget.LinearLayout;

import com.android.college.bean.ManagerItem;
import com.android.college.pickerview.adapter.ArrayWheelAdapter;
import com.android.college.pickerview.lib.WheelView;
import com.android.college.pickerview.view.BasePickerView;
import com.android.college.pickerview.view.WheelTime;
import com.android.college.wheelview.WheelItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * Picks a date or time in one of the Types, with, when asked, a wheel for the part of the day
 * (上午, 中午, 下午 of ManagerItem.getNoonList). Confirm reports the time together with the code
 * and name of that part of the day (0 and "" without the wheel).
 */
public class CustomTimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY, ONLY_YEAR, MONTH_DAY_HOUR_MIN, YE_MOU_DAY_NOON
    }

    private final WheelTime wheelTime;
    private final ArrayList<WheelItem> noonList = ManagerItem.getNoonList();
    private WheelView wvNoon;
    private OnTimeSelectListener timeSelectListener;

    public CustomTimePickerView(Context context, Type type, boolean withNoon) {
        super(context);
        LinearLayout row = addWheelRow();
        // Every type except MONTH_DAY_HOUR_MIN has a year wheel, every type except ONLY_YEAR has
        // month and day, and only MONTH_DAY_HOUR_MIN adds hour and minute. YEAR_MONTH_DAY and
        // YE_MOU_DAY_NOON give the same wheels, because the noon wheel depends only on withNoon.
        boolean year = type != Type.MONTH_DAY_HOUR_MIN;
        boolean monthDay = type != Type.ONLY_YEAR;
        boolean hourMin = type == Type.MONTH_DAY_HOUR_MIN;
        wheelTime = new WheelTime(row, year, monthDay, monthDay, hourMin, hourMin);
        if (withNoon) {
            wvNoon = new WheelView(context);
            // onSubmit uses this wheel's current index directly as an index into noonList.
            wvNoon.setAdapter(new ArrayWheelAdapter<String>(ManagerItem.getStringList(noonList)));
            // Zero width with weight 1 gives the wheel a weighted share of the row's width.
            row.addView(wvNoon, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
        }
    }

    /** The years the year wheel offers, both included. */
    public void setRange(int startYear, int endYear) {
        wheelTime.setRange(startYear, endYear);
    }

    public void setTime(Date date) {
        wheelTime.setPicker(date);
    }

    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
        if (wvNoon != null) {
            wvNoon.setCyclic(cyclic);
        }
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
            int noonJoin = 0;
            String noonStr = "";
            if (wvNoon != null) {
                WheelItem noon = noonList.get(wvNoon.getCurrentItem());
                // The item's id has to be a decimal integer string, or parseInt throws
                // NumberFormatException.
                noonJoin = Integer.parseInt(noon.getId());
                noonStr = noon.getName();
            }
            timeSelectListener.onTimeSelect(wheelTime.getTime(), noonJoin, noonStr);
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, int noonJoin, String noonStr);
    }
}
