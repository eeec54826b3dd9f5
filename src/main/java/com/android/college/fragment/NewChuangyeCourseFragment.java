/*
 * Shows a pull-to-refresh list of courses from the course index endpoint and opens a detail screen
 * when one is tapped. onCreate wires an LRecyclerView to a CourseListAdapter wrapped in an
 * LRecyclerViewAdapter, and the refresh listener is the only caller of requestData. requestData
 * tags its GET request with COURSE_LIST, and onSuccess parses only responses carrying that code,
 * rebuilding courseList and handing it to the adapter. The item listener picks the online or
 * offline detail screen from the course's online flag. Load more is switched off and requestData
 * is only called with page 0, so only the first page is ever shown.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.college.R;
import com.android.college.activity.NewCourseDetailActivity;
import com.android.college.activity.NewCourseOfflineDetailActivity;
import com.android.college.adapter.CourseListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.Course;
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

public class NewChuangyeCourseFragment extends NetWorkFragment {
    CourseListAdapter listAdapter;
    private LRecyclerView mRecyclerView;
    private List<Course> courseList = new ArrayList<>();
    /**
     * Request code passed to sendConnection and matched in onSuccess to recognise the course list
     * response.
     */
    private static final int COURSE_LIST = 3001;
    private int page = 0;
    private static final int DEFAULT_SIZE = 10;
    /**
     * Wraps listAdapter for LRecyclerView; it is the adapter that gets notified after
     * listAdapter's data is replaced.
     */
    LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_chuangke, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerView = (LRecyclerView) findViewById(R.id.list);
        listAdapter = new CourseListAdapter(getActivity(), false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Every refresh asks for page 0 with DEFAULT_SIZE rows and replaces the list
                // rather than appending to it.
                requestData(0);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setRefreshing(true);
        // With load more disabled, pages beyond the first are not requested.
        mRecyclerView.setLoadMoreEnabled(false);
        listAdapter.setOnItemClickListener(detailListener);
    }

    private CourseListAdapter.OnItemClickListener detailListener = new CourseListAdapter.OnItemClickListener() {
        @Override
        public void itemClick(Course course) {
            if (course != null) {
                // Only an online value of exactly "1" opens the online detail screen; an empty
                // value or anything else, such as "0", falls through to the offline screen.
                if (!UtilTools.isEmpty(course.getOnline()) && course.getOnline().equals("1")) {
                    Intent intent = new Intent(getActivity(), NewCourseDetailActivity.class);
                    // Both detail screens receive the same "title" and "id" extras.
                    intent.putExtra("title", course.getTitle());
                    intent.putExtra("id", course.getId());
                    startActivity(intent);
                    Log.e("TAG", "on line");
                } else {
                    Intent intent = new Intent(getActivity(), NewCourseOfflineDetailActivity.class);
                    intent.putExtra("title", course.getTitle());
                    intent.putExtra("id", course.getId());
                    startActivity(intent);
                    Log.e("TAG", "off line");
                }
            }
        }
    };

    private void requestData(int mPage) {
        // page and size go as string query values, e.g. page "0" and size "10".
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.example/frontend/web/index.php?r=course/index", new String[]{
                        "page", "size"},
                new String[]{mPage + "", DEFAULT_SIZE + ""},
                COURSE_LIST, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case COURSE_LIST:
                // The refresh indicator is ended before any parsing, so it stops even when the
                // body is null or stat is not "1".
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status)) {
                        if (status.equals("1")) {
                            JSONObject jsonObject = result.optJSONObject("data");
                            if (jsonObject != null) {
                                // courseList is cleared only once a data object is present, so a
                                // response with a bad stat or no data leaves the previous rows
                                // showing.
                                courseList.clear();
                                JSONArray listsArray = jsonObject.optJSONArray("lists");
                                // A missing or empty lists array still reaches setDataList below
                                // with the cleared list, so the screen shows no rows.
                                if (listsArray != null && listsArray.length() > 0) {
                                    for (int i = 0; i < listsArray.length(); i++) {
                                        JSONObject courseObject = listsArray.optJSONObject(i);
                                        // Entries that are not JSON objects are skipped instead of
                                        // failing the whole page.
                                        if (courseObject != null) {
                                            Course course = new Course(courseObject);
                                            courseList.add(course);
                                        }
                                    }
                                }

                                // The same courseList instance is handed over on every response;
                                // the wrapper is then notified so LRecyclerView redraws.
                                listAdapter.setDataList(courseList);
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // On failure only the refresh indicator is stopped; rows from the last successful response
        // stay on screen.
        mRecyclerView.refreshComplete();


    }
}
