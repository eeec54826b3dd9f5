/*
 * Shows a paged grid of flea-market entries for the user id passed in the launching intent,
 * loading ten entries per request and opening a detail screen when an entry is tapped. onCreate
 * sets up the pull-to-refresh grid and requests the first page. The inherited sendConnection
 * reports back through onSuccess or onFailure with the request code it was given, and that code
 * decides whether the adapter's data is replaced or appended to. Pulling from the end fetches the
 * next page until page times ten reaches the total held in cnt. An empty first page swaps the grid
 * for an inflated empty view.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.FleaMarketAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.FleaMarket;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshGridView;
import com.android.college.utils.GetDataTask;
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

public class MyFleaMarketActivity extends NetWorkActivity {
    @ViewInject(R.id.refresh_list)
    private PullToRefreshGridView refreshGridView;
    private FleaMarketAdapter adapter;
    private int page = 0;
    /**
     * Intent extra key that callers use to pass the user whose entries are listed; the value is
     * read once in onCreate and sent as the user_id parameter of every request.
     */
    public static final String USER_ID = "uer_id";
    private String userId;
    /**
     * Request codes handed to sendConnection and switched on in onSuccess and onFailure: 30005
     * marks the first load and 30004 a further page.
     */
    private static final int FLEA_MARKET_LIST = 30005;
    private static final int FLEA_MARKET_LIST_MORE = 30004;
    /**
     * Total count taken from the first-page response; together with page it decides whether a pull
     * from the end fetches more entries or only ends the refresh.
     */
    private int cnt;//总条数
    private ViewStub mViewStub;
    /**
     * 条目点击
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The entry comes from the adapter through the grid, so an entry without an id opens
            // nothing.
            FleaMarket mFleaMarket  = (FleaMarket) parent.getItemAtPosition(position);

            if (mFleaMarket != null && !UtilTools.isEmpty(mFleaMarket.getId())) {
                Intent intent = new Intent(MyFleaMarketActivity.this, FleaMarketDetailActivity.class);
                intent.putExtra("market_id", mFleaMarket.getId());
                startActivity(intent);
            }
        }
    };
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Each page holds ten entries, so page times ten is how many may already be loaded.
            // With cnt 25 and page 2, 20 is below 25 and page 3 is requested; with page 3, 30
            // reaches 25 and GetDataTask runs instead of a request.
            if (page * 10 >= cnt) {
                new GetDataTask(MyFleaMarketActivity.this, refreshGridView).execute();
            } else {
                // page is raised before the request so that onFailure can step it back by one if
                // the request fails.
                page++;
                getlist(page, FLEA_MARKET_LIST_MORE,userId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_flea_market);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "我的跳蚤市场");
        setLeftIC(true, R.mipmap.nav_icon_back);
        userId = getIntent().getStringExtra(USER_ID);
        adapter = new FleaMarketAdapter(this);
        refreshGridView.setPullToRefreshOverScrollEnabled(true);
        refreshGridView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling from the end is enabled, so a pull loads further pages and never reloads
        // the first one.
        refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshGridView.setAdapter(adapter);
        refreshGridView.setOnRefreshListener(refreshListener);
        refreshGridView.setOnItemClickListener(itemClickListener);
        // page is still 0 here, so the first request asks for page 0.
        getlist(page,FLEA_MARKET_LIST,userId);
    }

    private void getlist(int page, int where,String userId) {
        // Sends user_id, page and a fixed size of 10; this size has to match the ten used in the
        // refresh check.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/my/fleamarket", new String[]{"user_id","page", "size"}, new String[]{userId,page + "", "10"}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject res, int where) {
        switch (where) {
            case FLEA_MARKET_LIST:
                if (res != null) {
                    // The first-page case stores cnt and page from the response, so later pulls
                    // count from the values the server reported.
                    cnt = res.optInt("cnt");
                    page = res.optInt("page");
                    JSONArray array = res.optJSONArray("lists");
                    List<FleaMarket> mList = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        // Setting a ViewStub's visibility after inflation applies to its inflated
                        // layout, so this hides an empty view shown by an earlier empty result.
                        if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
                            mViewStub.setVisibility(View.GONE);
                        }
                        if (mList != null) {
                            mList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                FleaMarket market = new FleaMarket(object);
                                mList.add(market);
                            }
                        }
                        // The first page uses setData and later pages use addData, so the first
                        // load replaces whatever the adapter held.
                        adapter.setData(mList);
                    } else {
                        // A null or empty list on the first load hides the grid and shows the
                        // empty view.
                        refreshNoDateView();
                    }
                }
                break;

            case FLEA_MARKET_LIST_MORE:
                if (res != null) {
                    int cnt = res.optInt("cnt");
                    int page = res.optInt("page");
                    JSONArray array = res.optJSONArray("lists");
                    List<FleaMarket> mList = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        if (mList != null) {
                            mList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                FleaMarket market = new FleaMarket(object);
                                mList.add(market);
                            }
                        }
                        adapter.addData(mList);
                    }
                }
                // Runs whether or not the response held entries, so the grid leaves its refreshing
                // state after every further-page response.
                refreshGridView.onRefreshComplete();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onFailure(String res, int where, String failure) {
        // Only a failed further page is undone: page returns to its value before the pull, and the
        // refresh indicator is ended so the user can pull again.
        if (where == FLEA_MARKET_LIST_MORE) {
            page--;
            refreshGridView.onRefreshComplete();
        }
        UtilTools.showToast(this, res);
    }
    private void refreshNoDateView() {
        // An inflated ViewStub removes itself from the layout, so a repeat lookup can return null;
        // the null check keeps inflate from being called on it again.
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        refreshGridView.setVisibility(View.GONE);
    }
    /**
     * Bound to the left icon of the navigation bar; finishing returns to the previous screen.
     */
    @OnClick(R.id.nav_iv_left)
    public void back(View v) {
        finish();
    }
}
