/*
 * Shows a user's time bank entries as four swipeable tabs. onCreate builds one fragment per tab
 * and gives each the user id taken from the launching intent. It then connects a ViewPager to a
 * tab strip through MyPagerAdapter. The adapter takes titles from TITLE and pages from fragments
 * by the same index, so the two must keep the same order and length.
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
import com.android.college.fragment.BanktimeDoingFragment;
import com.android.college.fragment.BanktimeDoneFragment;
import com.android.college.fragment.BanktimeOverdueFragment;
import com.android.college.fragment.BanktimeUndoneFragment;
import com.android.college.utils.StatusBarUtil;
import com.android.college.view.pagersliding.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyBanktimeActivity extends NetWorkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_banktime);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "我的时间银行");
        setLeftIC(true, R.mipmap.nav_icon_back);
        // Read with this class's own key, "uer_id"; MineActivity sends it through
        // MyBanktimeActivity.USER_ID, and a sender using the string "user_id" would leave this
        // null.
        String userId = getIntent().getStringExtra(USER_ID);
        BanktimeDoingFragment doingFragment = new BanktimeDoingFragment();
        BanktimeDoneFragment doneFragment = new BanktimeDoneFragment();
        BanktimeOverdueFragment overdueFragment = new BanktimeOverdueFragment();
        BanktimeUndoneFragment undoneFragment = new BanktimeUndoneFragment();
        // Insertion order is tab order: doing, done, overdue, then undone under the last title.
        fragments.add(doingFragment);
        fragments.add(doneFragment);
        fragments.add(overdueFragment);
        fragments.add(undoneFragment);
        // Each fragment gets onAttach(this) and then the user id, all before the adapter is
        // created.
        doingFragment.onAttach(this);
        doneFragment.onAttach(this);
        overdueFragment.onAttach(this);
        undoneFragment.onAttach(this);
        doingFragment.setId(userId);
        doneFragment.setId(userId);
        overdueFragment.setId(userId);
        undoneFragment.setId(userId);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // 4 dp converted to pixels by screen density and truncated by the cast: density 2.0 gives
        // 8 px, density 1.5 gives 6 px.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        // Its onPageSelected takes no action for any position.
        pager.addOnPageChangeListener(tabPageIndicatorListener);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {

    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    @OnClick(R.id.iv_back)
    public void back(View view) {
        finish();
    }

    private ViewPager.OnPageChangeListener tabPageIndicatorListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Field initializers run before onCreate, so this list and the listener already exist when
     * onCreate fills and registers them.
     */
    private List<Fragment> fragments = new ArrayList<>();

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
            // The count comes from TITLE, so fragments needs at least as many entries or getItem
            // throws IndexOutOfBoundsException for the missing positions.
            return TITLE.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private String[] TITLE = new String[]{"正在进行", "已完成", "已过期", "我申领的"};

    /**
     * Extra key this screen reads; senders pass it through this constant.
     */
    public static final String USER_ID = "uer_id";

}
