/*
 * Loads a paged list of courses for the user id that Sp.getUserId returns, and shows it in a
 * pull-to-refresh list with load-more. A pull refresh resets page to 1 and requests with code
 * COURSE_LIST, whose response replaces the rows. Load-more raises page and requests with
 * COURSE_LIST_MORE, whose response is appended. onSuccess and onFailure get that code back as
 * where and pick their branch from it. An empty or unsuccessful full load swaps the list for an
 * empty view whose tap reloads page one, and tapping a row opens its detail screen.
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
import com.android.college.activity.NewCourseDetailActivity;
import com.android.college.adapter.CourseListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.Course;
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

public class NewJoinCourseFragment  extends NetWorkFragment {

    /**
     * Request codes passed to sendConnection and handed back as where, so each response reaches
     * either the replace branch or the append branch; the two values must differ.
     */
    private static final int COURSE_LIST  = 2001;
    private static final int COURSE_LIST_MORE  = 2002;

    private LRecyclerView mRecyclerView;
    CourseListAdapter listAdapter;
    LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Rows from the latest full load, cleared and refilled on each successful COURSE_LIST response
     * before being handed to the adapter.
     */
    private List<Course> courseList=new ArrayList<>();

    /**
     * Rows asked for per page; a response with fewer entries than this is taken as the last page
     * and turns load-more off.
     */
    private static final int DEFAULT_SIZE = 10;

    /**
     * Page last requested. Refresh sets it to 1 and each load-more raises it before the call, so
     * after a refresh the first load-more asks for page 2.
     */
    private int page=1;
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
        listAdapter = new CourseListAdapter(getActivity(), false);
        // The library adapter wraps CourseListAdapter, so onSuccess announces row changes on the
        // wrapper rather than on the inner adapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(1,COURSE_LIST);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                requestData(page,COURSE_LIST_MORE);

            }
        });

        mRecyclerView.setPullRefreshEnabled(true);
        // Opens in the refreshing state; every onSuccess and onFailure branch calls
        // refreshComplete to end it.
        mRecyclerView.setRefreshing(true);
        // Load-more stays off until a response brings a full page of DEFAULT_SIZE entries, so a
        // short first list never asks for page 2.
        mRecyclerView.setLoadMoreEnabled(false);
        // itemclick is a field initializer, so it is already set when onCreate runs, even though
        // it is declared below.
        listAdapter.setOnItemClickListener(itemclick);

    }
    private CourseListAdapter.OnItemClickListener itemclick = new CourseListAdapter.OnItemClickListener() {
        @Override
        public void itemClick(Course course) {
            if (course != null) {
                Intent intent = new Intent(getActivity(), NewCourseDetailActivity.class);
                intent.putExtra("title", course.getTitle());
                intent.putExtra("id", course.getId());
                startActivity(intent);
            }

        }
    };
    /**
     * Sends a GET for the course list with page, size and user id as parameters, and mWhere as the
     * request code that comes back to onSuccess or onFailure. Example: requestData(2,
     * COURSE_LIST_MORE) sends page=2 and size=10.
     */
    private void requestData(int mPage, int mWhere){
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college.example/frontend/web/index.php?r=user/course",
                new String[]{"page","size","user_id"},
                new String[]{mPage+"",DEFAULT_SIZE+"",Sp.getUserId()},mWhere ,true );
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case COURSE_LIST:
                // The spinner is stopped first, so it also ends when the body is null or the stat
                // check fails.
                mRecyclerView.refreshComplete();
                if (result!=null){
                    String stat = result.optString("stat");
                    // Only a stat of exactly "1" counts as success; any other value, or none,
                    // shows the empty view. A missing data object leaves the screen as it was.
                    if (!UtilTools.isEmpty(stat)&&stat.equals("1")){
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject!=null){
                            // Old rows are dropped before the array is checked, so the field only
                            // ever holds this response's rows.
                            courseList.clear();
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray != null&&listsArray.length()>0) {
                                if (viewStub != null) {
                                    viewStub.setVisibility(View.GONE);

                                }
                                mRecyclerView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject courseObject = listsArray.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped, so the row
                                    // count can end up below the array length.
                                    if (courseObject != null) {
                                        Course course = new Course(courseObject);
                                        courseList.add(course);
                                    }
                                }
                                listAdapter.setDataList(courseList);
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                                // The test uses the array length, not the parsed count. Example: 7
                                // entries turn load-more off; exactly 10 leave it on, and if page
                                // 2 then comes back empty, the append branch turns it off.
                                if (listsArray.length()<DEFAULT_SIZE){
                                    mRecyclerView.setLoadMoreEnabled(false);
                                }else {
                                    mRecyclerView.setLoadMoreEnabled(true);
                                }
                            }else {
                               noData();
                            }
                        }
                    }else {
                        noData();
                    }
                }
                break;

            case COURSE_LIST_MORE:
                mRecyclerView.refreshComplete();
                if (result!=null){
                    String stat = result.optString("stat");
                    // A stat other than "1" or a missing data object leaves the rows and the
                    // load-more setting unchanged.
                    if (!UtilTools.isEmpty(stat)&&stat.equals("1")){
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject!=null){
                            // A local list, separate from the field, holds only this page's rows
                            // for addAll to append after those already shown.
                            List<Course> courseList=new ArrayList<>();
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray!=null&&listsArray.length()>0){
                                for (int i=0;i<listsArray.length();i++){
                                    JSONObject courseObject = listsArray.optJSONObject(i);
                                    if (courseObject!=null){
                                        Course course=new Course(courseObject);
                                        courseList.add(course);
                                    }
                                }
                            }
                            // A missing array also ends paging. An empty page still reaches
                            // addAll, which then adds nothing.
                            if (listsArray==null||listsArray.length()<DEFAULT_SIZE){
                                mRecyclerView.setLoadMoreEnabled(false);
                            }else {
                                mRecyclerView.setLoadMoreEnabled(true);
                            }
                            listAdapter.addAll(courseList);
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

        }
    }

    @Override
    protected void onFailure(String result, int where, String status) {
        // A failure stops the spinner and the rows keep their state. A failed load-more steps the
        // page counter back, so the next load-more asks for that page again.
        mRecyclerView.refreshComplete();
        if (where == COURSE_LIST_MORE) {
            page--;
        }
    }

    private void noData(){
        // Showing a ViewStub inflates it and removes the stub from the view tree, so a repeat
        // lookup by this id would return null. The stub is looked up once and kept.
        if (viewStub==null){
            viewStub = (ViewStub) findViewById(R.id.view_stub);
        }
        viewStub.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        LinearLayout nolayout=(LinearLayout) findViewById(R.id.nothing_laout);
        // Setting the listener replaces any earlier one, so repeat calls still leave a single
        // handler. A tap reloads page one as a full load, which hides the stub again when rows
        // come back.
        nolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View view) {
                requestData(1,COURSE_LIST);
            }
        });
    }
}
