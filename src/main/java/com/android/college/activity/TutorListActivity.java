/*
 * Shows a paged list of tutors, ten per page, loaded with the inherited sendConnection and
 * extended by pulling up from the bottom of the list. The first page uses request code TUTOR_LIST,
 * which either fills the adapter or swaps the list for an empty-state stub. Later pages use
 * TUTOR_LIST_MORE, which appends the new rows and ends the refresh. page and cnt are overwritten
 * from each response and drive the refresh listener's choice of whether more pages remain. Tapping
 * a row opens TutorDetailActivity with that tutor's id.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.TutorListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Tutor;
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

/**
 * 导师列表
 */
public class TutorListActivity extends NetWorkActivity {

    private static final int TUTOR_LIST_MORE = 60003;
    private static final int TUTOR_LIST = 60004;

    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;

    /**
     * Index of the page last loaded; it starts at 0 for the first request and is replaced by the
     * server's page field on each success.
     */
    private int page = 0;
    private TutorListAdapter adapter;
    /**
     * Total tutor count reported by the server, compared with page * 10 to decide whether more
     * pages exist.
     */
    private int cnt;
    private ViewStub mViewStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_list);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "创业导师");
        setLeftIC(true, R.mipmap.nav_icon_back);
        adapter = new TutorListAdapter(this);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling from the end is enabled, so the listener handles loading more, not
        // reloading from the top.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        adapter.setOnItemClickTutorListener(itemListener);
        getTutorList(page, "", TUTOR_LIST);
    }

    private void getTutorList(int page, String keyword, int where) {
        String[] key = new String[]{"page", "size", "keyword"};
        // Page size is fixed at "10" and must match the 10 used in the refresh listener's check.
        String[] value = new String[]{page + "", "10", keyword};
        sendConnection(HttpRequest.HttpMethod.GET, "http://api.college-app.example/frontend/web/index.php?r=v1/tutor/list", key, value, where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case TUTOR_LIST_MORE:
                if (result != null) {
                    // Only non-null entries are appended; an empty or missing lists array appends
                    // nothing, but the refresh indicator is still cleared below.
                    page = result.optInt("page");
                    cnt = result.optInt("cnt");
                    JSONArray jsonArray = result.optJSONArray("lists");
                    List<Tutor> getList = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            if (object != null) {
                                Tutor tutor = new Tutor(object);
                                getList.add(tutor);
                            }
                        }
                        adapter.addData(getList);

                    }
                }
                refreshListView.onRefreshComplete();
                break;

            case TUTOR_LIST:
                if (result != null) {
                    page = result.optInt("page");
                    cnt = result.optInt("cnt");
                    JSONArray jsonArray = result.optJSONArray("lists");
                    List<Tutor> getList = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Hides a stub shown by an earlier empty response before data is shown.
                        if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
                            mViewStub.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            if (object != null) {
                                Tutor tutor = new Tutor(object);
                                getList.add(tutor);
                            }
                            adapter.setData(getList);
                        }
                    } else {
                        // 数据为空
                        refreshNoDateView();
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        if (where == TUTOR_LIST_MORE) {
            // Undoes the page++ from the refresh listener so the next pull asks for the same page
            // again.
            page--;
            refreshListView.onRefreshComplete();
        }
    }


    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // With page 1 and cnt 25, 10 < 25, so page 2 is requested; with page 3 and cnt 25, 30
            // >= 25, so no request is sent and GetDataTask runs on the list instead.
            if (page * 10 >= cnt) {
                new GetDataTask(TutorListActivity.this, refreshListView).execute();
            } else {
                page++;
                getTutorList(page, "", TUTOR_LIST_MORE);
            }
        }
    };

    /**
     * 无数据的时候显示
     */
    private void refreshNoDateView() {
        // After the first inflate the stub leaves the view hierarchy, so a later lookup finds null
        // and only the list is hidden.
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }

    private TutorListAdapter.OnClickTutorItemListener itemListener = new TutorListAdapter.OnClickTutorItemListener() {
        @Override
        public void item(Tutor tutor) {
            // Rows without a tutor or an id are ignored.
            if (tutor != null && !UtilTools.isEmpty(tutor.getId())) {
                Intent intent = new Intent(TutorListActivity.this, TutorDetailActivity.class);
                intent.putExtra(TutorDetailActivity.TUTOR_ID, tutor.getId());
                TutorListActivity.this.startActivity(intent);
            }
        }
    };


    @OnClick(R.id.left_back)
    public void back(View view) {
        finish();
    }

}
