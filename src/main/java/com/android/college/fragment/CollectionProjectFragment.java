/*
 * Shows the user's saved projects in a pull-to-refresh list, loaded ten at a time from the mark
 * list endpoint with type 1. onCreate sets the list to pull only from its end, wires adapter and
 * listeners, then asks for the first page. Each pull requests the next page until page times ten
 * reaches the server's total. onSuccess routes each response by request code: replace on the first
 * load, append on later ones. An empty first load swaps the list for an empty-state view. Tapping
 * a project opens ProjectDetailActivity with only its id.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.android.college.R;
import com.android.college.activity.ProjectDetailActivity;
import com.android.college.adapter.EntreprProjectListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.Project;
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

public class CollectionProjectFragment extends NetWorkFragment {

    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private EntreprProjectListAdapter projectListAdapter;
    /**
     * Server-reported total. It is 0 if the response lacks cnt, and then pulls stop requesting
     * pages.
     */
    private int cnt;
    /**
     * Last page index, taken from each successful response's page value.
     */
    private int page = 0;
    /**
     * Set by refreshNoDateView; read on a later successful first load to hide the empty-state
     * stub.
     */
    private ViewStub mViewStub;

    /**
     * Request codes passed to sendConnection and switched on when the response arrives: follow-up
     * pages append, the first page replaces.
     */
    private static final int PROJECT_LIST_MORE = 60005;
    private static final int PROJECT_LIST = 60006;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_collection,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectListAdapter = new EntreprProjectListAdapter(getActivity());
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Pull only from the end, so a pull always means load the next page; scrolling stays
        // possible while it loads.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setAdapter(projectListAdapter);
        projectListAdapter.setOnProjectItemClickListener(projctListener);
        // Sent last, once adapter and listeners are ready to receive the data.
        getList(page, PROJECT_LIST);
    }

    /**
     * Requests one page of ten saved items of type 1; page is sent as a decimal string.
     */
    private void getList(int page,int where) {
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college.example/frontend/web/index.php?r=v1/mark/list",
                new String[]{"page", "size", "type"},
                new String[]{"" + page, "10","1"},where,true);
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {

            // everything loaded: only end the refresh animation
            if(page*10 >= cnt) {
                new GetDataTask(getActivity(), refreshListView).execute();
            }else {
                // Worked case: with cnt 30 and page 1, 10 < 30, so page 2 is requested. At page 3,
                // 30 >= 30, so nothing more is asked for.
                page ++;
                getList(page, PROJECT_LIST_MORE);
            }
        }
    };

    @Override
    protected void onSuccess(JSONObject response, int where) {
        switch (where) {
            case PROJECT_LIST_MORE:
            	if(response != null) {
                    // Both page and cnt follow the server, so the next pull decision uses the
                    // reported values, not the local increment.
                    page = response.optInt("page");
                    cnt = response.optInt("cnt");
                    JSONArray array = response.optJSONArray("lists");
                    // An empty or missing lists array appends nothing, but the animation still
                    // ends below.
                    if(array != null && array.length() >0) {
                        List<Project> list = new ArrayList<Project>();
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Entries that are not JSON objects are skipped.
                            if(object != null) {
                                Project project = new Project(object);
                                list.add(project);
                            }
                        }
                        projectListAdapter.addData(list);
                    }
                }
                // Runs for every follow-up response, even a null one, so the pull indicator never
                // stays stuck after success.
                refreshListView.onRefreshComplete();
            	break;
            case PROJECT_LIST:
            	if(response != null){
                    page = response.optInt("page");
                    cnt = response.optInt("cnt");
                    JSONArray array = response.optJSONArray("lists");
                    if(array != null && array.length() >0) {
                    	// If an earlier empty result had shown the empty-state stub, it is hidden
                    	// again once items arrive.
                    	if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
	                		mViewStub.setVisibility(View.GONE);
	                	}
                        List<Project> list = new ArrayList<Project>();
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.optJSONObject(i);
                            if(object != null) {
                                Project project = new Project(object);
                                list.add(project);
                            }
                        }
                        // setData replaces whatever the adapter held.
                        projectListAdapter.setData(list);
                    }else {
                    	// A first page with no items shows the empty-state view instead of an
                    	// empty list.
                    	refreshNoDateView();
                    }
                }
            	break;
        }
    }

    @Override
    protected void onFailure(String error, int where, String status) {
    	// Every failure shows its message as a toast.
    	UtilTools.showToast(getActivity(), error);
        if (where == PROJECT_LIST_MORE) {
            // Stepping page back makes the next pull request the same page again. Only a follow-up
            // load has a pull animation to end.
            page--;
            refreshListView.onRefreshComplete();
        }
    }

    private EntreprProjectListAdapter.OnClickPorjectItemListener projctListener = new EntreprProjectListAdapter.OnClickPorjectItemListener() {

        @Override
        public void item(Project p) {
            // Only a project whose id UtilTools.isEmpty does not report empty opens the detail
            // screen, and only the id is passed, under project_id.
            if(p != null && !UtilTools.isEmpty(p.getId())) {
                Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
                intent.putExtra("project_id", p.getId());
                startActivity(intent);
            }
        }
    };
    
    /**
     * Shows the empty-state layout from view_stub and hides the list. An inflated ViewStub is gone
     * from the hierarchy, so a repeat lookup may return null; the check then skips inflation.
     */
    private void refreshNoDateView() {
    	mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
        	mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }
}
