/*
 * Callback receiving the index of the wheel item that was selected.
 */
package com.android.college.wheelview;

public interface LoopListener
{
    void onItemSelect(int index);
}
