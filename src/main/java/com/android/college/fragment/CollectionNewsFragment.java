/*
 * Shows the user's saved activities in a pull-to-refresh list, loaded ten at a time from the mark
 * list endpoint with type 7. onCreate sets the list to pull only from its end, wires adapter and
 * listeners, then requests the first page. Each pull asks for the next page until page times ten
 * reaches the server's total. Responses come back through onSuccess or onFailure tagged with the
 * request code. An empty first page swaps the list for an empty-state view from a ViewStub, and
 * tapping an item opens AssociationActDetailActivity.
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
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionNewsFragment extends NetWorkFragment {

    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    /**
     * Server-reported total. It stays 0 when the response omits cnt, which makes every later pull
     * skip the request.
     */
    private int cnt;
    /**
     * Last page index, overwritten by the response's page value on each successful load.
     */
    private int page =0;
    private ActivityHotListAdapter adapter;
    /**
     * Set only by refreshNoDateView, so it stays null until an empty first page arrives.
     */
    private ViewStub mViewStub;

    /**
     * Request codes that route each response in onSuccess and onFailure: the first load replaces
     * the list, a follow-up appends.
     */
    private static final int ACTIVITY_HOT = 70005;
    private static final int ACTIVITY_HOT_MORE = 70006;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_collection,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ActivityHotListAdapter(getActivity());
        // Pulling only from the end makes every pull a request for the next page. Scrolling stays
        // enabled while that request is loading.
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemHotClickListener);
        // The first request goes out after the listener and adapter are set, so its response has
        // an adapter to fill.
        getList(page, ACTIVITY_HOT);
    }

    /**
     * Requests one page of ten saved items of type 7, with page sent as a decimal string and where
     * as the routing code.
     */
    private void getList(int page,int where) {
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college.example/frontend/web/index.php?r=v1/mark/list",
                new String[]{"page", "size", "type"},
                new String[]{"" + page, "10","7"},where,true);
    }
    
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {

            // everything loaded: only end the refresh animation
            if(page*10 >= cnt) {
            	new GetDataTask(getActivity(), refreshListView).execute();
            }else {
                // Worked case: with cnt 15 and page 0, 0 < 15, so page 1 is requested. After the
                // server reports page 1, 10 < 15 still allows one more pull. At page 2, 20 >= 15
                // stops further requests.
                page ++;
                getList(page, ACTIVITY_HOT_MORE);
            }
            
        }
    };

    @Override
    protected void onSuccess(JSONObject response, int where) {
        switch (where) {
            case ACTIVITY_HOT:
            	if(response != null) {
                    cnt = response.optInt("cnt");
                    page = response.optInt("page");
                
                    JSONArray array = response.optJSONArray("lists");
                    List<ActivityHot> hotList = new ArrayList<ActivityHot>();
                    // Only a first page with at least one entry fills the adapter. A missing or
                    // empty lists array shows the empty-state view instead.
                    if(array != null && array.length() > 0) {
                
                        if(hotList != null) {
                            hotList.clear();
                        }
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Entries that are not JSON objects are skipped.
                            if(object != null) {
                                ActivityHot mActivityHot = new ActivityHot(object);
                                hotList.add(mActivityHot);
                            }
                        }
                        // setData replaces the adapter's content with this page.
                        adapter.setData(hotList);
                    }else {
                    	refreshNoDateView();
                    }
                }
            	break;
            case ACTIVITY_HOT_MORE:
            	if(response != null) {
                    cnt = response.optInt("cnt");
                    page = response.optInt("page");
                
                    JSONArray array = response.optJSONArray("lists");
                    List<ActivityHot> hotList = new ArrayList<ActivityHot>();
                    if(array != null && array.length() > 0) {
                
                        if(hotList != null) {
                            hotList.clear();
                        }
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.optJSONObject(i);
                            if(object != null) {
                                ActivityHot mActivityHot = new ActivityHot(object);
                                hotList.add(mActivityHot);
                            }
                        }
                        // Follow-up pages are appended. An empty follow-up page changes nothing,
                        // but the animation below still ends.
                        adapter.addData(hotList);
                    }
                }
                // Ends the pull animation on every follow-up response, including a null one.
                refreshListView.onRefreshComplete();
            	break;
        }
    }

    @Override
    protected void onFailure(String error, int where, String status) {
    	UtilTools.showToast(getActivity(), error);
        if (where == ACTIVITY_HOT_MORE) {
            // Stepping page back means the next pull asks for the same page again. Only follow-up
            // loads end the animation, because the first load has no pull in progress.
            page--;
            refreshListView.onRefreshComplete();
        }
    }
    
    /**
     * Replaces the list with the empty-state layout held by view_stub. A ViewStub removes itself
     * once inflated, so a later lookup can find nothing; the null check then skips inflation. The
     * list is hidden in either case.
     */
    private void refreshNoDateView() {
    	mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
        	mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }

    /**
     * Passes the whole ActivityHot to the detail screen under act_item; a null item is ignored.
     */
    private ActivityHotListAdapter.OnItemActivityListner itemHotClickListener = new ActivityHotListAdapter.OnItemActivityListner() {

        @Override
        public void itemAct(ActivityHot act) {
            if(act != null) {
                Intent intent = new Intent(getActivity(), AssociationActDetailActivity.class);
                intent.putExtra("act_item", act);
                startActivity(intent);
            }
        }
    };
}
