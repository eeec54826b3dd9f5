/*
 * Shows the user's redeemed-gift list ten items per page, with pull-up paging. onCreate requests
 * page 1 tagged POINT_LIST, which replaces the adapter data or shows an empty view. Each pull from
 * the end either requests the next page tagged POINT_LIST_MORE, which appends, or runs GetDataTask
 * once every item has been loaded. page and cnt are shared state: the server reply overwrites
 * both, the refresh listener compares them to decide whether to fetch, and a failed more-load
 * rolls page back.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.PointListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Point;
import com.android.college.custom.MyToast;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.GetDataTask;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已兑换礼品列表
 *
 */
public class HasExchargedGiftlistActivity extends NetWorkActivity {
    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private PointListAdapter adapter;
    private final static int POINT_LIST = 30009;
    private final static int POINT_LIST_MORE = 30008;
    /**
     * Current page, starting at 1. It is overwritten by the page value in each successful reply.
     */
    private int page = 1;
    /**
     * Total item count reported by the server; it stays 0 until the first reply arrives.
     */
    private int cnt;
    private ViewStub mViewStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_gift);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "已兑换礼品");
        setLeftIC(true, R.mipmap.nav_icon_back);
        adapter = new PointListAdapter(this);
        //上拉加载更多
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling up from the list end is enabled, so the first page is loaded only by the
        // call in onCreate.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        getPointlist(page, POINT_LIST);
    }

    private void getPointlist(int page, int where) {
        // The page size "10" here must match the factor of 10 in the refresh listener's
        // end-of-list check.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/my/integral",
                new String[]{"user_id", "page", "size"},
                new String[]{Sp.getUserId(), String.valueOf(page), "10"}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case POINT_LIST:
                if (result != null) {
                    page = result.optInt("page");
                    cnt = result.optInt("cnt");
                    JSONArray jsonArray = result.optJSONArray("lists");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Hides an empty-state view already shown if a later first-page load
                        // returns items.
                        if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
                            mViewStub.setVisibility(View.GONE);
                        }
                        List<Point> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                Point mPoint = new Point(jsonObject);
                                list.add(mPoint);
                            }
                        }
                        adapter.setData(list);
                    } else {
                        // An empty or missing lists array on the first load shows the empty-state
                        // view; a null result changes nothing.
                        refreshNoDateView();
                    }
                }
                break;
            case POINT_LIST_MORE:
                if (result != null) {
                    // Uses the server's page value rather than the locally incremented one, so the
                    // next pull continues from what the server returned.
                    page = result.optInt("page");
                    cnt = result.optInt("cnt");
                    JSONArray jsonArray = result.optJSONArray("lists");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<Point> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                Point mPoint = new Point(jsonObject);
                                list.add(mPoint);
                            }
                        }
                        adapter.addData(list);
                    }
                }
                // Always stops the pull indicator, even when the reply is null or has no items.
                refreshListView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Undoes the increment from the refresh listener so the same page is requested on the next
        // pull.
        if (where == POINT_LIST_MORE) {
            page--;
            refreshListView.onRefreshComplete();
        }
        if (!UtilTools.isEmpty(result)) {
            MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_fail),
                    result, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.back)
    public void back(View v) {
        finish();
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Stops fetching once the loaded pages cover cnt. With cnt 25: at page 2, 20 < 25 so
            // page 3 is requested; at page 3, 30 >= 25 so GetDataTask runs instead of a request.
            if (page * 10 >= cnt) {
                new GetDataTask(HasExchargedGiftlistActivity.this, refreshListView).execute();
            } else {
                page++;
                getPointlist(page, POINT_LIST_MORE);
            }
        }
    };

    //没有数据的时候显示的页面
    private void refreshNoDateView() {
        // The stub is looked up on each call, and the null check skips inflation when it is not
        // found.
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        // The list is hidden so that the inflated empty-state layout shows in its place.
        refreshListView.setVisibility(View.GONE);
    }
}
