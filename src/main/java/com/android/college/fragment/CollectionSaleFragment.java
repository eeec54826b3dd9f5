/*
 * Shows the user's saved items in a pull-to-refresh grid, loaded ten at a time from the mark list
 * endpoint with type 4. onCreate wires the adapter and listeners and requests the first page. Each
 * pull requests the next page until page times ten reaches the server's total. onSuccess routes
 * responses by request code, replacing the grid's data on the first load and appending on later
 * ones. onFailure steps back a failed follow-up page. Tapping an item opens MallDetailActivity
 * with that item.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.college.R;
import com.android.college.activity.MallDetailActivity;
import com.android.college.adapter.MallListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.Mall;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshGridView;
import com.android.college.utils.GetDataTask;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionSaleFragment extends NetWorkFragment {

    /**
     * Last page index; each successful response overwrites it with the server's page value.
     */
    private int page = 0;
    /**
     * Server-reported total. optInt gives 0 when cnt is absent, and then page*10 >= cnt is true at
     * once, so no further page is requested.
     */
    private int cnt;

    private MallListAdapter listAdapter;
    @ViewInject(R.id.refresh_list)
    private PullToRefreshGridView refreshGridView;

    /**
     * Request codes given to sendConnection as where: MALL_LIST replaces the adapter data,
     * MALL_LIST_MORE appends and ends the pull animation.
     */
    private static final int MALL_LIST = 20003;
    private static final int MALL_LIST_MORE = 20004;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_collection_mall,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshGridView must already be injected when onCreate runs, since it is used at once.
        // The first request is sent after the adapter and listeners are attached.
        listAdapter = new MallListAdapter(getActivity());
        refreshGridView.setAdapter(listAdapter);
        listAdapter.setOnMallItemClickListener(onItemLisener);
        refreshGridView.setOnRefreshListener(refreshListener);
        getList(page, MALL_LIST);
    }

    /**
     * Hands the whole Mall to the detail screen as an extra under mall_item; a null item is
     * ignored.
     */
    private MallListAdapter.OnItemMallListener onItemLisener = new MallListAdapter.OnItemMallListener() {
        @Override
        public void onItem(Mall mall) {
            if(mall != null) {
                Intent i = new Intent(getActivity(), MallDetailActivity.class);
                i.putExtra("mall_item", mall);
                startActivity(i);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // everything loaded: only end the refresh animation
            if(page*10 >= cnt) {
                new GetDataTask(getActivity(), refreshGridView).execute();
            }else {
                // Worked case: with cnt 12 and page 0, 0 < 12, so page 1 is requested. After the
                // server reports page 1, 10 < 12 allows page 2. At page 2, 20 >= 12 and pulls stop
                // requesting.
                page ++;
                getList(page,MALL_LIST_MORE);
            }
        }
    };

    /**
     * Requests one page of ten saved items of type 4; where is the code onSuccess and onFailure
     * use to tell the two loads apart.
     */
    private void getList(int page,int where) {
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college.example/frontend/web/index.php?r=v1/mark/list",
                new String[]{"page", "size","type"},
                new String[]{"" + page, "10","4"},where,true);
    }

    @Override
    protected void onSuccess(JSONObject response, int where) {
        switch (where) {
            case MALL_LIST:
                if(response != null) {
                    // Page and total follow the response, so missing fields reset both to 0.
                    cnt = response.optInt("cnt");
                    page = response.optInt("page");
                    JSONArray array = response.optJSONArray("lists");
                    List<Mall> mallList = new ArrayList<Mall>();
                    // A missing or empty lists array leaves the grid's current items unchanged.
                    if(array != null && array.length() > 0) {

                        if(mallList != null) {
                            mallList.clear();
                        }
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Entries that are not JSON objects are skipped.
                            if(object != null) {
                                Mall mMall = new Mall(object);
                                mallList.add(mMall);
                            }
                        }
                        listAdapter.setData(mallList);
                    }
                }
                break;
            case MALL_LIST_MORE:
                if(response != null) {
                    cnt = response.optInt("cnt");
                    page = response.optInt("page");
                    JSONArray array = response.optJSONArray("lists");
                    List<Mall> mallList = new ArrayList<Mall>();
                    if(array != null && array.length() > 0) {

                        if(mallList != null) {
                            mallList.clear();
                        }
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.optJSONObject(i);
                            if(object != null) {
                                Mall mMall = new Mall(object);
                                mallList.add(mMall);
                            }
                        }
                        // addData appends after the items already in the grid.
                        listAdapter.addData(mallList);
                    }
                }
                // Ends the pull animation on every follow-up response, including a null one or one
                // without items.
                refreshGridView.onRefreshComplete();
                break;
        }
    }

    /**
     * Failures show their message. A failed follow-up page steps page back, so the next pull asks
     * for it again.
     */
    @Override
    protected void onFailure(String error, int where, String status) {
        UtilTools.showToast(getActivity(), error);
        if (where == MALL_LIST_MORE) {
            page--;
            // A failed first load has no pull in progress, so only a follow-up failure ends the
            // animation.
            refreshGridView.onRefreshComplete();
        }
    }
}
