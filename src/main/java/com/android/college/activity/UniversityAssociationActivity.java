/*
 * Hosts three club-related fragments in a ViewPager with a sliding tab strip above it. The
 * fragments are created once in onCreate and held in fragments. MyPagerAdapter serves them by
 * position and takes the tab titles from TITLE. No network requests are sent, so the inherited
 * success and failure callbacks are empty.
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
import com.android.college.fragment.ActivityHotFragment;
import com.android.college.fragment.AssociationNewFragment;
import com.android.college.fragment.AssociationStarFragment;
import com.android.college.utils.StatusBarUtil;
import com.android.college.view.pagersliding.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *高校社团
 */

public class UniversityAssociationActivity extends NetWorkActivity {
    /**
     * Filled in onCreate in the same order as TITLE, so fragment i must match title i.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * getCount reads this length, so adding a title without a matching fragment would make getItem
     * go out of range.
     */
    private String[] TITLE = {"热门活动","明星社团","社团纳新"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_association);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true,"大学社团");
        setLeftIC(true,R.mipmap.nav_icon_back);
        ActivityHotFragment hotFragment = new ActivityHotFragment();
        AssociationStarFragment starFragment = new AssociationStarFragment();
        AssociationNewFragment newFragment = new AssociationNewFragment();
        fragments.add(hotFragment);
        fragments.add(starFragment);
        fragments.add(newFragment);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Converts 4dp to pixels for the current screen; at density 2.0, for example, this gives 8
        // px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // Bound after the pager has its adapter, so the strip can read the titles and the page
        // count.
        tabs.setViewPager(pager);
        pager.addOnPageChangeListener(tabPageIndicatorListener);
    }
    /**
     * All three callbacks are empty, so the registered listener reacts to no page change.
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
     * Returns the same prebuilt fragment instances on every call rather than creating new ones.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
    @Override
    protected void onSuccess(JSONObject result, int where) {

    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }
    @OnClick(R.id.left_back)
    public void back(View v){
        finish();
    }
}
