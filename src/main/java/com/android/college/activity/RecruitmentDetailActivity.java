/*
 * Shows one recruitment's details in a two-tab pager: the first tab is a position fragment and the
 * second a company fragment. The recruitment id and a "related" flag arrive in the launching
 * Intent. getDetail sends a GET with that id tagged RECRUITMENT_DETAIL, and onSuccess builds a
 * RecruitmentDetail from the reply and hands it to the position fragment. Switching tabs pushes
 * the stored detail into the fragment that was selected, so the company tab gets data only after a
 * reply has arrived and the user moves to that tab. The back arrow and the hardware back key both
 * finish the activity.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.RecruitmentDetail;
import com.android.college.fragment.InfoCompanyFragment;
import com.android.college.fragment.InfoPositionFragment;
import com.android.college.utils.StatusBarUtil;
import com.android.college.view.pagersliding.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecruitmentDetailActivity extends NetWorkActivity {
    /**
     * Holds the pager's pages; their index order must match TITLE, because the adapter reads
     * titles and fragments by the same position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String[] TITLE = {"职位信息","公司信息"};
    private InfoPositionFragment positionFragment;
    private InfoCompanyFragment companyFragment;
    /**
     * Null until a detail reply succeeds; both onSuccess and the page listener check it before
     * passing it on.
     */
    private RecruitmentDetail detail;
    private String recrID;
    private boolean related;
    /**
     * Request tag that comes back as the where argument of onSuccess and onFailure, so this reply
     * can be told apart from others.
     */
    private static final int RECRUITMENT_DETAIL = 80008;
    public static final String RECRUITMENT_ID = "recr_id";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruitment_detail);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true,"职位详情");
        setLeftIC(true, R.mipmap.nav_icon_back);
        // Same key RecruitmentListActivity uses when it puts the clicked item's id into the
        // Intent.
        recrID = getIntent().getStringExtra(RECRUITMENT_ID);
        related = getIntent().getBooleanExtra("related",false);
        companyFragment = new InfoCompanyFragment();
        positionFragment = new InfoPositionFragment();
        // Position goes first and company second, in line with the TITLE order.
        fragments.add(positionFragment);
        fragments.add(companyFragment);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Converts 4 dp to pixels for the screen density and truncates to int; at density 2.0 this
        // gives 8 px.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        positionFragment.onAttach(this);
        companyFragment.onAttach(this);
        // The listener is notified only of page selections made after it is added here.
        pager.addOnPageChangeListener(tabPageIndicatorListener);
    }

    //get recruitment detail by network
    public void getDetail(){
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.jobs-portal.example/frontend/web/index.php?r=v1/recruitment/detail", new String[]{"id"},
                new String[]{recrID}, RECRUITMENT_DETAIL, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        // Only the detail request is handled; any other tag passes through the switch with no
        // effect.
        switch (where){
            case RECRUITMENT_DETAIL:
                if (result != null){
                    detail = new RecruitmentDetail(result);
                    if (positionFragment == null){
                        positionFragment = new InfoPositionFragment();
                    }
                    if (detail != null){
                        positionFragment.setInfo(detail);
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }
    @OnClick(R.id.nav_bar_left)
    public void back(View v){
        finish();
    }

    private ViewPager.OnPageChangeListener tabPageIndicatorListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Positions follow the fragments list: 0 is the position tab and 1 the company tab,
            // and only the company tab also gets the related flag.
            switch (pos){
                case 0:
                    if (positionFragment == null){
                        positionFragment = new InfoPositionFragment();
                    }
                    if (detail != null){
                        positionFragment.setInfo(detail);
                    }
                    break;
                case 1:
                    if (companyFragment == null){
                        companyFragment = new InfoCompanyFragment();
                    }
                    if (detail != null){
                        companyFragment.setInfo(detail,related);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        boolean handled;
        // Only the first press finishes the activity; events with a repeat count above zero, from
        // holding the key, go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK )
                && event.getRepeatCount() == 0){
            finish();
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode,event);
        }
        return handled;
    }


    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager passes positions from 0 to getCount()-1, so the index stays inside TITLE.
            return TITLE[position];
        }

        @Override
        public int getCount() {
            // Two pages, equal to the number of fragments added in onCreate.
            return TITLE.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
