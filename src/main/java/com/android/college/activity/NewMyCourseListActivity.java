/*
 * Shows the user's courses in two swipeable tabs, signed up and saved, each backed by its own
 * fragment. onCreate adds the fragments in the same order as the head titles, so tab i shows
 * head[i] above fragments.get(i). The adapter serves both lists by position, and the tab strip is
 * bound to the pager after the adapter is set.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.fragment.NewCollectCourseFragment;
import com.android.college.fragment.NewJoinCourseFragment;
import com.android.college.utils.StatusBarUtil;
import com.android.college.view.pagersliding.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程收藏--我的创业课程（已报名和已收藏）
 */
public class NewMyCourseListActivity extends NetWorkActivity {
    /**
     * Tab titles. getCount uses this array's length, so it and fragments must stay the same size
     * and order.
     */
    private String head[] = new String[]{"已报名", "已收藏"};
    private List<Fragment> fragments = new ArrayList<Fragment>();
    @ViewInject(R.id.tabs)
    PagerSlidingTabStrip pagerSlidingTabStrip;
    @ViewInject(R.id.pager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_course_list);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);

        setText(true, "我的创业课程");

        NewJoinCourseFragment joinProjectFragment = new NewJoinCourseFragment();
        fragments.add(joinProjectFragment);
        NewCollectCourseFragment collectProjectFragment = new NewCollectCourseFragment();
        fragments.add(collectProjectFragment);


        // Keeps one page on each side alive; with two tabs, both fragments stay created.
        viewPager.setOffscreenPageLimit(1);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // 4 dp converted to pixels for the current screen density, e.g. 8 px at a density of 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // Bound after the adapter is set, since the strip builds its tabs from the pager's
        // adapter.
        pagerSlidingTabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(tabPageIndicatorListener);

    }

    /**
     * Every callback is empty, so page changes trigger nothing here.
     */
    private ViewPager.OnPageChangeListener tabPageIndicatorListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * This class sends no request itself, so both network callbacks are empty.
     */
    @Override
    protected void onSuccess(JSONObject result, int where) {

    }

    @Override
    protected void onFailure(String result, int where, String status) {

    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    /**
     * Returns the prebuilt fragment instances by position, from 0 to head.length - 1.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return head[position];
        }

        @Override
        public int getCount() {
            return head.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
