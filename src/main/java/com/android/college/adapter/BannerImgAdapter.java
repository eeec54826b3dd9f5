/*
 * Supplies one ImageView page per Banner to a ViewPager, loading each thumbnail with Glide and
 * removing the page view when the pager destroys it. The adapter keeps its own list, refilled by
 * setDatas and emptied by clearData. The click listener receives a position together with that
 * same internal list.
 */
package com.android.college.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.college.R;
import com.android.college.bean.Banner;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the banners of the new home screens. Each page is one banner image; a tap
 * reports its position and the banner list to OnShowBigpicListener.
 */
public class BannerImgAdapter extends PagerAdapter {

    private Context mContext;
    private List<Banner> list = new ArrayList<Banner>();
    private OnShowBigpicListener picListener;

    public BannerImgAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the pages with a copy of the given banners, so clearData never empties the
     * caller's list.
     */
    public void setDatas(List<Banner> banners) {
        list.clear();
        if (banners != null) {
            list.addAll(banners);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches its key
        // only by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null banner still gets a page, just with no image loaded.
        Banner banner = list.get(position);
        if (banner != null) {
            Glide.with(mContext).load(banner.getThumbUrl()).placeholder(R.mipmap.default_img)
                    .error(R.mipmap.default_img).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picListener != null) {
                    // The list passed is the adapter's own, so a later setDatas or clearData
                    // changes what the listener holds.
                    picListener.showBigPic(position, list);
                }
            }
        });
        // Adding the view to the container here is what puts the page on screen; destroyItem
        // removes the same object.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setOnPicClickListener(OnShowBigpicListener listener) {
        this.picListener = listener;
    }

    public interface OnShowBigpicListener {
        void showBigPic(int position, List<Banner> banners);
    }
}
