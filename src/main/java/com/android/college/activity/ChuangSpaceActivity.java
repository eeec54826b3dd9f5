/*
 * Shows a screen with an auto-scrolling banner carousel above two swipeable tabs, each hosting a
 * fragment. onCreate builds the banner adapter and hands off to initView, which sizes the
 * carousel, wires the tab pager and tab strip, and then sends the banner request. The response
 * arrives in onSuccess under FOUCE_IMG, fills bannerList and calls refreshImageUI. refreshImageUI
 * builds one indicator dot per banner and resets the carousel adapter, and pageChangeListener then
 * moves the highlighted dot as pages change. Tapping a banner goes through picClick to a project
 * detail screen or a web view, depending on the banner's entity type.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.BannerImgAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Banner;
import com.android.college.fragment.NewChuangyeCourseFragment;
import com.android.college.fragment.NewChuangyeSalonFragment;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.android.college.view.loopviewpager.LoopViewPager;
import com.android.college.view.pagersliding.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创业空间
 */
public class ChuangSpaceActivity extends NetWorkActivity {

    /**
     * Tab titles in tab order. getPageTitle and getItem use the same index into this array and
     * into fragments, and the array's length sets the page count.
     */
    private String[] head = {"创业课程", "创业沙龙"};

    /**
     * Tab fragments in the same order as head. They are added once in initView, before the pager
     * adapter is created.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Filled by ViewUtils.inject in onCreate, so this view is null until that call has run.
     */
    @ViewInject(R.id.pager)
    ViewPager viewPager;

    @ViewInject(R.id.tabs)
    PagerSlidingTabStrip pagerSlidingTabStrip;

