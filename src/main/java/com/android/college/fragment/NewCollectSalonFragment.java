/*
 * Shows the signed-in user's saved salons in a list with pull-to-refresh and load more. onCreate
 * attaches the adapters and the refresh, load-more, tap and delete listeners. Each of them calls
 * sendConnection with a request code. onSuccess uses that code to replace the list, append a page,
 * or reload after a delete. Paging here starts from page 0. The page field is shared between the
 * listeners and onFailure. noData replaces the list with an empty view that can be tapped to
 * reload.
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

/**
 * 描述：收藏的沙龙
 */
public class NewCollectSalonFragment extends NetWorkFragment {
    /**
     * Request codes passed to sendConnection. onSuccess branches on them, and onFailure looks only
     * for USER_SALON_MORE.
     */
    private static final int USER_SALON = 10002;
    private static final int USER_SALON_MORE = 10003;
    private static final int DELETE_ITEM = 10004;
    /**
     * Null until noData first finds it; the cached stub is used on later calls and when a full
     * reload hides it again.
     */
    ViewStub viewStub;
    SalonListAdapter listAdapter;
    /**
     * Filled only by full reloads in the USER_SALON branch; load-more pages reach the adapter
     * through addAll.
     */
    List<Course> courseList = new ArrayList<>();
    private LRecyclerView mRecyclerView;
    LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Page numbering for salons starts at 0. Refresh sets 0, load more raises it before asking,
     * and a failed load more lowers it again.
     */
    int page = 0;
    /**
     * Opens the salon detail screen with the item's id and title as extras. A null course is
     * ignored.
     */
    private SalonListAdapter.OnItemClickListener itemListener = new SalonListAdapter.OnItemClickListener() {
        @Override
        public void itemClick(Course course) {
            if (course != null) {
                Intent intent = new Intent(getActivity(), NewSalonDetailActivity.class);
                intent.putExtra("id", course.getId());
                intent.putExtra("title", course.getTitle());
                startActivity(intent);
            }
        }
    };
    private SalonListAdapter.OnDelItemListener deleteiItemListener = new SalonListAdapter.OnDelItemListener() {
        @Override
        public void delItem(Course course) {
            // Removes this salon from the user's saved list on the server, with entity type
            // "salon". The list changes only after the DELETE_ITEM reply reloads it.
            sendConnection(HttpRequest.HttpMethod.GET, "http://backend.example/frontend/web/index.php?r=mark/delete", new String[]{"entity_id", "user_id", "entity_type"}, new String[]{course.getId(), Sp.getUserId(), "salon"}, DELETE_ITEM, true);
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
        listAdapter = new SalonListAdapter(getActivity(), true);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(22);//设置下拉刷新Progress的样式
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // page is reset together with the request, so the next load more asks for page 1.
                page = 0;
                requestData(0, USER_SALON);
            }
        });
        mRecyclerView.setPullRefreshEnabled(true);
        // The refresh listener is already set above, so a refresh started here is handled.
        mRecyclerView.setRefreshing(true);
        mRecyclerView.setLoadMoreEnabled(true);//加载更多
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request. onFailure lowers it if the call fails, so the same
                // page is retried.
                page++;
                requestData(page, USER_SALON_MORE);
            }
        });

        listAdapter.setOnItemClickListener(itemListener);
        listAdapter.setOnDelItemClickListener(deleteiItemListener);
    }

    private void requestData(int page, int where) {
        // Requests 10 rows for the given page and entity type "salon". The < 10 checks in
        // onSuccess depend on this limit.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.example/frontend/web/index.php?r=user/marklist", new String[]{"page", "limit", "user_id", "entity_type"}, new String[]{page + "", 10 + "", Sp.getUserId(), "salon"}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case USER_SALON:
                // The spinner is stopped before the reply is inspected. A null result changes
                // nothing else.
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String stat = result.optString("stat");
                    // A stat other than "1" shows the empty view. A stat of "1" without a data
                    // object leaves the list as it was.
                    if (!UtilTools.isEmpty(stat) && stat.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // The old rows are cleared so a reload replaces them rather than
                            // duplicating them.
                            courseList.clear();
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray != null && listsArray.length() > 0) {
                                // Hides the empty view only if it is currently showing.
                                if (viewStub != null && viewStub.getVisibility() == View.VISIBLE) {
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
                                // For example, 4 rows ends paging by switching load more off,
                                // while 10 rows leaves it on.
                                if (listsArray.length() < 10) {
                                    mRecyclerView.setLoadMoreEnabled(false);
                                } else {
                                    mRecyclerView.setLoadMoreEnabled(true);
                                }
                            } else {
                                noData();
                            }
                        }
                    } else {
                        noData();
                    }
                }
                break;
            case USER_SALON_MORE:
                // Appends a further page. Entries that are not JSON objects are dropped, so fewer
                // than the array's length may be added.
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            List<Course> courses = new ArrayList<>();
                            if (listsArray != null && listsArray.length() > 0) {
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject courseObject = listsArray.optJSONObject(i);
                                    if (courseObject != null) {
                                        Course course = new Course(courseObject);
                                        courses.add(course);
                                    }
                                }
                            }
                            // A missing array counts as a short page, so load more is switched
                            // off.
                            if (listsArray == null || listsArray.length() < 10) {
                                mRecyclerView.setLoadMoreEnabled(false);
                            } else {
                                mRecyclerView.setLoadMoreEnabled(true);
                            }
                            listAdapter.addAll(courses);

                            mLRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case DELETE_ITEM:
                if(result!=null){
                    String status=result.optString("stat");
                    // A successful delete resets paging to page 0 and reloads the list, so the
                    // deleted salon disappears.
                    if(!UtilTools.isEmpty(status)&&status.equals("1")){
                       page = 0;
                       requestData( 0,USER_SALON);
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // The spinner stops on any failure. Only a failed load more steps page back; for example,
        // 2 returns to 1.
        mRecyclerView.refreshComplete();
        if (where == USER_SALON_MORE) {
            page--;
        }
    }

    private void noData() {
        // The stub is found once. Making a ViewStub visible inflates its layout the first time,
        // and the nothing_laout view is looked up after that.
        if (viewStub == null) {
            viewStub = (ViewStub) findViewById(R.id.view_stub);
        }
        viewStub.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        LinearLayout noLlayout = (LinearLayout) findViewById(R.id.nothing_laout);
        // A tap on the empty view reloads page 0. A new listener replaces the old one each time
        // noData runs.
        noLlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData( 0,USER_SALON);
            }
        });
    }
}
