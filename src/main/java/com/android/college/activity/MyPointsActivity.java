/*
 * Shows the signed-in user's points: a header with the remaining and exchanged totals above a
 * paged list of point records, loaded ten at a time for the user id read from Sp. onCreate adds
 * the header, sets up the pull-to-refresh list and requests the first page. onSuccess and
 * onFailure receive the request code given to sendConnection, and that code decides whether the
 * list is replaced or extended. Pulling from the end loads more until page times ten reaches cnt.
 * Two header actions open the exchanged-gift list and the gift mall.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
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

public class MyPointsActivity extends NetWorkActivity {
    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private PointListAdapter adapter;
    private int page = 0;
    /**
     * Text views inside the header layout, found in onCreate and filled from the first-page
     * response.
     */
    private TextView leftPoint;
    private TextView hasExcharge;
    /**
     * Request codes switched on in onSuccess and onFailure: 30009 marks the first load and 30008 a
     * further page.
     */
    private static final int POINT_LIST = 30009;
    private static final int POINT_LIST_MORE = 30008;
    private int cnt;//总条数
    private ViewStub mViewStub;
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Ten records per page: with cnt 0 the check 0 >= 0 holds at once, so a pull on an
            // empty list only runs GetDataTask and sends no request.
            if (page * 10 >= cnt) {
                new GetDataTask(MyPointsActivity.this, refreshListView).execute();
            } else {
                // Raised before the request; onFailure steps it back if the request fails.
                page++;
                getPointlist(page, POINT_LIST_MORE);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);
        StatusBarUtil.setTranslucent(this, R.integer.status_ar_alpha);
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "我的积分");
        setLeftIC(true, R.mipmap.nav_icon_back);
        adapter = new PointListAdapter(this);
        // The header is inflated without a parent and added to the inner ListView before
        // setAdapter below, which older ListView versions require for header views; it scrolls
        // together with the records.
        View view = LayoutInflater.from(this).inflate(R.layout.point_list_head, null);
        refreshListView.getRefreshableView().addHeaderView(view);
        leftPoint = (TextView) view.findViewById(R.id.left_point);
        hasExcharge = (TextView) view.findViewById(R.id.has_excharge);
        // The second injection resolves this activity's annotated fields and click handlers
        // against views found inside the header.
        ViewUtils.inject(this, view);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        getPointlist(page, POINT_LIST);
    }

    private void getPointlist(int page, int where) {
        // Uses the stored user id instead of an intent extra, with a fixed size of 10 that matches
        // the refresh check.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/my/integral", new String[]{"user_id", "page", "size"}, new String[]{Sp.getUserId(), page + "", "10"}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject res, int where) {
        switch (where) {
            case POINT_LIST:
                if (res != null) {
                    // The first-page case sets page, cnt and both header texts.
                    page = res.optInt("page");
                    cnt = res.optInt("cnt");
                    String exchange = res.optString("exchange");
                    String integralLeft = res.optString("integralLeft");
                    // The header texts are set before the list is checked, so the totals appear
                    // even when there are no records.
                    leftPoint.setText(integralLeft);
                    hasExcharge.setText(exchange);
                    JSONArray array = res.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        // Setting a ViewStub's visibility after inflation applies to its inflated
                        // layout, so an earlier empty view is hidden once records arrive.
                        if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
                            mViewStub.setVisibility(View.GONE);
                        }
                        List<Point> mList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Point mPoint = new Point(object);
                                mList.add(mPoint);
                            }
                        }
                        // setData replaces the adapter's content; further pages use addData
                        // instead.
                        adapter.setData(mList);

                    }
                }
                break;

            case POINT_LIST_MORE:
                if (res != null) {
                    // Further pages also take page and cnt from the response, so the next pull
                    // counts from the server's values.
                    page = res.optInt("page");
                    cnt = res.optInt("cnt");
                    JSONArray array = res.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        List<Point> mList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Point mPoint = new Point(object);
                                mList.add(mPoint);
                            }
                        }
                        adapter.addData(mList);
                    }
                }
                // Called whether or not records came back, so the list always leaves its
                // refreshing state after a further-page response.
                refreshListView.onRefreshComplete();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onFailure(String res, int where, String failure) {
        // Undoes the increment made in onRefresh so the next pull asks for the same page, and ends
        // the refresh indicator.
        if (where == POINT_LIST_MORE) {
            page--;
            refreshListView.onRefreshComplete();
        }
        // The toast with a failure icon appears only when the failure message is non-empty.
        if (!UtilTools.isEmpty(res)) {
            MyToast.makeImgAndTextToast(MyPointsActivity.this, getResources().getDrawable(R.mipmap.toast_fail), res, Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshNoDateView() {
        // An inflated ViewStub is removed from the layout, so this lookup can return null; the
        // null check keeps inflate from being called twice.
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }

    /**
     * Bound to the same view as hasExcharge, so tapping the exchanged total opens the list of
     * gifts already exchanged.
     */
    @OnClick(R.id.has_excharge)
    private void excharge(View view) {
        Intent intent = new Intent(MyPointsActivity.this, HasExchargedGiftlistActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the gift mall list.
     */
    @OnClick(R.id.exchage_gift)
    public void exchargeMarket(View view) {
        startActivity(new Intent(MyPointsActivity.this, MallListActivity.class));
    }

    /**
     * Bound to the left icon of the navigation bar; finishing returns to the previous screen.
     */
    @OnClick(R.id.nav_iv_left)
    public void back(View v) {
        finish();
    }
}
