/*
 * Shows a creator screen with a looping banner on top and two tabs below, each backed by its own
 * fragment. onCreate attaches an empty banner adapter, builds the tab pager and requests the
 * banner list. onSuccess fills the banner only when the reply's stat is "1", and hides the banner
 * frame when that reply carries no data. Tapping a banner opens either a project detail page or a
 * web page, depending on its entity type.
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
import com.android.college.fragment.NewChuangkeLookingFragment;
import com.android.college.fragment.NewChuangkeOverFragment;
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

public class ChuangKeActivity extends NetWorkActivity {

    /**
     * Tab titles; their order and count must match the fragments list, since getCount reads this
     * array while getItem indexes fragments.
     */
    private String[] head = {"正在招募", "已结束"};
    @ViewInject(R.id.pager)
    ViewPager viewPager;
    @ViewInject(R.id.tabs)
    PagerSlidingTabStrip pagerSlidingTabStrip;

    /**
     * Holds the two tab fragments, created once in onCreate and handed out by MyPagerAdapter.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private BannerImgAdapter adapter;
    private final static int FOUCE_IMG = 20001;
    private List<Banner> bannerList = new ArrayList<>();
    LoopViewPager mLoopViewPager;
    LinearLayout mPointLayout;
    FrameLayout frameLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chuang_ke);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true,"集梦创客");
        adapter = new BannerImgAdapter(this);
        adapter.setOnPicClickListener(picClick);
        mLoopViewPager = (LoopViewPager) findViewById(R.id.viewpager_home);
        mPointLayout = (LinearLayout) findViewById(R.id.point_layout);
        frameLayout = (FrameLayout) findViewById(R.id.framgeLayout);
        // The banner height is five ninths of the screen width, e.g. a screen 1080 px wide gives
        // 600 px.
        mLoopViewPager.getLayoutParams().height = UtilTools.getScreenWidth(this) * 5 / 9;
        mLoopViewPager.startAutoScroll();
        // The adapter starts without data; refreshImageUI fills it and sets it again once the
        // banner reply arrives.
        mLoopViewPager.setAdapter(adapter);
        NewChuangkeLookingFragment lookingFragment = new NewChuangkeLookingFragment();
        fragments.add(lookingFragment);
        NewChuangkeOverFragment overFragment = new NewChuangkeOverFragment();
        fragments.add(overFragment);
        // With two tabs, a limit of one keeps both fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(1);
        MyPagerAdapter myAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        // Converts four density-independent pixels to pixels, e.g. 12 px on a screen of density 3.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // The tab strip is linked after the pager has its adapter, so it can read the page titles.
        pagerSlidingTabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(tabPageIndicatorListener);
        requestBanner();
    }

    /**
     * 获取焦点图
     */
    private void requestBanner(){
        String url = "http://backend.campus-app.example/frontend/web/index.php?r=banner/index";
        sendConnection(HttpRequest.HttpMethod.GET,url,FOUCE_IMG,true);
    }
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case FOUCE_IMG:
                // Nothing changes unless stat equals "1"; a success stat with a missing or empty
                // data array hides the banner frame.
                if (result != null){
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")){
                        JSONArray dataArray = result.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0){
                            bannerList.clear();
                            for (int i = 0; i < dataArray.length(); i ++){
                                JSONObject object = dataArray.optJSONObject(i);
                                if (object != null){
                                    Banner banner = new Banner(object);
                                    bannerList.add(banner);
                                }
                            }
                            refreshImageUI();
                        }else {
                            frameLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the dots, one 20 by 20 px view with 6 px side margins for each non-null banner, the
     * first marked selected. It then clears and refills the adapter and restarts scrolling. With
     * an empty list, only the frame is made visible.
     */
    private void refreshImageUI(){
        frameLayout.setVisibility(View.VISIBLE);
        mPointLayout.removeAllViews();
        if (bannerList != null && bannerList.size() > 0) {
            for (int i = 0; i < bannerList.size(); i++) {
                Banner banner = bannerList.get(i);
                if (banner != null) {
                    View dotView = new View(this);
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
            adapter.clearData();
            adapter.setDatas(bannerList);
            mLoopViewPager.startAutoScroll();
            mLoopViewPager.setAdapter(adapter);
            mLoopViewPager.setOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Failures are ignored: no toast is shown, and the banner stays as the layout defines it.
     */
    @Override
    protected void onFailure(String result, int where, String code) {

    }

    /**
     * Needs a non-empty entity id. Type "project" opens NewProjectDetailActivity with that id and
     * an empty title, type "link" opens WebviewActivity with the id as its URL, and other types do
     * nothing. Writing "link".equals lets a null type simply fail the test.
     */
    private BannerImgAdapter.OnShowBigpicListener picClick = new BannerImgAdapter.OnShowBigpicListener() {
        @Override
        public void showBigPic(int position, List<Banner> banners) {
            if (banners != null && banners.size() > 0){
                Banner banner = banners.get(position);
                if (banner != null && !UtilTools.isEmpty(banner.getEntity_id())){
                    if (!UtilTools.isEmpty(banner.getEntity_type())&&banner.getEntity_type().equals("project")){
                        Intent intent = new Intent(ChuangKeActivity.this,NewProjectDetailActivity.class);
                        intent.putExtra("id",banner.getEntity_id());
                        intent.putExtra("title","");
                        startActivity(intent);
                    }else if ("link".equals(banner.getEntity_type())){
                        Intent intent = new Intent(ChuangKeActivity.this, WebviewActivity.class);
                        intent.putExtra("url", banner.getEntity_id());
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * getItem returns the instances built in onCreate rather than creating new ones, so each tab
     * always maps to the same fragment object.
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

    @OnClick(R.id.theleft)
    public void back(View view){
        finish();
    }

    /**
     * Registered on the tab pager, though none of its callbacks does anything.
     */
    private ViewPager.OnPageChangeListener tabPageIndicatorListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    };

    /**
     * Index of the highlighted dot; it starts at 0 to match the first dot selected in
     * refreshImageUI.
     */
    private int oldPosition;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Moves the highlight from the old dot to the new one; position must be a valid dot
            // index, and the child count check skips the work while no dots exist.
            if (mPointLayout != null && mPointLayout.getChildCount() > 0) {
                mPointLayout.getChildAt(oldPosition).setBackgroundResource(R.drawable.circle_noselect);
                mPointLayout.getChildAt(position).setBackgroundResource(R.drawable.circle_select);
                oldPosition = position;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
