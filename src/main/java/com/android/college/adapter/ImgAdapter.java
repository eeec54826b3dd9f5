package com.android.college.adapter;

import android.content.Context;

/**
 * Pager adapter for the focus banners of the home, mall and recruitment screens: the banner pages
 * of BannerImgAdapter; a tap reports its position and the banner list to OnShowBigpicListener.
 */
public class ImgAdapter extends BannerImgAdapter {

    public ImgAdapter(Context context) {
        super(context);
    }
}
