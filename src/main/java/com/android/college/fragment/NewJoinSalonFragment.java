/*
 * Loads a paged list of salons for the user id from Sp.getUserId into a pull-to-refresh list with
 * load-more, parsing each entry as a Course. Paging here counts from 0. Refresh resets page to 0
 * and sends USER_SALON, whose response replaces the rows, while load-more raises page and sends
 * USER_SALON_MORE, whose response is appended. onSuccess and onFailure pick their branch from the
 * code returned as where. A full load with no entries or a failed stat shows an empty view whose
 * tap reloads page 0, and a tapped row opens the salon detail screen.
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
import com.android.college.activity.NewSalonDetailActivity;
import com.android.college.adapter.SalonListAdapter;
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

public class NewJoinSalonFragment  extends NetWorkFragment {

    /**
     * Request codes handed to sendConnection and returned as where; the two must differ so a
     * response reaches the right branch.
     */
    private static final int USER_SALON  = 10002;
    private static final int USER_SALON_MORE  = 10003;

    private LRecyclerView mRecyclerView;
    SalonListAdapter listAdapter;
    LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Rows of the latest full load, cleared and refilled on each successful USER_SALON response.
     */
    List<Course> courseList=new ArrayList<>();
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
        listAdapter = new SalonListAdapter(getActivity(), false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for page 0, so the first load-more after it asks for page 1.
                page = 0;
                requestData(0, USER_SALON);
            }
        });
        mRecyclerView.setPullRefreshEnabled(true);
        // Starts in the refreshing state; each onSuccess and onFailure branch calls
        // refreshComplete to end it.
        mRecyclerView.setRefreshing(true);
        // Load-more starts on; each response then sets it again from its entry count.
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page ++;
                requestData(page,USER_SALON_MORE);
            }
        });
        // itemListener is a field initializer, so it is already set here even though it is
        // declared below.
        listAdapter.setOnItemClickListener(itemListener);
    }

    private SalonListAdapter.OnItemClickListener itemListener =new SalonListAdapter.OnItemClickListener() {
        @Override
        public void itemClick(Course course) {
            if (course!=null){
                Intent intent=new Intent(getActivity(),NewSalonDetailActivity.class);
                intent.putExtra("id",course.getId());
                intent.putExtra("title",course.getTitle());
                startActivity(intent);
            }
        }
    };
    /**
     * Declared after the listener but still set to 0 when the fragment is built, before any
     * callback can run.
     */
    int page=0;

    /**
     * The page parameter hides the field, so this sends what the caller passes and leaves the
     * field alone. Size is fixed at 10 and must match the check of 10 in onSuccess. Example:
     * requestData(1, USER_SALON_MORE) sends page=1 and size=10.
     */
    private void requestData(int page, int what){
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college.example/frontend/web/index.php?r=user/salon",
                new String[]{"page","size","user_id"},
                new String[]{page+"",10+"", Sp.getUserId()},
                what,
                true
        );
    }
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case USER_SALON:
                // Ends the spinner before any check, so it also stops on a null body.
                mRecyclerView.refreshComplete();
                if (result!=null){
                    String stat = result.optString("stat");
                    // Only a stat of exactly "1" passes; anything else shows the empty view, while
                    // a missing data object leaves the screen as it was.
                    if (!UtilTools.isEmpty(stat)&&stat.equals("1")){
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject!=null){
                            // Rows are cleared before the array is checked, so the field holds
                            // only this response.
                            courseList.clear();
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray!=null&&listsArray.length()>0){
                                // The stub is only hidden if it is showing; it stays null until
                                // noData first runs.
                                if (viewStub!=null&&viewStub.getVisibility()==View.VISIBLE){
                                    viewStub.setVisibility(View.GONE);
                                }
                                mRecyclerView.setVisibility(View.VISIBLE);
                                for (int i=0;i<listsArray.length();i++){
                                    JSONObject courseObject = listsArray.optJSONObject(i);
                                    if (courseObject!=null){
                                        Course course=new Course(courseObject);
                                        courseList.add(course);
                                    }
                                }
                                listAdapter.setDataList(courseList);
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                                // Uses the array length, not the parsed count. Example: 9 entries
                                // turn load-more off; 10 leave it on, and the next page is then
                                // asked for.
                                if (listsArray.length()<10){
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

            case USER_SALON_MORE:
                mRecyclerView.refreshComplete();
                if (result!=null){
                    String stat = result.optString("stat");
                    if (!UtilTools.isEmpty(stat)&&stat.equals("1")){
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject!=null){
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            // A local list holding only this page's rows, so addAll appends them
                            // after those already shown.
                            List<Course> courses =new ArrayList<>();
                            if (listsArray!=null&&listsArray.length()>0){
                                for (int i=0;i<listsArray.length();i++){
                                    JSONObject courseObject = listsArray.optJSONObject(i);
                                    if (courseObject!=null){
                                        Course course=new Course(courseObject);
                                        courses.add(course);
                                    }
                                }
                            }

                            // A missing array also ends paging, and an empty page appends nothing.
                            if (listsArray==null||listsArray.length()<10){
                                mRecyclerView.setLoadMoreEnabled(false);
                            }else {
                                mRecyclerView.setLoadMoreEnabled(true);
                            }
                            listAdapter.addAll(courses);
                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

        }
    }
    @Override
    protected void onFailure(String result, int where, String status) {
        // A failure stops the spinner and leaves the rows as they were. A failed load-more steps
        // page back, so the next load-more asks for that page again.
        mRecyclerView.refreshComplete();
        if (where == USER_SALON_MORE) {
            page--;
        }
    }

    private void noData(){
        // Showing a ViewStub inflates it and removes the stub from the view tree, so a repeat
        // lookup would return null. The stub is looked up once and kept, and shows its view again.
        if (viewStub==null){
            viewStub = (ViewStub) findViewById(R.id.view_stub);
        }
        viewStub.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        LinearLayout nolayout = (LinearLayout) findViewById(R.id.nothing_laout);
        // Setting the listener replaces any earlier one, so repeat calls leave one handler. A tap
        // reloads page 0 as a full load.
        nolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View view) {
                requestData(0, USER_SALON);
            }
        });
    }
}
