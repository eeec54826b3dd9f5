/*
 * Feeds a ViewPager one ImageView per URL. setDatas fills the list. instantiateItem creates an
 * ImageView for a page, adds it to the pager, and returns that view as the page key.
 * isViewFromObject matches pages by identity, and destroyItem removes the same view.
 */
package com.android.college.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.college.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for a list of image URLs, one image per page.
 */
public class ImgStrAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Owned by the adapter: setDatas copies URLs into it, so the caller's list object is not kept.
     */
    private List<String> list = new ArrayList<String>();

    public ImgStrAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the pages with a copy of the given URLs.
     */
    public void setDatas(List<String> images) {
        list.clear();
        if (images != null) {
            list.addAll(images);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so matching by identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loading starts as each page is created; the default image shows until the load finishes
        // or if it fails.
        Glide.with(mContext).load(list.get(position)).placeholder(R.mipmap.default_img)
                .error(R.mipmap.default_img).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
