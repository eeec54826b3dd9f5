/*
 * Callback reporting the index chosen on a single picker wheel.
 */
package com.android.college.pickerview.listener;

/**
 * Picker单个滚轮选中的监听器
 *
 */
public interface OnItemSelectedListener {
    void onItemSelected(int option1);
}
