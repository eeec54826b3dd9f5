/*
 * Shows the signed-in user's saved projects in a pull-to-refresh, load-more list. onCreate wires
 * the list view, its adapters and the listeners. Refresh, load more and delete each call
 * sendConnection with a request code. onSuccess switches on that code: it replaces the list,
 * appends a page, or reloads after a delete. The page field is shared by the refresh and load-more
 * listeners, and onFailure rolls it back. noData swaps the list for a tappable empty view that
 * retries the first page.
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：收藏的项目列表
 */
public class NewCollectProjectFragment extends NetWorkFragment {
    /**
     * The three request codes tag each sendConnection call. onSuccess switches on them, and
     * onFailure checks only for PROJECT_LIST_MORE.
     */
    private static final int PROJECT_LIST = 10002;
    private static final int PROJECT_LIST_MORE = 10003;
    private static final int DELETE_ITEM = 1004;
    /**
     * A tap on a row opens the project detail screen, passing the project's id and title as "id"
     * and "title" extras. A null project is ignored.
     */
    private ProjectListAdapter.OnItemClickListener itemListener = new ProjectListAdapter.OnItemClickListener() {
        @Override
        public void itemClick(Project project) {
            if (project != null) {
                Intent intent = new Intent(getActivity(), NewProjectDetailActivity.class);
                intent.putExtra("id", project.getId());
                intent.putExtra("title", project.getTitle());
                startActivity(intent);
            }
        }
    };
    /**
     * Holds only the rows of the last full reload; load-more pages are added through
     * listAdapter.addAll instead.
     */
    List<Project> projectList = new ArrayList<>();
    ProjectListAdapter listAdapter;
    private LRecyclerView mRecyclerView;
    LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * The last page number requested. Refresh sets it to 1, load more raises it before asking, and
     * a failed load more lowers it again.
     */
    int page = 1;
    /**
     * Stays null until noData first looks it up; after that the same stub is reused.
     */
    ViewStub viewStub;
    private ProjectListAdapter.OnDelItemListener deleteItemClickListener = new ProjectListAdapter.OnDelItemListener() {
        @Override
        public void delItem(Project project) {
            // Asks the server to drop this project from the user's saved list. The row stays on
            // screen until a success reply under DELETE_ITEM reloads the list.
            sendConnection(HttpRequest.HttpMethod.GET, "http://backend.example/frontend/web/index.php?r=mark/delete", new String[]{"entity_id", "user_id", "entity_type"}, new String[]{project.getId(), Sp.getUserId(), "project"}, DELETE_ITEM, true);
        }
    };
    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_new_join, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerView = (LRecyclerView) findViewById(R.id.list);
        listAdapter = new ProjectListAdapter(getActivity(), true);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(22);//设置下拉刷新Progress的样式
        // Refresh resets page to 1 before asking, so the next load more asks for page 2.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(1, PROJECT_LIST);
            }
        });
        mRecyclerView.setPullRefreshEnabled(true);
        // The refresh listener is registered above this call, so a refresh started here already
        // has its handler.
        mRecyclerView.setRefreshing(true);
        mRecyclerView.setLoadMoreEnabled(true);//加载更多
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the request; if the request fails, onFailure lowers it, so
                // the same page is asked for again next time.
                page = page + 1;
                requestData(page, PROJECT_LIST_MORE);
            }
        });
        listAdapter.setOnItemClickListener(itemListener);
        listAdapter.setOnDelItemClickListener(deleteItemClickListener);
    }

    /**
     * 收藏列表
     *
     * @param page
     * @param where
     */
    private void requestData(int page, int where) {
        // Sends the page number, a limit of 10, the user id and the entity type "project". The 10
        // here must match the < 10 checks in onSuccess that switch load more off.
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.example/frontend/web/index.php?r=user/marklist",
                new String[]{"page", "limit", "user_id", "entity_type"},
                new String[]{page + "", 10 + "", Sp.getUserId(), "project"},
                where, true);
    }
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case PROJECT_LIST:
                // Stops the refresh spinner first, whatever the reply holds. A null result then
                // leaves the list as it was.
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    // Only a stat of "1" counts as success. optString returns "" when the field is
                    // missing, so a reply without stat falls through to noData.
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // Cleared before refilling so a refresh replaces the rows instead of
                            // adding to them.
                            projectList.clear();
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray != null && listsArray.length() > 0) {
                                // Hides an empty view left by an earlier empty reply. viewStub is
                                // still null if noData never ran.
                                if (viewStub != null) {
                                    viewStub.setVisibility(View.GONE);
                                }
                                mRecyclerView.setVisibility(View.VISIBLE);
                                for (int j = 0; j < listsArray.length(); j++) {
                                    JSONObject proObject = listsArray.optJSONObject(j);
                                    // Entries that are not JSON objects are skipped, so the list
                                    // can hold fewer rows than the array.
                                    if (proObject != null) {
                                        Project project = new Project(proObject);
                                        projectList.add(project);
                                    }
                                }
                                listAdapter.setDataList(projectList);

                                mLRecyclerViewAdapter.notifyDataSetChanged();
                                // A short page means there is nothing more to fetch. For example,
                                // 7 rows switches load more off, and 10 rows keeps it on.
                                if (listsArray.length() < 10) {
                                    mRecyclerView.setLoadMoreEnabled(false);
                                } else {
                                    mRecyclerView.setLoadMoreEnabled(true);
                                }
                            } else {
                                noData();
                            }
                        } else {
                            noData();
                        }
                    } else {
                        noData();
                    }
                }
                break;
            // Appends the next page to the rows already shown. An empty page still runs the checks
            // below and adds nothing.
            case PROJECT_LIST_MORE:
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            List<Project> projectL = new ArrayList<>();
                            if (listsArray != null && listsArray.length() > 0) {
                                for (int j = 0; j < listsArray.length(); j++) {
                                    JSONObject proObject = listsArray.optJSONObject(j);
                                    if (proObject != null) {
                                        Project project = new Project(proObject);
                                        projectL.add(project);
                                    }
                                }
                            }
                            // A missing or short array switches load more off, the same way as the
                            // first-page branch.
                            if (listsArray == null || listsArray.length() < 10) {
                                mRecyclerView.setLoadMoreEnabled(false);
                            } else {
                                mRecyclerView.setLoadMoreEnabled(true);
                            }
                            listAdapter.addAll(projectL);

                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // After a successful delete, page is reset and the list is fetched again from the
            // start, so the removed row disappears.
            case DELETE_ITEM:
                if(result!=null){
                    String status=result.optString("stat");
                    if(!UtilTools.isEmpty(status)&&status.equals("1")){
                        page = 1;
                        requestData( 0,PROJECT_LIST);
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Stops the spinner after any failed request. Only a failed load more undoes the page
        // increment; for example, page 3 goes back to 2.
        mRecyclerView.refreshComplete();
        if (where == PROJECT_LIST_MORE) {
            page--;
        }
    }

    /**
     * 无列表数据时调用
     */
    private void noData() {
        // Looks the stub up once. The first setVisibility(VISIBLE) on a ViewStub inflates its
        // layout, which is where nothing_laout is found below.
        if (viewStub == null) {
            viewStub = (ViewStub) findViewById(R.id.view_stub);
        }
        viewStub.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        LinearLayout noLlayout = (LinearLayout) findViewById(R.id.nothing_laout);
        // Tapping the empty view asks for the first page again. Each call to noData sets a new
        // listener, replacing the old one.
        noLlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData( 1,PROJECT_LIST);
            }
        });
    }
}
