/*
 * Shows a paged list of ActivityHot items fetched over GET, ten per page, and opens a detail
 * screen when one is tapped. onCreate sets up the pull-to-refresh list and adapter and asks for
 * the first page. Pulling from the bottom asks for the next page until page * 10 reaches cnt. Each
 * request is sent through sendConnection with a tag, and onSuccess and onFailure switch on that
 * tag to either replace the adapter data or append to it. The fields page and cnt are shared by
 * the refresh listener and the callbacks, and every successful response overwrites them.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.android.college.R;
import com.android.college.activity.AssociationActDetailActivity;
import com.android.college.adapter.ActivityHotListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.ActivityHot;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.GetDataTask;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityHotFragment extends NetWorkFragment {


    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private ActivityHotListAdapter adapter;
    /**
     * Last page number reported by the server; the refresh listener raises it before a load-more
     * request and onFailure lowers it again.
     */
    private int page = 0;
    /**
     * Total item count from the last response; when the key is missing, optInt makes it 0, and
     * then page * 10 >= 0 stops any further paging.
     */
    private int cnt;
    /**
     * Request tags given to sendConnection and handed back as where, so the callbacks can tell the
     * first load from a load-more.
     */
    private static final int ACTIVITY_HOT = 70001;
    private static final int ACTIVITY_HOT_MORE = 70002;
    private ViewStub mViewStub;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_association_hot, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ActivityHotListAdapter(getActivity());
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling past the end of the list fires refreshListener, so the gesture loads more
        // items instead of reloading.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemHotClickListener);
        // The first request uses page 0 and the ACTIVITY_HOT tag, so its result replaces the
        // adapter data.
        getActivityList(page, ACTIVITY_HOT);
    }

    /**
     * 活动列表点击获取item
     */
    private ActivityHotListAdapter.OnItemActivityListner itemHotClickListener = new ActivityHotListAdapter.OnItemActivityListner() {
        @Override
        public void itemAct(ActivityHot item) {
            if (item != null) {
                Intent intent = new Intent(getActivity(), AssociationActDetailActivity.class);
                intent.putExtra("act_item", item);
                startActivity(intent);
            }
        }
    };

    /**
     * 刷新
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Everything is loaded once page * 10 reaches cnt. With cnt 25 and the server echoing
            // each page, pulls ask for pages 1, 2 and 3; the next pull sees 30 >= 25 and only runs
            // GetDataTask on the list.
            if (page * 10 >= cnt) {
                new GetDataTask(getActivity(), refreshListView).execute();
            } else {
                // Raised before the request so the new page number is the one sent; onFailure
                // steps it back if this request fails.
                page++;
                getActivityList(page, ACTIVITY_HOT_MORE);
            }
        }
    };

    private void getActivityList(int page, int where) {
        // page and a fixed size of 10 are set as body parameters before sendConnection sends the
        // GET with where as its tag.
        setBodyParams(new String[]{"page", "size"},
                new String[]{page + "", "10"});
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college-app.example/frontend/web/index.php?r=v1/association/hot", where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case ACTIVITY_HOT:
                if (result != null) {
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    List<ActivityHot> hotList = new ArrayList<>();
                    // A missing or empty lists array on the first load means there is nothing to
                    // show, so the empty view takes the list's place.
                    if (null != array && array.length() > 0) {
                        if (hotList != null) {
                            hotList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            // optJSONObject yields null for entries that are not objects, and
                            // those entries are skipped.
                            if (object != null) {
                                ActivityHot mActivityHot = new ActivityHot(object);
                                hotList.add(mActivityHot);
                            }
                        }
                        // setData is used for the first page so that the adapter holds only these
                        // items.
                        adapter.setData(hotList);
                    } else {
                        refreshNoDateView();
                    }

                }
                break;
            case ACTIVITY_HOT_MORE:
                if (result != null) {
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    List<ActivityHot> hotList = new ArrayList<>();
                    if (null != array && array.length() > 0) {
                        if (hotList != null) {
                            hotList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                ActivityHot mActivityHot = new ActivityHot(object);
                                hotList.add(mActivityHot);
                            }
                        }
                        // addData appends the new page below the rows already shown; an empty page
                        // adds nothing and leaves the list visible.
                        adapter.addData(hotList);
                    }
                }
                // This runs for every load-more response, including a null result, so the pull
                // indicator stops after any successful call.
                refreshListView.onRefreshComplete();
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Only a failed load-more is handled. page is stepped back so the next pull asks for the
        // same page again, and the indicator stops. A failed first load does nothing.
        if (where == ACTIVITY_HOT_MORE) {
            page--;
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * 刷新空视图数据
     */
    private void refreshNoDateView() {
        // A ViewStub replaces itself in the hierarchy when inflated, so a later call finds no stub
        // and the null check skips a second inflate.
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        // Hiding the list leaves the inflated empty layout as the visible content.
        refreshListView.setVisibility(View.GONE);
    }
}
