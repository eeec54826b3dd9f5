/*
 * Shows a campus recruitment screen: a list of job postings loaded ten at a time, with a looping
 * banner and a grid of recruitment columns added as list headers above it. onCreate wires the
 * views and fires three requests through the inherited sendConnection, each tagged with a request
 * code. onSuccess and onFailure switch on that code to fill the matching adapter. Paging state
 * lives in page and cnt: the server's replies overwrite both, and the pull-up listener reads them
 * to decide whether to fetch more. Taps on banners, postings and columns each launch another
 * activity.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.CampusRecruitmentListAdapter;
import com.android.college.adapter.ColumnsListAdapter;
import com.android.college.adapter.ImgAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Banner;
import com.android.college.bean.Columns;
import com.android.college.bean.Recruitment;
import com.android.college.custom.MyGridView;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.GetDataTask;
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

public class CampusRecruitmentActivity extends NetWorkActivity {

    private LoopViewPager mViewPager;
    private LinearLayout mPointLayout;
    private FrameLayout frameLayout;
    /**
     * Request codes passed to sendConnection and handed back to onSuccess and onFailure; each
     * value must stay distinct so every reply reaches the right case.
     */
    private final static int BANNER_IMG = 80006;
    private ImgAdapter adapter;
    private List<Banner> banners = new ArrayList<>();
    private final static int RECRUITMENT_LIST = 80004;
    private final static int RECRUITMENT_LIST_MORE = 80005;
    private final static int RECRUITIMENT_COLUMNS = 80007;
    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private CampusRecruitmentListAdapter listAdapter;
    private MyGridView myGridView;

    /**
     * Total number of postings as last reported by the server; it is compared with page * 10 to
     * decide whether more pages exist.
     */
    private int cnt;
    /**
     * Index of the last page loaded; it starts at 0 for the first request and is overwritten by
     * the server's page field on each list reply.
     */
    private int page = 0;
    private List<Columns> columnsList = new ArrayList<>();
    private ColumnsListAdapter columnsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_recruitment);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "校园招聘");
        setLeftIC(true, R.mipmap.nav_icon_back);
        setRigthIC(true, R.mipmap.nav_icon_search);
        listAdapter = new CampusRecruitmentListAdapter(this);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling up from the bottom triggers refreshListener, so the gesture loads the next
        // page rather than reloading the top.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setOnItemClickListener(itemHotClickListener);
        View view = LayoutInflater.from(this).inflate(R.layout.banner_layout, null);
        ListView mListView = refreshListView.getRefreshableView();
        // Both headers are added before setAdapter, the order ListView requires on older Android
        // versions; they occupy list positions 0 and 1, so posting positions are shifted by two.
        mListView.addHeaderView(view);
        View viewCol = LayoutInflater.from(this).inflate(R.layout.recruitment_columns_list, null);
        mListView.addHeaderView(viewCol);
        mListView.setAdapter(listAdapter);

        mViewPager = (LoopViewPager) view.findViewById(R.id.viewpager_home);
        mPointLayout = (LinearLayout) view.findViewById(R.id.point_layout);
        frameLayout = (FrameLayout) view.findViewById(R.id.framgeLayout);
        // The banner height is three eighths of the screen width, e.g. a screen 1080 px wide gives
        // 405 px.
        mViewPager.getLayoutParams().height = UtilTools.getScreenWidth(this) * 3 / 8;
        mViewPager.startAutoScroll();
        adapter = new ImgAdapter(this);
        // The image adapter is attached to the pager only in refreshImageUI, once banner data has
        // arrived.
        adapter.setOnPicClickListener(picClick);
        myGridView = (MyGridView) viewCol.findViewById(R.id.columns_view);
        columnsListAdapter = new ColumnsListAdapter(this);
        myGridView.setAdapter(columnsListAdapter);
        myGridView.setOnItemClickListener(columsItemListener);
        // The three requests are independent and their replies may arrive in any order, because
        // each case in onSuccess touches only its own views and lists.
        getActivityList(page, RECRUITMENT_LIST);
        queryBannderLlist();
        queryColumnsList();
    }

    /**
     * 请求banner的广告图
     */
    private void queryBannderLlist() {
        String url = "http://backend.campus-app.example/frontend/web/index.php?r=v1/focus/index";
        // Body parameters are set right before the request they belong to; the columns request
        // below sets none.
        setBodyParams(new String[]{"type"}, new String[]{"3"});
        sendConnection(HttpRequest.HttpMethod.GET, url, BANNER_IMG, false);
    }

    /**
     * 获取组织列表
     */
    private void queryColumnsList() {
        String url = "http://backend.campus-app.example/frontend/web/index.php?r=v1/recruitment/columns";
        sendConnection(HttpRequest.HttpMethod.GET, url, RECRUITIMENT_COLUMNS, true);
    }

    /**
     * Requests one page of ten postings; where decides whether the reply replaces the list
     * (RECRUITMENT_LIST) or is appended to it (RECRUITMENT_LIST_MORE).
     */
    private void getActivityList(int page, int where) {
        String url = "http://backend.campus-app.example/frontend/web/index.php?r=v1/recruitment/list";
        setBodyParams(new String[]{"page", "size", "type"}, new String[]{page + "", 10 + "", ""});
        sendConnection(HttpRequest.HttpMethod.GET, url, where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            // First page: the parsed postings replace the adapter's data, while an empty or
            // missing lists array leaves the current list as it is.
            case RECRUITMENT_LIST:
                if (result != null) {
                    cnt = result.optInt("cnt");
                    // The server's page value replaces the local counter, so the next pull-up
                    // continues from what the server reports rather than from the local increment.
                    page = result.optInt("page");
                    List<Recruitment> recruitmentList = new ArrayList<>();
                    JSONArray array = result.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        if (recruitmentList != null) {
                            recruitmentList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Recruitment recruitment = new Recruitment(object);
                                recruitmentList.add(recruitment);
                            }
                        }
                        listAdapter.setData(recruitmentList);
                    }
                }
                break;
            // Next page: the parsed postings are appended, and the refresh indicator is cleared
            // even when the reply is null or holds no items, so the footer does not keep spinning
            // after a reply.
            case RECRUITMENT_LIST_MORE:
                if (result != null) {
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    List<Recruitment> recruitmentList = new ArrayList<>();
                    JSONArray array = result.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        if (recruitmentList != null) {
                            recruitmentList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Recruitment recruitment = new Recruitment(object);
                                recruitmentList.add(recruitment);
                            }
                        }
                        listAdapter.addData(recruitmentList);
                    }
                }
                refreshListView.onRefreshComplete();
                break;
            // Banners are rebuilt only when the reply holds at least one entry; otherwise the
            // earlier banners and the banner frame's visibility are kept.
            case BANNER_IMG:
                if (result != null) {
                    JSONArray array = result.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        if (banners != null) {
                            banners.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Banner banner = new Banner(object);
                                banners.add(banner);
                            }
                        }
                        refreshImageUI();
                    }
                }
                break;
            // 招聘组织的请求
            case RECRUITIMENT_COLUMNS:
                if (result != null){
                    JSONArray array = result.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        if (columnsList != null) {
                            columnsList.clear();
                        }
                        // Null entries in the array are skipped, so the grid can show fewer cells
                        // than the array's length.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Columns mColumns = new Columns(object);
                                columnsList.add(mColumns);
                            }
                        }
                        columnsListAdapter.setData(columnsList);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Undoing the increment made in refreshListener lets the next pull-up ask for the same
        // page again; every failure, whatever its code, is also shown as a toast.
        if (where == RECRUITMENT_LIST_MORE) {
            page--;
            refreshListView.onRefreshComplete();
        }
        UtilTools.showToast(this, result);
    }

    /**
     * Makes the banner frame visible and builds one 20 by 20 px dot with 6 px side margins for
     * each non-null banner, the first marked selected; the adapter and page listener are attached
     * only when the list is non-empty.
     */
    private void refreshImageUI() {
        frameLayout.setVisibility(View.VISIBLE);
        mPointLayout.removeAllViews();
        if (banners != null && banners.size() > 0) {
            for (int i = 0; i < banners.size(); i++) {
                Banner banner = banners.get(i);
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
            // The adapter is attached after the dots exist, so the first onPageSelected call finds
            // them in place.
            adapter.setDatas(banners);
            mViewPager.setAdapter(adapter);
            mViewPager.setOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Both handlers are bound to the title bar's right and left icons by ViewUtils.inject in
     * onCreate.
     */
    @OnClick(R.id.theright)
    public void search(View view) {
        startActivity(new Intent(this, FilterConditionActivity.class));
    }

    @OnClick(R.id.theleft)
    public void back(View view) {
        finish();
    }

    /**
     * Index of the dot currently marked selected; it starts at 0 to match the first dot
     * highlighted in refreshImageUI.
     */
    private int oldPosition;

    /**
     * Opens the banner's link in WebviewActivity only when both the link URL and the link type are
     * set and the type equals "0"; other banners do nothing on tap.
     */
    private ImgAdapter.OnShowBigpicListener picClick = new ImgAdapter.OnShowBigpicListener() {
        @Override
        public void showBigPic(int position, List<Banner> banners) {
            if (banners != null && banners.size() > 0) {
                Banner banner = banners.get(position);
                if (banner != null) {
                    if (!UtilTools.isEmpty(banner.getLinkUrl()) && !UtilTools.isEmpty(banner.getLinkto()) && banner.getLinkto().equals("0")) {
                        Intent intent = new Intent(CampusRecruitmentActivity.this, WebviewActivity.class);
                        intent.putExtra("url", banner.getLinkUrl());
                        startActivity(intent);
                    }
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Moves the highlight from the previous dot to the new one; position must be a valid
            // dot index, and the child count check skips the work before any dots exist.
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

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Example with cnt 25: after page 0, 0 < 25 so page 1 is requested, then page 2; once
            // page is 3, 30 >= 25, so no request is sent and GetDataTask is run with the list view
            // instead.
            if (page * 10 >= cnt) {
                new GetDataTask(CampusRecruitmentActivity.this, refreshListView).execute();
            } else {
                page++;
                getActivityList(page, RECRUITMENT_LIST_MORE);
            }

        }
    };

    /**
     * 点击了列表项
     */
    private AdapterView.OnItemClickListener itemHotClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition accounts for the two header views; for a header it returns the
            // null data they were added with, so the null check ignores header taps.
            Recruitment recruitment = (Recruitment) parent.getItemAtPosition(position);
            if (recruitment != null && !UtilTools.isEmpty(recruitment.getId())) {
                Intent recrDetail = new Intent(CampusRecruitmentActivity.this, RecruitmentDetailActivity.class);
                recrDetail.putExtra("recr_id", recruitment.getId());
                startActivity(recrDetail);
            }
        }
    };
    private AdapterView.OnItemClickListener columsItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid has no headers, so position indexes the column adapter directly.
            Columns columns = (Columns) columnsListAdapter.getItem(position);
            if (columns != null && !UtilTools.isEmpty(columns.getId())) {
                // Column ids "5", "6" and "7" map to list types "1", "2" and "3" for
                // RecruitmentListActivity; any other id is ignored.
                if (columns.getId().equals("5")) {
                    recruitmentList(columns.getName(), "1");
                } else if (columns.getId().equals("6")) {
                    recruitmentList(columns.getName(), "2");
                } else if (columns.getId().equals("7")) {
                    recruitmentList(columns.getName(), "3");
                }
            }
        }
    };

    /**
     * Starts RecruitmentListActivity with the column name as its title and the mapped type under
     * the recr_id key.
     */
    private void recruitmentList(String name,String id) {
        Intent intent = new Intent(this, RecruitmentListActivity.class);
        intent.putExtra("title_cre",name);
        intent.putExtra("recr_id",id);
        startActivity(intent);
    }
}
