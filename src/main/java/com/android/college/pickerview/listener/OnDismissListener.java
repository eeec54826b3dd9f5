/*
 * Callback invoked when a picker is dismissed, passing along an arbitrary object.
 */
package com.android.college.pickerview.listener;

/**
 * Picker消失的监听器
 *
 */
public interface OnDismissListener {
    void onDismiss(Object object);
}
