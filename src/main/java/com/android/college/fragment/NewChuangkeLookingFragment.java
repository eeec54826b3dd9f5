/*
 * Shows a list of projects fetched with status "1", with pull-to-refresh, page-based appending and
 * an empty-state view. A refresh requests page 0 under PROJECT_LIST_LOOKING, replacing projectList
 * and the adapter data, or showing the empty view when there is nothing to show. A load-more
 * increments `page` and appends results under PROJECT_LIST_LOOKING_MORE. Load-more is switched off
 * in onCreate, so that path runs only if it is enabled again. `cnt` from each response decides
 * when the footer shows the end state. Tapping a project opens its detail screen with its id and
 * title.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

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
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewChuangkeLookingFragment extends NetWorkFragment {
    private LRecyclerView mRecyclerView;
    ViewStub viewStub;
    private List<Project> projectList = new ArrayList<>();
    /**
     * Request codes returned as `where` and used to tell a replacing response from an appending
     * one.
     */
    private static final int PROJECT_LIST_LOOKING = 2001;
    private static final int PROJECT_LIST_LOOKING_MORE = 2002;
    /**
     * Sent as the "size" parameter and also passed to the footer helper when marking the end.
     */
    private static final int DEFAULT_SIZE = 10;
    /**
     * Page counter advanced only by load-more; the next-page request uses its new value.
     */
    private int page = 0;
    ProjectListAdapter listAdapter;
    LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Total taken from the top-level "cnt" field of each successful response, not from inside
     * "data".
     */
    int cnt;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_chuangke, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView = (LRecyclerView) findViewById(R.id.list);
        listAdapter = new ProjectListAdapter(getActivity(), false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(PROJECT_LIST_LOOKING, 0);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
                // Ignores a load-more while the footer is still in its Loading state, so one page
                // is not requested twice.
                if (state == LoadingFooter.State.Loading) {
                    return;
                }
                // Incremented before sending, so from the initial 0 the first load-more asks for
                // page 1.
                page++;
                requestData(PROJECT_LIST_LOOKING_MORE, page);
            }
        });
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setRefreshing(true);
        // Only pull-to-refresh is active at start; the load-more listener above has no effect
        // while this stays false.
        mRecyclerView.setLoadMoreEnabled(false);
        listAdapter.setOnItemClickListener(itemclick);
    }

    private void requestData(int where, int mPage) {
        // Parameters are matched by position: page 2, for example, sends page "2", size "10",
        // status "1", the user id and the college id. An unset college id is sent as an empty
        // string.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=project/index",
                new String[]{"page", "size", "status", "user_id", "college_id"}, new String[]{mPage + "", DEFAULT_SIZE + "", "1"
                        , Sp.getUserId(), !UtilTools.isEmpty(Sp.getUserInfo("college_id")) ? Sp.getUserInfo("college_id") : ""}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case PROJECT_LIST_LOOKING:
                // Stops the refresh indicator before any parsing, so every outcome below ends the
                // spinner.
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    // Anything other than exactly "1", including a missing "stat", is treated as
                    // no data.
                    if (UtilTools.isEmpty(status) || !status.equals("1")) {
                        noData();
                    } else {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // Clears previous rows so a refresh replaces the list rather than
                            // extending it.
                            projectList.clear();
                            cnt = result.optInt("cnt");
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            // A missing or empty "lists" array returns early after noData, which
                            // hides the recycler view so the cleared list is not shown.
                            if (listsArray == null || listsArray.length() <= 0) {
                                noData();
                                return;
                            }
                            // Hides an empty view shown by an earlier noData once real rows
                            // arrive.
                            if (viewStub != null && viewStub.getVisibility() == View.VISIBLE)
                                viewStub.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < listsArray.length(); i++) {
                                JSONObject proObject = listsArray.optJSONObject(i);
                                // Null array entries are skipped, so the row count can be lower
                                // than the array length.
                                if (proObject != null) {
                                    Project project = new Project(proObject);
                                    projectList.add(project);
                                }
                            }
                            listAdapter.setDataList(projectList);
                            mLRecyclerViewAdapter.notifyDataSetChanged();

                            // The footer switches to TheEnd when the server total is below the
                            // adapter's item count; with cnt 8 and 10 items it ends, while cnt 25
                            // leaves it unchanged.
                            if (cnt < listAdapter.getItemCount()) {
                                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
                            }
                        } else {
                            noData();
                        }
                    }
                } else {
                    noData();
                }
                break;
            case PROJECT_LIST_LOOKING_MORE:
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    // On a non-"1" status the append is dropped silently, with no empty view and
                    // no change to the rows.
                    if (UtilTools.isEmpty(status) || !status.equals("1")) {
                        return;
                    } else {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            cnt = result.optInt("cnt");
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            // Collected in a new list and passed to addAll, so existing rows stay
                            // and a missing or empty array appends nothing.
                            List<Project> projectLis = new ArrayList<>();
                            if (listsArray != null && listsArray.length() > 0) {
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject proObject = listsArray.optJSONObject(i);
                                    if (proObject != null) {
                                        Project project = new Project(proObject);
                                        projectLis.add(project);
                                    }
                                }
                            }
                            listAdapter.addAll(projectLis);
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }

                }
                break;
        }
    }

    private void noData() {
        // Looked up on each call; the null check covers a stub that is no longer found in the
        // layout after an earlier inflate.
        viewStub = (ViewStub) findViewById(R.id.view_stub);
        if (viewStub != null)
            viewStub.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        // The reload area is found through the host activity, not this fragment's view. Its
        // listener is set again on every call and reloads page 0.
        LinearLayout reloadLayout = (LinearLayout) getActivity().findViewById(R.id.nothing_laout);
        reloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                requestData(PROJECT_LIST_LOOKING, 0);
            }
        });
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // A failed request only stops the refresh indicator and leaves the list unchanged.
        mRecyclerView.refreshComplete();
    }

    private ProjectListAdapter.OnItemClickListener itemclick = new ProjectListAdapter.OnItemClickListener() {
        @Override
        public void itemClick(Project project) {
            // Only the project's id and title are sent to the detail screen.
            if (project != null) {
                Intent detail = new Intent(getActivity(), NewProjectDetailActivity.class);
                detail.putExtra("id", project.getId());
                detail.putExtra("title", project.getTitle());
                startActivity(detail);
            }
        }
    };
}
