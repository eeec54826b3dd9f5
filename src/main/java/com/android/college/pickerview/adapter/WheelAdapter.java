/*
 * Gives a wheel picker its item count, indexed items and reverse index lookup.
 */
package com.android.college.pickerview.adapter;

/**
 * Wheel List adapter
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
