/*
 * Loads a paged list of projects for the user id from Sp.getUserId and shows it in a
 * pull-to-refresh list that can load more pages. Refresh resets page to 1 and sends PROJECT_LIST,
 * whose response replaces the rows. Load-more raises page and sends PROJECT_LIST_MORE, whose
 * response is appended. Both responses come back through onSuccess or onFailure with the same code
 * as where. A full load that fails its checks or returns no entries shows an empty view whose tap
 * reloads page one, and a tapped row opens the project's detail screen.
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

public class NewJoinProjectFragment extends NetWorkFragment {

    /**
     * Request codes handed to sendConnection and returned as where; they must differ so a response
     * reaches the right branch of onSuccess and onFailure.
     */
    private static final int PROJECT_LIST  = 10002;
    private static final int PROJECT_LIST_MORE  = 10003;

    private LRecyclerView mRecyclerView;
    ProjectListAdapter listAdapter;
    LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Rows of the latest full load, cleared and refilled on each successful PROJECT_LIST response.
     */
    List<Project> projectList=new ArrayList<>();
    /**
     * Page last requested: refresh sets it to 1, and each load-more raises it before sending, so
     * the first load-more after a refresh asks for page 2.
     */
    int page=1;
    /**
     * Empty-state stub, null until noData first looks it up.
     */
    ViewStub viewStub;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_new_join, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView = (LRecyclerView) findViewById(R.id.list);
        listAdapter = new ProjectListAdapter(getActivity(), false);
        // The library adapter wraps ProjectListAdapter, and onSuccess announces changes on this
        // wrapper.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(1, PROJECT_LIST);
            }
        });
        mRecyclerView.setPullRefreshEnabled(true);
        // Starts in the refreshing state; refreshComplete in each onSuccess and onFailure branch
        // ends it.
        mRecyclerView.setRefreshing(true);
        // Load-more starts on here, then each response sets it again from the number of entries it
        // carries.
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page ++;
                requestData(page,PROJECT_LIST_MORE);
            }
        });
        // itemListener is a field initializer, so it already exists when onCreate runs even though
        // it is declared below.
        listAdapter.setOnItemClickListener(itemListener);
    }

    private ProjectListAdapter.OnItemClickListener itemListener =new ProjectListAdapter.OnItemClickListener() {
        @Override
        public void itemClick(Project project) {
            if (project!=null){
                Intent intent=new Intent(getActivity(),NewProjectDetailActivity.class);
                intent.putExtra("id",project.getId());
                intent.putExtra("title",project.getTitle());
                startActivity(intent);
            }
        }
    };

    /**
     * The page parameter hides the field, so this sends whatever the caller passes and never
     * changes the field. Size is fixed at 10 and must match the check of 10 in onSuccess. Example:
     * requestData(3, PROJECT_LIST_MORE) sends page=3 and size=10.
     */
    private void requestData(int page, int what){
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college.example/frontend/web/index.php?r=user/project",
                new String[]{"page","size","user_id"},
                new String[]{page+"",10+"",Sp.getUserId()},
                what,
                true
        );
    }
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case PROJECT_LIST:
                // Ends the spinner before any check, so it also stops on a null body.
                mRecyclerView.refreshComplete();
                if (result!=null){
                    String stat = result.optString("stat");
                    // Only a stat of exactly "1" passes; any other value, or a missing data object
                    // below, shows the empty view.
                    if (!UtilTools.isEmpty(stat)&&stat.equals("1")){
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject!=null){
                            // Rows are cleared before the array is looked at, so the field
                            // reflects this response only.
                            projectList.clear();
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray!=null&&listsArray.length()>0){
                                // The stub is only hidden if it is showing; it stays null until
                                // the first empty result.
                                if (viewStub!=null&&viewStub.getVisibility()==View.VISIBLE){
                                    viewStub.setVisibility(View.GONE);
                                }
                                mRecyclerView.setVisibility(View.VISIBLE);
                                for (int i=0;i<listsArray.length();i++){
                                    JSONObject projectObject = listsArray.optJSONObject(i);
                                    if (projectObject!=null){
                                        Project project=new Project(projectObject);
                                        projectList.add(project);
                                    }
                                }
                                listAdapter.setDataList(projectList);
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                                // Based on the array length, not the parsed rows. Example: 4
                                // entries turn load-more off; 10 entries leave it on for page 2.
                                if (listsArray.length()<10){
                                    mRecyclerView.setLoadMoreEnabled(false);
                                }else {
                                    mRecyclerView.setLoadMoreEnabled(true);
                                }

                            }else {
                                noData();
                            }
                        }else {
                            noData();
                        }
                    }else {
                        noData();
                    }
                }
                break;

            case PROJECT_LIST_MORE:
                mRecyclerView.refreshComplete();
                if (result!=null){
                    String stat = result.optString("stat");
                    // A failed stat or missing data object on a load-more leaves the rows and the
                    // load-more setting as they were.
                    if (!UtilTools.isEmpty(stat)&&stat.equals("1")){
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject!=null){
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            // A separate list for this page only, so addAll appends these rows
                            // after those already shown.
                            List<Project> projectL =new ArrayList<>();
                            if (listsArray!=null&&listsArray.length()>0){
                                for (int i=0;i<listsArray.length();i++){
                                    JSONObject projectObject = listsArray.optJSONObject(i);
                                    if (projectObject!=null){
                                        Project project=new Project(projectObject);
                                        projectL.add(project);
                                    }
                                }
                            }

                            // A missing array ends paging too; an empty page then appends nothing.
                            if (listsArray==null||listsArray.length()<10){
                                mRecyclerView.setLoadMoreEnabled(false);
                            }else {
                                mRecyclerView.setLoadMoreEnabled(true);
                            }
                            listAdapter.addAll(projectL);
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

        }
    }
    @Override
    protected void onFailure(String result, int where, String status) {
        // A failure stops the spinner and leaves the rows unchanged. A failed load-more steps the
        // page counter back, so the next load-more asks for that page again.
        mRecyclerView.refreshComplete();
        if (where == PROJECT_LIST_MORE) {
            page--;
        }
    }

    private void noData(){
        // Showing a ViewStub inflates it and takes the stub out of the view tree, so a later
        // lookup by this id returns null. The stub is looked up once and kept, and shows its view
        // again on a repeat call.
        if (viewStub==null){
            viewStub = (ViewStub) findViewById(R.id.view_stub);
        }
        viewStub.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        LinearLayout nolayout = (LinearLayout) findViewById(R.id.nothing_laout);
        // Setting the listener replaces any earlier one, so repeat calls leave one handler. A tap
        // asks for page one as a full load.
        nolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View view) {
                requestData(1, PROJECT_LIST);
            }
        });
    }
}