    /**
     * Request code for the banner request; onSuccess switches on it to pick out the banner
     * response.
     */
    private static final int FOUCE_IMG = 20001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_space);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        // Runs after setContentView so the annotated views can be found; initView uses viewPager
        // and pagerSlidingTabStrip right away.
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, "集梦空间");
        // The adapter must exist before initView attaches it to the carousel, and the listener set
        // here is what routes banner taps to picClick.
        adapter = new BannerImgAdapter(this);
        adapter.setOnPicClickListener(picClick);
        initView();
    }

    /**
     * Carousel views looked up by id in initView rather than injected. oldPosition remembers which
     * dot is highlighted so the next page change can clear it.
     */
    LoopViewPager mLoopViewPager;
    LinearLayout mPointLayout;
    private BannerImgAdapter adapter;
    private int oldPosition;
    FrameLayout frameLayout;

    private void initView() {
        mLoopViewPager = (LoopViewPager) findViewById(R.id.viewpager_home);
        mPointLayout = (LinearLayout) findViewById(R.id.point_layout);
        frameLayout = (FrameLayout) findViewById(R.id.framgeLayout);
        // The carousel height is 5/9 of the screen width, e.g. a 1080 px wide screen gives 1080 *
        // 5 / 9 = 600 px.
        mLoopViewPager.getLayoutParams().height = UtilTools.getScreenWidth(this) * 5 / 9;
        // The carousel starts while the adapter is still empty; refreshImageUI sets the adapter
        // again once banner data arrives.
        mLoopViewPager.startAutoScroll();
        mLoopViewPager.setAdapter(adapter);

        NewChuangyeCourseFragment courseFragment = new NewChuangyeCourseFragment();
        NewChuangyeSalonFragment salonFragment = new NewChuangyeSalonFragment();

        fragments.add(courseFragment);
        fragments.add(salonFragment);

        // A limit of 1 keeps the neighbouring tab's fragment alive, so with two tabs both
        // fragments stay loaded.
        viewPager.setOffscreenPageLimit(1);
        MyPagerAdapter myAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);

        // Converts 4 dp to pixels for the current screen density, e.g. 8 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        // The strip reads titles and page count from the pager adapter, so this call has to come
        // after setAdapter.
        pagerSlidingTabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(tabPageIndicatorListener);

        // The request goes out last so the views that onSuccess and refreshImageUI touch already
        // exist.
        requestBanner();
    }

    @OnClick(R.id.nav_left_layout)
    public void back(View view) {
        finish();
    }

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
     * Serves fragments from the shared list by position and takes its count from head, so head and
     * fragments must have the same length.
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

    /**
     * Opens the target of a tapped banner. It acts only when the list is non-empty and the banner
     * has a non-empty entity id. Type "project" opens NewProjectDetailActivity with that id and an
     * empty title, type "link" opens WebviewActivity using the entity id as the url, and any other
     * type does nothing.
     */
    private BannerImgAdapter.OnShowBigpicListener picClick = new BannerImgAdapter.OnShowBigpicListener() {
        @Override
        public void showBigPic(int position, List<Banner> banners) {
            if (banners != null && banners.size() > 0) {
                Banner banner = banners.get(position);
                if (banner != null) {
                    if (!UtilTools.isEmpty(banner.getEntity_id())) {
                        if (!UtilTools.isEmpty(banner.getEntity_type()) && banner.getEntity_type().equals("project")) {
                            Intent intent = new Intent(ChuangSpaceActivity.this, NewProjectDetailActivity.class);
                            intent.putExtra("id", banner.getEntity_id());
                            intent.putExtra("title", "");
                            startActivity(intent);
                        } else if ("link".equals(banner.getEntity_type())) {
                            Intent i = new Intent(ChuangSpaceActivity.this, WebviewActivity.class);
                            i.putExtra("url", banner.getEntity_id());
                            startActivity(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * Sends a parameterless GET tagged FOUCE_IMG; the reply comes back to onSuccess or onFailure
     * with that code.
     */
    private void requestBanner() {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=banner/index", FOUCE_IMG, true);
    }

    /**
     * Holds the parsed banners. The same list instance is handed to the adapter in refreshImageUI.
     */
    private List<Banner> bannerList = new ArrayList<>();

    /**
     * A failed banner request is ignored, so the banner area keeps whatever it showed before.
     */
    @Override
    protected void onFailure(String result, int where, String code) {

    }

    /**
     * Uses a banner response only when stat is "1". A non-empty data array replaces bannerList and
     * refreshes the carousel, and an absent or empty array hides the banner frame. A null result
     * or any other stat changes nothing.
     */
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case FOUCE_IMG:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONArray dataArray = result.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {
                            // The list is cleared only once new data is confirmed, so a rejected
                            // response leaves the old banners in place.
                            bannerList.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.optJSONObject(i);
                                if (object != null) {
                                    // Null array entries are skipped, so bannerList can be shorter
                                    // than the data array.
                                    Banner banner = new Banner(object);
                                    bannerList.add(banner);
                                }
                            }
                            refreshImageUI();
                        } else {
                            frameLayout.setVisibility(View.GONE);
                        }
                    }

                }
                break;
        }

    }

    /**
     * Moves the highlight from the dot at oldPosition to the dot at position, e.g. moving from
     * page 0 to 1 resets child 0 and highlights child 1. It relies on refreshImageUI having
     * created one dot per carousel page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mPointLayout != null) {
                if (mPointLayout != null && mPointLayout.getChildCount() > 0) {
                    mPointLayout.getChildAt(oldPosition).setBackgroundResource(R.drawable.circle_noselect);
                    mPointLayout.getChildAt(position).setBackgroundResource(R.drawable.circle_select);
                    oldPosition = position;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Shows the banner frame and rebuilds the dots from bannerList: the first dot is highlighted
     * to match page 0. It then loads the list into the adapter and reattaches the adapter and dot
     * listener to the carousel.
     */
    private void refreshImageUI() {
        frameLayout.setVisibility(View.VISIBLE);
        // Old dots are removed first, so repeated refreshes don't pile up extra dots.
        mPointLayout.removeAllViews();
        if (bannerList != null && bannerList.size() > 0) {
            for (int i = 0; i < bannerList.size(); i++) {
                Banner banner = bannerList.get(i);
                if (banner != null) {
                    View dotView = new View(this);
                    // Dots are 20 by 20 raw pixels with 6 px on each side, not density-scaled.
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(20, 20);
                    if (i == 0) {
                        dotView.setBackgroundResource(R.drawable.circle_select);
                    } else {
                        dotView.setBackgroundResource(R.drawable.circle_noselect);
                    }
                    par.leftMargin = 6;
                    par.rightMargin = 6;
                    dotView.setLayoutParams(par);
                    mPointLayout.addView(dotView);
                }
            }
            // The adapter drops its previous banners before taking the new list.
            adapter.clearData();
            adapter.setDatas(bannerList);
            mLoopViewPager.startAutoScroll();
            // Setting the adapter again makes the carousel pick up the new data. The dot listener
            // is attached afterwards, so dot tracking starts from the rebuilt set.
            mLoopViewPager.setAdapter(adapter);
            mLoopViewPager.setOnPageChangeListener(pageChangeListener);
        }
    }


}
