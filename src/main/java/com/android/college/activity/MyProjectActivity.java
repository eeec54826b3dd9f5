/*
 * Shows a paged list of projects for the user id passed in the launching intent, ten per request,
 * and opens a project's detail screen when a row is chosen. onCreate sets up the pull-to-refresh
 * list and registers a click listener with the adapter rather than with the list view, then
 * requests the first page. onSuccess and onFailure receive the request code given to
 * sendConnection, which decides between replacing and appending rows. Pulling from the end loads
 * more until page times ten reaches cnt. An empty first page swaps the list for an inflated empty
 * view.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.EntreprProjectListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Project;
import com.android.college.custom.MyToast;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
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

public class MyProjectActivity extends NetWorkActivity {
    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private EntreprProjectListAdapter projectListAdapter;
    private int page = 0;
    /**
     * Intent extra key through which callers pass the user whose projects are listed; the value is
     * read in onCreate and sent as user_id.
     */
    public static final String USER_ID = "uer_id";
    private String userId;
    /**
     * Request codes switched on in onSuccess and onFailure: 30007 marks the first load and 30006 a
     * further page.
     */
    private static final int PORJECT_LIST = 30007;
    private static final int PORJECT_MORE = 30006;
    private int cnt;//总条数
    private ViewStub mViewStub;
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Ten projects per page: with cnt 10 and page 1, 10 >= 10 holds, so the pull only runs
            // GetDataTask; with cnt 11 page 2 would be requested.
            if (page * 10 >= cnt) {
                new GetDataTask(MyProjectActivity.this,refreshListView).execute();
            } else {
                // Raised before the request so onFailure can step it back.
                page++;
                getProjectlist(page,PORJECT_MORE,userId);
            }
        }
    };

    /**
     * 条目点击监听
     */
    private EntreprProjectListAdapter.OnClickPorjectItemListener projctListener = new EntreprProjectListAdapter.OnClickPorjectItemListener() {
        @Override
        public void item(Project item) {
            if (item != null && !UtilTools.isEmpty(item.getId())) {
                Intent intent = new Intent(MyProjectActivity.this, ProjectDetailActivity.class);
                intent.putExtra("project_id", item.getId());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_project);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "我的项目");
        setLeftIC(true, R.mipmap.nav_icon_back);
        userId = getIntent().getStringExtra(USER_ID);
        projectListAdapter = new EntreprProjectListAdapter(this);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(projectListAdapter);
        refreshListView.setOnRefreshListener(refreshListener);
        // Row clicks reach the activity only through this adapter callback.
        projectListAdapter.setOnProjectItemClickListener(projctListener);
        getProjectlist(page,PORJECT_LIST,userId);
    }

    private void getProjectlist(int page,int where,String userId) {
        // Sends user_id, page and a fixed size of 10, which matches the refresh check.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/my/project", new String[]{"user_id","page", "size"}, new String[]{userId,page + "", "10"}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject res, int where) {
        switch (where) {
            case PORJECT_LIST:
                if (res != null) {
                    // The first load takes page and cnt from the response, so later pulls count
                    // from the server's values.
                    page = res.optInt("page");
                    cnt = res.optInt("cnt");
                    JSONArray array = res.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        // Setting a ViewStub's visibility after inflation applies to its inflated
                        // layout, which hides an earlier empty view.
                        if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
                            mViewStub.setVisibility(View.GONE);
                        }
                        List<Project> mList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Project mProject = new Project(object);
                                mList.add(mProject);
                            }
                        }
                        // setData replaces the adapter's rows; further pages use addData.
                        projectListAdapter.setData(mList);
                    }else{
                        // A null or empty first page hides the list and shows the empty view.
                        refreshNoDateView();
                    }
                }
                break;

            case PORJECT_MORE:
                if (res != null) {
                    // Further pages also refresh page and cnt from the response before appending.
                    page = res.optInt("page");
                    cnt = res.optInt("cnt");
                    JSONArray array = res.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        List<Project> mList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Project mProject = new Project(object);
                                mList.add(mProject);
                            }
                        }
                        projectListAdapter.addData(mList);
                    }
                }
                // Called whether or not rows came back, so the list always leaves its refreshing
                // state after a further-page response.
                refreshListView.onRefreshComplete();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onFailure(String res, int where, String failure) {
        // Shows a toast with a failure icon for any non-empty message, for either request code.
        if(!UtilTools.isEmpty(res)){
            MyToast.makeImgAndTextToast(MyProjectActivity.this,getResources().getDrawable(R.mipmap.toast_fail),res,Toast.LENGTH_SHORT).show();
        }
        // Only a failed further page is undone: page returns to its value before the pull and the
        // refresh indicator ends.
        if (where == PORJECT_MORE) {
            page--;
            refreshListView.onRefreshComplete();
        }
    }
    private void refreshNoDateView() {
        // An inflated ViewStub removes itself from the layout, so this lookup can return null; the
        // null check keeps inflate from being called twice.
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }
    /**
     * Bound to the left icon of the navigation bar; finishing returns to the previous screen.
     */
    @OnClick(R.id.nav_iv_left)
    public void back(View v) {
        finish();
    }
}
