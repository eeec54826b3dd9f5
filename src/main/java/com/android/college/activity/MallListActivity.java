/*
 * Lists exchangeable gifts in a pull-to-refresh grid whose header is an auto-scrolling banner
 * carousel with one dot per banner. onCreate builds the header and adapters, then requests the
 * banners and the first page. onSuccess sorts replies by request code: it rebuilds the carousel,
 * replaces the list or appends to it. Paging state lives in cnt and page; each list reply
 * overwrites them, and the pull-to-refresh listener reads them to decide whether another page
 * exists. Tapping a gift opens MallDetailActivity, and tapping a banner may open its link in
 * WebviewActivity.
 */
package com.android.college.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.ImgAdapter;
import com.android.college.adapter.MallListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Banner;
import com.android.college.bean.Mall;
import com.android.college.custom.HeaderGridView;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshHeadGridView;
import com.android.college.utils.GetDataTask;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.android.college.view.loopviewpager.LoopViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallListActivity extends NetWorkActivity {
    
    @ViewInject(R.id.refresh_list)
    private PullToRefreshHeadGridView refreshHeadGridView;
    
    private MallListAdapter listAdapter;
    
    private List<Banner> banners = new ArrayList<Banner>();
    
    /**
     * Total number of gifts reported by the server; with pages of 10 it limits how far pulling can
     * load.
     */
    private int cnt;
    
    /**
     * Page last reported by the server, 0 before the first reply; incremented before each
     * load-more request.
     */
    private int page = 0;
    
    private LoopViewPager mViewPager;
    
    private LinearLayout mPointLayout;
    
    private ImgAdapter adapter;
    
    private FrameLayout frameLayout;
    
    /**
     * Index of the highlighted dot, kept so onPageSelected can reset it when the page changes.
     */
    private int oldPosition;
    
    /**
     * Request codes for the banners, the first page, and further pages appended by
     * pull-to-refresh.
     */
    private static final int BANNER_IMG = 80001;
    
    private static final int MALL_LIST = 80003;
    
    private static final int MALL_LIST_MORE = 80004;
    
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            // Moves the highlight from the previous dot to the one for the new page; nothing
            // happens before the dots exist.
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
    
    private MallListAdapter.OnItemMallListener onItemLisener = new MallListAdapter.OnItemMallListener() {
        
        @Override
        public void onItem(Mall mall) {
            if (mall != null) {
                Intent intent = new Intent(MallListActivity.this, MallDetailActivity.class);
                intent.putExtra(MallDetailActivity.ITEM_MALL, mall);
                startActivity(intent);
            }
        }
    };
    
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // everything loaded: only finish the refresh animation
            if (page * 10 >= cnt) {
                new GetDataTask(MallListActivity.this, refreshHeadGridView).execute();
                return;
            }
            // Example: with cnt 25 and page 2, 20 is below 25, so page becomes 3 and is requested
            // with MALL_LIST_MORE; a later pull at page 3 gives 30 >= 25 and only ends the
            // animation.
            page++;
            queryMallList(page, MALL_LIST_MORE);
        }
    };
    
    private ImgAdapter.OnShowBigpicListener picClick = new ImgAdapter.OnShowBigpicListener() {
        
        @Override
        public void showBigPic(int position, List<Banner> banners) {
            
            // Taps are ignored when no banners are loaded, the banner is null, or its link or
            // linkto is empty.
            if (banners == null || banners.size() <= 0) {
                return;
            }
            Banner banner = banners.get(position);
            if (banner == null || UtilTools.isEmpty(banner.getLinkUrl()) || UtilTools.isEmpty(banner.getLinkto())) {
                return;
            }
            // Only linkto "0" opens the link in WebviewActivity; other values do nothing.
            if (banner.getLinkto().equals("0")) {
                Intent web = new Intent(MallListActivity.this, WebviewActivity.class);
                web.putExtra("url", banner.getLinkUrl());
                startActivity(web);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_list);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "大派送");
        setLeftIC(true, R.mipmap.nav_icon_back);
        setRigthIC(true, R.mipmap.bigpi_icon_coin);
        // The right header text shows the points value stored in the user profile, read once when
        // the screen opens.
        setRightText(true, Sp.getUserInfo("points"), Color.parseColor("#00beaf"));
        listAdapter = new MallListAdapter(this);
        // The banner layout is inflated without a parent and added as the grid header, so it
        // scrolls with the gifts.
        View view = LayoutInflater.from(this).inflate(R.layout.banner_layout, null);
        HeaderGridView headGridView = refreshHeadGridView.getRefreshableView();
        headGridView.addHeaderView(view);
        headGridView.setAdapter(listAdapter);
        listAdapter.setOnMallItemClickListener(onItemLisener);
        refreshHeadGridView.setOnRefreshListener(refreshListener);
        mViewPager = (LoopViewPager) view.findViewById(R.id.viewpager_home);
        mPointLayout = (LinearLayout) view.findViewById(R.id.point_layout);
        frameLayout = (FrameLayout) view.findViewById(R.id.framgeLayout);
        // Banner height is 3/8 of the screen width, e.g. 405 px on a 1080 px wide screen, giving a
        // fixed 8:3 shape.
        mViewPager.getLayoutParams().height = UtilTools.getScreenWidth(this) * 3 / 8;
        // Auto scroll starts before any adapter is set; the images arrive later through
        // refreshImageUI.
        mViewPager.startAutoScroll();
        adapter = new ImgAdapter(this);
        adapter.setOnPicClickListener(picClick);
        // Banner and first-page requests are sent together; onSuccess handles their replies
        // separately.
        queryBannderLlist();
        queryMallList(page, MALL_LIST);
    }
    
    private void queryBannderLlist() {
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college-campus.example/frontend/web/index.php?r=v1/focus/index", new String[] {"type"},
                new String[] {"2"}, BANNER_IMG, false);
    }
    
    /**
     * Asks for one page of 10 gifts; where decides whether onSuccess replaces or appends.
     */
    private void queryMallList(int page, int where) {
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college-campus.example/frontend/web/index.php?r=v1/mall/index",
                new String[] {"page", "size"}, new String[] {page + "", "10"}, where, true);
    }
    
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case BANNER_IMG:
                if (result != null) {
                    result.optInt("cnt");
                    result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    // An empty or missing banner list returns before clearing, so banners already
                    // shown stay.
                    if (array == null || array.length() <= 0) {
                        return;
                    }
                    // Old banners are cleared only once a non-empty list has arrived; then every
                    // non-null entry is parsed.
                    if (banners != null) {
                        banners.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object == null) {
                            continue;
                        }
                        Banner banner = new Banner(object);
                        banners.add(banner);
                    }
                    refreshImageUI();
                }
                break;
            case MALL_LIST:
                if (result != null) {
                    // cnt and page are updated before the empty check, so even an empty page
                    // changes the paging state the refresh listener reads.
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    List<Mall> mallList = new ArrayList<Mall>();
                    if (array == null || array.length() <= 0) {
                        return;
                    }
                    if (mallList != null) {
                        mallList.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object == null) {
                            continue;
                        }
                        Mall mMall = new Mall(object);
                        mallList.add(mMall);
                    }
                    // The first page replaces the adapter's contents.
                    listAdapter.setData(mallList);
                }
                break;
            case MALL_LIST_MORE:
                if (result != null) {
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    List<Mall> mallList = new ArrayList<Mall>();
                    if (array == null || array.length() <= 0) {
                        return;
                    }
                    if (mallList != null) {
                        mallList.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object == null) {
                            continue;
                        }
                        Mall mMall = new Mall(object);
                        mallList.add(mMall);
                    }
                    // Later pages are appended to what is already shown.
                    listAdapter.addData(mallList);
                }
                break;
        }
    }
    
    @Override
    protected void onFailure(String result, int where, String code) {
    }
    
    /**
     * Makes the carousel visible and draws one 20 by 20 px dot with 6 px side margins per non-null
     * banner. The first dot is highlighted to match the starting oldPosition of 0. The banners are
     * then handed to the pager adapter, and the pager listens for page changes.
     */
    private void refreshImageUI() {
        frameLayout.setVisibility(View.VISIBLE);
        mPointLayout.removeAllViews();
        if (banners != null && banners.size() > 0) {
            for (int i = 0; i < banners.size(); i++) {
                Banner banner = banners.get(i);
                if (banner == null) {
                    continue;
                }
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
            adapter.setDatas(banners);
            mViewPager.setAdapter(adapter);
            mViewPager.setOnPageChangeListener(pageChangeListener);
        }
    }
    
    @OnClick(R.id.left_ll)
    public void back(View view) {
        finish();
    }
}
