/*
 * Shows the user's saved mall items in a pull-to-refresh grid, loaded ten at a time from the mark
 * list endpoint with type 4. onCreate wires the adapter and listeners, then requests the first
 * page. Each pull either asks for the next page or just ends the animation once page times ten
 * reaches the server's total. Responses return through onSuccess or onFailure, tagged with the
 * request code given to sendConnection, and that code decides whether the grid's data is replaced
 * or appended. Tapping an item opens MallDetailActivity with that item.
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

public class CollectionMallFragment extends NetWorkFragment {

    /**
     * Index of the last page loaded. Every successful response overwrites it with the server's
     * page value, so the pull handler works from what the server reported, not from local
     * counting.
     */
    private int page = 0;
    /**
     * Total item count reported by the server. optInt leaves it 0 when the response lacks cnt, and
     * then page*10 >= cnt holds at once, so later pulls request nothing.
     */
    private int cnt;

    private MallListAdapter listAdapter;
    @ViewInject(R.id.refresh_list)
    private PullToRefreshGridView refreshGridView;

    /**
     * Request codes passed as where to sendConnection and switched on in onSuccess and onFailure.
     * A MALL_LIST response replaces the adapter data; a MALL_LIST_MORE response appends to it.
     */
    private static final int MALL_LIST = 80003;
    private static final int MALL_LIST_MORE = 80004;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_collection_mall,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshGridView is used right after super.onCreate, so the ViewInject field must already
        // be injected by then. The first request goes out last, after the adapter and listeners
        // are in place.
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
                // Worked case: with cnt 25 and page 2, 20 < 25, so page becomes 3 and that page is
                // requested. Once page is 3, 30 >= 25 and no request is sent.
                page ++;
                getList(page,MALL_LIST_MORE);
            }
        }
    };

    /**
     * Requests one page of ten saved items of type 4, with page sent as a decimal string. where is
     * the request code that onSuccess and onFailure switch on.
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
                    // Page and total come from the response, so a response without them resets
                    // both to 0.
                    cnt = response.optInt("cnt");
                    page = response.optInt("page");
                    
                    JSONArray array = response.optJSONArray("lists");
                    List<Mall> mallList = new ArrayList<Mall>();
                    // A missing or empty lists array leaves the grid's current data untouched.
                    if(array != null && array.length() > 0) {
                
                        if(mallList != null) {
                            mallList.clear();
                        }
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Entries that are not JSON objects are skipped instead of failing the
                            // whole page.
                            if(object != null) {
                                Mall mMall = new Mall(object);
                                mallList.add(mMall);
                            }
                        }
                        // setData replaces whatever the adapter held before.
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
                        // addData appends after the items already shown.
                        listAdapter.addData(mallList);
                    }
                }
                // Ends the pull animation whether or not the page had items, and also when
                // response is null.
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
            // The first MALL_LIST load has no pull in progress, so only a failed follow-up page
            // ends the refresh animation; a failed first load only shows the toast.
            refreshGridView.onRefreshComplete();
        }
    }
}
