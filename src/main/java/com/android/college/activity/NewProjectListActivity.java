/*
 * Shows the paged list of training projects for the user's college and opens the detail screen for
 * a tapped item. Pull-to-refresh resets page to 1 and requests with the PROJECT_LIST tag, and that
 * response replaces the list contents. Load-more raises page and requests with PROJECT_LIST_MORE,
 * and that response is appended to what the adapter already holds. Both tags share requestData and
 * the same response format, and each response or failure ends the refresh indicator.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.ProjectListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Project;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewProjectListActivity extends NetWorkActivity {

    /**
     * Tags that tell onSuccess whether a response replaces the list or extends it.
     */
    private static final int PROJECT_LIST = 10002;
    private static final int PROJECT_LIST_MORE = 10003;
    private LRecyclerView mRecyclerView;
    ProjectListAdapter listAdapter;
    LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Holds the first page. It is cleared and refilled on each refresh and handed to the adapter,
     * while later pages reach the adapter through addAll instead.
     */
    List<Project> projectList = new ArrayList<>();
    /**
     * One-based page counter, raised before each load-more request.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list_new);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, "实训项目");
        mRecyclerView = findViewById(R.id.list);
        listAdapter = new ProjectListAdapter(this, false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting here keeps the next load-more asking for page 2 after a refresh.
                page = 1;
                requestData(1, PROJECT_LIST);
            }
        });
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setRefreshing(true);
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request; for example, after the first page, a load-more asks
                // for page 2, then page 3.
                page++;
                requestData(page, PROJECT_LIST_MORE);
            }
        });
        listAdapter.setOnItemClickListener(itemListener);
    }

    /**
     * Passes the id and title under the detail screen's own extra keys, which it reads in
     * onCreate.
     */
    private ProjectListAdapter.OnItemClickListener itemListener = new ProjectListAdapter.OnItemClickListener() {
        @Override
        public void itemClick(Project project) {
            if (project != null) {
                Intent detail = new Intent(NewProjectListActivity.this, NewProjectDetailActivity.class);
                detail.putExtra(NewProjectDetailActivity.PROJECT_ID, project.getId());
                detail.putExtra(NewProjectDetailActivity.TITLE, project.getTitle());
                startActivity(detail);
            }
        }
    };

    /**
     * Requests ten projects of the given page with no status filter. college_id comes from stored
     * user info or is sent empty, and the where tag decides whether the response replaces or
     * extends the list.
     */
    private void requestData(int page, int where) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=project/index",
                new String[]{"page", "size", "status", "user_id", "college_id"},
                new String[]{page + "", "10", "", Sp.getUserId(), !UtilTools.isEmpty(Sp.getUserInfo("college_id")) ? Sp.getUserInfo("college_id") : ""},
                where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case PROJECT_LIST:
                // Stopped before parsing, so the indicator ends even when stat is not "1".
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // Cleared only once data is present, so a rejected refresh keeps the
                            // old items; an empty lists array yields an empty list.
                            projectList.clear();
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray != null && listsArray.length() > 0) {
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject proObject = listsArray.optJSONObject(i);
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
            case PROJECT_LIST_MORE:
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            // A fresh list per page, so addAll appends just the new items; an
                            // empty page adds nothing.
                            List<Project> projectL = new ArrayList<>();
                            if (listsArray != null && listsArray.length() > 0) {
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject proObject = listsArray.optJSONObject(i);
                                    if (proObject != null) {
                                        Project project = new Project(proObject);
                                        projectL.add(project);
                                    }
                                }
                            }
                            listAdapter.addAll(projectL);
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Ends the refresh state for either tag; no message is shown to the user.
     */
    @Override
    protected void onFailure(String result, int where, String code) {
        mRecyclerView.refreshComplete();
    }

    @OnClick(R.id.back_j)
    public void back(View view) {
        finish();
    }
}
