/*
 * Maps a dialog gravity to its enter or exit animation resource.
 */
package com.android.college.pickerview.utils;

import android.view.Gravity;

import com.android.college.R;

/**
 * Picker显示时的动画类
 *
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * 获取入场或出场动画
     *
     * @param gravity
     * @param isInAnim
     * @return
     */
    public static int getAnimationResource(int gravity, boolean isInAnim) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnim ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        // Only bottom gravity has slide animations; any other gravity falls through to -1, which
        // is not a valid resource id.
        return INVALID;
    }
}
