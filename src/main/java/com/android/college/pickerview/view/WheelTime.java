/*
 * All five wheels are created in the given row. Unused ones are hidden with GONE, so every wheel
 * exists and has an adapter. A wheel's index maps to its field: year is startYear plus the index,
 * month, hour and minute equal the index, and day is the index plus one. A year or month selection
 * rebuilds the day wheel for the new month's length. The calendar field keeps the last time given
 * to setPicker and supplies the fields of hidden wheels in getTime.
 */
package com.android.college.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.college.pickerview.adapter.NumericWheelAdapter;
import com.android.college.pickerview.lib.WheelView;
import com.android.college.pickerview.listener.OnItemSelectedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * The date and time wheels of the time pickers: year, month, day, hour and minute, each shown
 * or not. The day wheel follows the chosen year and month. Fields without a wheel keep the
 * values of the time given to setPicker.
 */
public class WheelTime {

    public static final int DEFAULT_START_YEAR = 1900;
    public static final int DEFAULT_END_YEAR = 2100;

    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final WheelView wvHours;
    private final WheelView wvMins;
    private final Calendar calendar = Calendar.getInstance();
    private int startYear = DEFAULT_START_YEAR;
    private int endYear = DEFAULT_END_YEAR;

    public WheelTime(LinearLayout row, boolean year, boolean month, boolean day, boolean hours, boolean mins) {
        wvYear = addWheel(row, year, "年");
        wvMonth = addWheel(row, month, "月");
        wvDay = addWheel(row, day, "日");
        wvHours = addWheel(row, hours, "时");
        wvMins = addWheel(row, mins, "分");
        OnItemSelectedListener updateDays = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Reads the day before setAdapter resets the wheel to its first item, then cuts it
                // to the new month. Day 31 (index 30) in a 30-day month becomes index 29, which is
                // day 30.
                int current = wvDay.getCurrentItem();
                wvDay.setAdapter(new NumericWheelAdapter(1, daysInMonth()));
                wvDay.setCurrentItem(Math.min(current, daysInMonth() - 1));
            }
        };
        wvYear.setOnItemSelectedListener(updateDays);
        wvMonth.setOnItemSelectedListener(updateDays);
        setPicker(calendar.getTime());
    }

    private static WheelView addWheel(LinearLayout row, boolean shown, String label) {
        Context context = row.getContext();
        WheelView wheel = new WheelView(context);
        wheel.setLabel(label);
        wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Equal weights share the row's width among the visible wheels; GONE wheels take no space.
        row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
        return wheel;
    }

    private int chosenYear() {
        // A hidden year or month wheel falls back to the calendar's value, so the day wheel still
        // follows the given date.
        return wvYear.getVisibility() == View.VISIBLE ? startYear + wvYear.getCurrentItem() : calendar.get(Calendar.YEAR);
    }

    private int chosenMonth() {
        return wvMonth.getVisibility() == View.VISIBLE ? wvMonth.getCurrentItem() : calendar.get(Calendar.MONTH);
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() drops all other fields, so only year, month and day 1 decide the month's length.
        c.set(chosenYear(), chosenMonth(), 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The years the year wheel offers, both included. */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
        // Re-applies the last given time so the year wheel's adapter and position match the new
        // range.
        setPicker(calendar.getTime());
    }

    public void setCyclic(boolean cyclic) {
        wvYear.setCyclic(cyclic);
        wvMonth.setCyclic(cyclic);
        wvDay.setCyclic(cyclic);
        wvHours.setCyclic(cyclic);
        wvMins.setCyclic(cyclic);
    }

    /** Turns the wheels to the given time. */
    public void setPicker(Date date) {
        calendar.setTime(date);
        wvYear.setAdapter(new NumericWheelAdapter(startYear, endYear));
        wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - startYear);
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        // Calendar.MONTH is 0-based, so it is itself the index of the 1-to-12 wheel.
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        // The day adapter must be built after the year and month wheels are turned, because
        // daysInMonth reads them.
        wvDay.setAdapter(new NumericWheelAdapter(1, daysInMonth()));
        wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        wvHours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        wvMins.setAdapter(new NumericWheelAdapter(0, 59));
        wvMins.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    /** The time the wheels show. */
    public Date getTime() {
        Calendar c = (Calendar) calendar.clone();
        int day = wvDay.getVisibility() == View.VISIBLE ? wvDay.getCurrentItem() + 1 : calendar.get(Calendar.DAY_OF_MONTH);
        // Setting day 1 before year and month stops an old day from overflowing into the next
        // month while the new month's length is measured. From 31 January, choosing February of a
        // non-leap year gives a maximum of 28, so the day becomes 28.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, chosenYear());
        c.set(Calendar.MONTH, chosenMonth());
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Seconds and milliseconds stay as in the given time.
        if (wvHours.getVisibility() == View.VISIBLE) {
            c.set(Calendar.HOUR_OF_DAY, wvHours.getCurrentItem());
        }
        if (wvMins.getVisibility() == View.VISIBLE) {
            c.set(Calendar.MINUTE, wvMins.getCurrentItem());
        }
        return c.getTime();
    }
}
