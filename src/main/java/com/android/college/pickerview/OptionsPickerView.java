/*
 * Lays two wheels side by side in one row, and the second stays gone unless sub-option lists are
 * given. showOptions2 loads the second wheel from options2Items at a first-wheel index. It runs on
 * setPicker, on setSelectOptions and, with linkage, whenever the first wheel's selection changes.
 * onSubmit dismisses the picker, then reports both indexes with the third index always 0.
 */
package com.android.college.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.college.pickerview.adapter.ArrayWheelAdapter;
import com.android.college.pickerview.lib.WheelView;
import com.android.college.pickerview.listener.OnItemSelectedListener;
import com.android.college.pickerview.view.BasePickerView;

import java.util.ArrayList;

/**
 * Picks one option, or an option and one of its sub-options, on up to two wheels. Confirm
 * reports the chosen indexes (0 for a wheel not used) to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final WheelView wvOption1;
    private final WheelView wvOption2;
    /**
     * One sub-list per first-wheel option, matched by index; null when only one wheel is used.
     */
    private ArrayList<ArrayList<T>> options2Items;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        LinearLayout row = addWheelRow();
        wvOption1 = new WheelView(context);
        wvOption2 = new WheelView(context);
        row.addView(wvOption1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
        row.addView(wvOption2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
        wvOption2.setVisibility(View.GONE);
    }

    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, false);
    }

    /**
     * With linkage the second wheel always shows the sub-options of the option chosen on the
     * first; without it, those of the option chosen when the picker was set.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.options2Items = options2Items;
        wvOption1.setAdapter(new ArrayWheelAdapter<T>(options1Items));
        wvOption2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        // Starts the second wheel on the sub-options of option 0.
        showOptions2(0);
        // When linkage is off or there are no sub-options, the listener is set to null, which also
        // replaces one left by an earlier setPicker.
        wvOption1.setOnItemSelectedListener(!linkage || options2Items == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                showOptions2(index);
            }
        });
    }

    private void showOptions2(int option1) {
        // An index with no matching sub-list leaves the second wheel on the list it last showed,
        // e.g. index 2 with only 2 sub-lists.
        if (options2Items != null && option1 < options2Items.size()) {
            wvOption2.setAdapter(new ArrayWheelAdapter<T>(options2Items.get(option1)));
        }
    }

    public void setSelectOptions(int option1) {
        wvOption1.setCurrentItem(option1);
        // Takes the index back from the wheel rather than from option1.
        showOptions2(wvOption1.getCurrentItem());
    }

    public void setCyclic(boolean cyclic) {
        wvOption1.setCyclic(cyclic);
        wvOption2.setCyclic(cyclic);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    protected void onSubmit() {
        dismiss();
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(wvOption1.getCurrentItem(),
                    options2Items == null ? 0 : wvOption2.getCurrentItem(), 0);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
