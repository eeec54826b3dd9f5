/*
 * Shows one user's time-bank records as a paged list, fetched 10 at a time with status 4, and
 * opens BanktimeDetailActivity when a row is tapped. onCreate wires the pull-to-refresh list and
 * has getList request the first page. Results come back in onSuccess or onFailure, tagged with the
 * request code given to getList. The first-page code replaces the adapter data or shows the empty
 * view, and the more code appends. The refresh listener and the callbacks share page and cnt, and
 * setId must run before onCreate.
 */
package com.android.college.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.android.college.R;
import com.android.college.activity.BanktimeDetailActivity;
import com.android.college.adapter.BankTimeListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.BankTime;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.GetDataTask;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 完成的课程
 *
 */
public class BanktimeDoneFragment extends NetWorkFragment {

    // 定义固定码
    private static final int BANK_TIME_DONE = 40003;
    /**
     * Both codes go out as the where argument of sendConnection and come back in onSuccess and
     * onFailure, which is how a first load is told apart from an appended page.
     */
    private static final int BANK_TIME_MORE_DONE = 40004;

    private BankTimeListAdapter adapter;
    /**
     * The refresh listener raises this before each request, onSuccess overwrites it with the
     * server's page and onFailure lowers it after a failed load.
     */
    private int page = 0;
    /**
     * Compared with page * 10 to decide whether more rows remain; while it is still 0, page 0
     * gives 0 >= 0, so no further page is requested.
     */
    private int cnt; // 总条数
    private String mUserId;
    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private ViewStub mViewStub;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_banktime_doing, null);
    }

    public void setId(String userID) {
        mUserId = userID;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BankTimeListAdapter(getActivity());

        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only a pull at the bottom fires refreshListener, which loads the next page instead of
        // reloading the first.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setOnItemClickListener(itemClickListener);

        // The first request sends page 0 with the first-load code, so its result replaces the
        // adapter contents.
        getList(page, BANK_TIME_DONE, mUserId);
    }

    private void getList(int page, int where, String mUserId) {
        // Page size 10 must match the 10 in the refresh listener's check, and the status value is
        // what separates this list from the other two fragments.
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college.example/frontend/web/index.php?r=v1/my/timebank",
                new String[]{"user_id", "page", "size", "status"},
                new String[]{mUserId, page + "", 10 + "", 4 + ""},
                where, true);

    }

    // listview 的默认事件
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            if (adapterView != null) {
                BankTime bank = (BankTime) adapterView.getItemAtPosition(position);
                // A row with no item or an empty id does nothing.
                if (bank != null && !UtilTools.isEmpty(bank.getId())) {
                    Intent intent = new Intent(getActivity(), BanktimeDetailActivity.class);
                    intent.putExtra("bank_Id", bank.getId());
                    startActivity(intent);
                }
            }
        }
    };

    private final PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // For example, cnt 25 and page 2 give 20 < 25, so page 3 is requested; at page 3, 30
            // >= 25, so GetDataTask runs and nothing is requested.
            if (page * 10 >= cnt) {
                new GetDataTask(getActivity(), refreshListView).execute();
            } else {
                // Raised before the request so that getList sends the next page; onFailure undoes
                // the step.
                page++;
                getList(page, BANK_TIME_MORE_DONE, mUserId);
            }
        }
    };

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case BANK_TIME_DONE:
                if (result != null) {
                    // The server's values replace the local cnt and page, so the next pull checks
                    // against the server's count.
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    List<BankTime> listData = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        if (listData != null) {
                            listData.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                BankTime bankTime = new BankTime(object);
                                listData.add(bankTime);
                            }
                        }
                        // setData replaces what the adapter held, while the more branch uses
                        // addData to append.
                        adapter.setData(listData);
                    } else {
                        refreshNoDateView();
                    }
                }

                break;
            case BANK_TIME_MORE_DONE:
                if (result != null) {
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    List<BankTime> listData = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        if (listData != null) {
                            listData.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                BankTime bankTime = new BankTime(object);
                                listData.add(bankTime);
                            }
                        }
                        adapter.addData(listData);
                    }
                }
                // Runs after every successful more result, null or empty included, so the pull
                // indicator stops.
                refreshListView.onRefreshComplete();
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Only a failed more load rolls back page and stops the indicator; a failed first load
        // only shows the message.
        if (where == BANK_TIME_MORE_DONE) {
            page--;
            refreshListView.onRefreshComplete();
        }
        UtilTools.showToast(getActivity(), result);
    }

    /**
     * 无数据时显示的方法
     */
    private void refreshNoDateView() {
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            // Inflation is skipped when no stub is found, but the list is hidden either way.
            mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }
}
