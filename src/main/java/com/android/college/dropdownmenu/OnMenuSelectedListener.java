package com.android.college.dropdownmenu;

import android.view.View;

/**
 * 类说明：子menu选中监听
 */
public interface OnMenuSelectedListener {

    /**
     * Reports the chosen child view, its position in the menu and the menu's index.
     */
    void onSelected(View childView, int childPosition, int menuIndex);
}
