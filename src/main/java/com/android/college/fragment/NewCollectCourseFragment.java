/*
 * Shows the current user's bookmarked courses with paging, opening a course detail screen on tap
 * and removing a bookmark on delete. requestData sends the mark-list request for the user id from
 * Sp with entity type "course". It tags the request with either COURSE_LIST_COLLECT, whose
 * response replaces the list, or COURSE_LIST_COLLECT_MORE, whose response is appended to the
 * adapter. The page field tracks the last page asked for: refresh resets it to 1, load more
 * advances it, and a failed load more rolls it back. A successful delete triggers a full reload,
 * and an empty or rejected first page swaps the list for a ViewStub placeholder whose layout
 * offers a reload tap.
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

/**
 * 收藏课程
 */
public class NewCollectCourseFragment extends NetWorkFragment {
    CourseListAdapter listAdapter;
    private LRecyclerView mRecyclerView;
    private List<Course> courseList = new ArrayList<>();
    /**
     * Request codes that route each response in onSuccess: first page, appended page, and bookmark
     * delete.
     */
    private static final int COURSE_LIST_COLLECT = 2001;
    private static final int COURSE_LIST_COLLECT_MORE = 2002;
    private static final int DELETE_ITEM = 2003;
    /**
     * Last page requested; starts at 1 to match the first refresh.
     */
    private int page = 1;
    private static final int DEFAULT_SIZE = 10;
    /**
     * Empty-state placeholder, looked up lazily in noData and null until then.
     */
    ViewStub viewStub;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_new_collect, null);
    }

    LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView = (LRecyclerView) findViewById(R.id.list);
        listAdapter = new CourseListAdapter(getActivity(), true);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page before the request keeps later load-more calls counting from 1.
                page = 1;
                requestData(1, COURSE_LIST_COLLECT);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is advanced before the request; e.g. after page 3 has loaded this asks for
                // 4, and if that fails onFailure puts page back to 3 so the next attempt asks for
                // 4 again.
                page++;
                requestData(page, COURSE_LIST_COLLECT_MORE);
            }
        });
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setRefreshing(true);
        // Load more starts off and is enabled in onSuccess only after a full first page arrives.
        mRecyclerView.setLoadMoreEnabled(false);

        listAdapter.setOnItemClickListener(itemclick);
        listAdapter.setOnDelItemClickListener(deleteiItemListener);
    }

    private CourseListAdapter.OnItemClickListener itemclick = new CourseListAdapter.OnItemClickListener() {
        @Override
        public void itemClick(Course course) {
            if (course != null) {
                // Unlike the course list screen, every bookmarked course opens the online detail
                // screen regardless of its online flag.
                Intent intent = new Intent(getActivity(), NewCourseDetailActivity.class);
                intent.putExtra("title", course.getTitle());
                intent.putExtra("id", course.getId());
                startActivity(intent);
            }
        }
    };
    private CourseListAdapter.OnDelItemListener deleteiItemListener = new CourseListAdapter.OnDelItemListener() {
        @Override
        public void delItem(Course course) {
            // Deletes the bookmark by course id, user id and entity type "course"; the list is
            // reloaded only once onSuccess sees stat "1" for DELETE_ITEM.
            sendConnection(HttpRequest.HttpMethod.GET, "http://backend.example/frontend/web/index.php?r=mark/delete", new String[]{"entity_id", "user_id", "entity_type"}, new String[]{course.getId(), Sp.getUserId(), "course"}, DELETE_ITEM, true);
        }
    };

    private void requestData(int mPage, int where) {
        // Sends limit rather than size for the row count, e.g. page "2" and limit "10"; the
        // caller's where code decides whether the response replaces or appends.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.example/frontend/web/index.php?r=user/marklist", new String[]{
                        "page", "limit", "user_id", "entity_type",},
                new String[]{mPage + "", DEFAULT_SIZE + "", Sp.getUserId(), "course"},
                where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case COURSE_LIST_COLLECT: {
                // The refresh indicator ends before parsing, in every outcome.
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");

                    // A null result changes nothing, but a stat other than "1" shows the empty
                    // placeholder.
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            courseList.clear();
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray != null && listsArray.length() > 0) {
                                // Hides the placeholder again if an earlier empty response had
                                // shown it, and brings the list back into view.
                                if (viewStub != null) {
                                    viewStub.setVisibility(View.GONE);
                                }
                                mRecyclerView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject courseObject = listsArray.optJSONObject(i);
                                    if (courseObject != null) {
                                        Course course = new Course(courseObject);
                                        courseList.add(course);
                                    }
                                }
                                listAdapter.setDataList(courseList);
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                                // A short page means there are no more rows: e.g. 7 items disables
                                // load more, while exactly 10 enables it even if the next page
                                // turns out to be empty.
                                if (listsArray.length() < DEFAULT_SIZE) {
                                    mRecyclerView.setLoadMoreEnabled(false);
                                } else {
                                    mRecyclerView.setLoadMoreEnabled(true);
                                }
                            } else {
                                // A data object with a missing or empty lists array also counts as
                                // no bookmarks.
                                noData();
                            }
                        }
                    } else {
                        noData();
                    }
                }
            }
            break;
            case COURSE_LIST_COLLECT_MORE: {

                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");

                    if (!UtilTools.isEmpty(status)) {
                        if (status.equals("1")) {
                            JSONObject jsonObject = result.optJSONObject("data");
                            if (jsonObject != null) {
                                // Appended rows go into a fresh list passed to addAll, so rows
                                // already shown stay in place.
                                List<Course> courses = new ArrayList<>();
                                JSONArray listsArray = jsonObject.optJSONArray("lists");
                                if (listsArray != null && listsArray.length() > 0) {
                                    for (int i = 0; i < listsArray.length(); i++) {
                                        JSONObject courseObject = listsArray.optJSONObject(i);
                                        if (courseObject != null) {
                                            Course course = new Course(courseObject);
                                            courses.add(course);
                                        }
                                    }
                                }

                                // A missing lists array disables load more, just as an empty or
                                // short one does.
                                if (listsArray == null || listsArray.length() < DEFAULT_SIZE) {
                                    mRecyclerView.setLoadMoreEnabled(false);
                                } else {
                                    mRecyclerView.setLoadMoreEnabled(true);
                                }
                                listAdapter.addAll(courses);
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
                break;
            }
            case DELETE_ITEM: {
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status)) {
                        if (status.equals("1")) {
                            // A successful delete resets page and reloads through the replacing
                            // code, so paging restarts from the new first response.
                            page = 1;
                            requestData(0, COURSE_LIST_COLLECT);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Every failure stops the indicator; only an append failure changes page, and a failed
        // delete is not retried.
        mRecyclerView.refreshComplete();
        if (where == COURSE_LIST_COLLECT_MORE) {
            page--;
        }
    }

    private void noData() {
        // The stub is found once and kept, so later calls reuse the same reference.
        if (viewStub == null) {
            viewStub = (ViewStub) findViewById(R.id.view_stub);
        }
        // Making a ViewStub visible inflates its layout on first use, which is why nothing_laout
        // is looked up only afterwards.
        viewStub.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        LinearLayout reloadLayout = (LinearLayout) findViewById(R.id.nothing_laout);
        // Each noData call sets a new listener, replacing the earlier one; a tap requests page 1
        // through the replacing code.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData(1, COURSE_LIST_COLLECT);
            }
        });

    }
}
