/*
 * Shows a single page of projects fetched with status "0", with pull-to-refresh. Each refresh
 * requests page 0 and, on a "stat" of "1" with a "data" object, replaces projectList and the
 * adapter contents. There is no paging: the load-more listener is empty and load-more is disabled.
 * There is also no empty-state view, so a bad status leaves the current rows in place. Tapping a
 * project opens its detail screen with its id and title.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.college.R;
import com.android.college.activity.NewProjectDetailActivity;
import com.android.college.adapter.ProjectListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.Project;
import com.android.college.utils.Sp;
import com.android.college.utils.UtilTools;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewChuangkeOverFragment extends NetWorkFragment{
    private LRecyclerView mRecyclerView;
    private List<Project> projectList = new ArrayList<>();
    /**
     * The only request code this fragment sends and handles in onSuccess.
     */
    private static final int PROJECT_LIST_OVER = 2001;
    private static final int DEFAULT_SIZE = 10;
    private int page = 0;
    ProjectListAdapter listAdapter;
    LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_chuangke,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView = (LRecyclerView) findViewById(R.id.list);
        listAdapter = new ProjectListAdapter(getActivity(),false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Every refresh asks for page 0; the `page` field is not used when building
                // requests here.
                requestData(0);
            }
        });
        // The load-more callback does nothing, and load-more is switched off below.
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setRefreshing(true);
        mRecyclerView.setLoadMoreEnabled(false);
        listAdapter.setOnItemClickListener(itemclick);
    }

    private void requestData(int mPage) {
        // Same endpoint and parameters as the looking list except status "0"; an unset college id
        // is sent as an empty string.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=project/index",
                new String[]{"page", "size", "status","user_id","college_id"}, new String[]{mPage+"", DEFAULT_SIZE+"","0"
                        ,Sp.getUserId(),!UtilTools.isEmpty(Sp.getUserInfo("college_id"))?Sp.getUserInfo("college_id"):""}, PROJECT_LIST_OVER, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case PROJECT_LIST_OVER:
                // Stops the refresh indicator before checking the response, so every success path
                // ends the spinner.
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    // A missing or non-"1" status returns without touching the list, so earlier
                    // rows stay visible.
                    if (UtilTools.isEmpty(status) || !status.equals("1")) {
                        return;
                    } else {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if(jsonObject!=null) {
                            // The list is cleared before refilling, so a response with a missing
                            // or empty "lists" array hands the adapter an empty list and clears
                            // the screen.
                            projectList.clear();
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray != null && listsArray.length() > 0) {
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject proObject = listsArray.optJSONObject(i);
                                    // Null array entries are skipped rather than turned into
                                    // projects.
                                    if (proObject != null) {
                                        Project project = new Project(proObject);
                                        projectList.add(project);
                                    }
                                }
                            }
                            listAdapter.setDataList(projectList);
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // A failed request only stops the refresh indicator; the rows shown stay as they were.
        mRecyclerView.refreshComplete();

    }
    private ProjectListAdapter.OnItemClickListener itemclick = new ProjectListAdapter.OnItemClickListener() {
        @Override
        public void itemClick(Project project) {
            // Opens the detail screen with just the project's id and title; a null project is
            // ignored.
            if(project!=null) {
                Intent detail = new Intent(getActivity(), NewProjectDetailActivity.class);
                detail.putExtra("id", project.getId());
                detail.putExtra("title",project.getTitle());
                startActivity(detail);
            }
        }
    };
}
