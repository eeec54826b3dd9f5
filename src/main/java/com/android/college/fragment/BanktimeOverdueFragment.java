/*
 * Lists one user's time-bank records that are requested with status 3, ten per page, and opens a
 * record's detail screen on tap. onCreate sets up the list and asks getList for the first page.
 * Each reply reaches onSuccess or onFailure with the request code that getList passed on. A
 * first-page reply fills the adapter or shows the empty view, and a more reply appends. page and
 * cnt are shared between the refresh listener and those callbacks, and mUserId must be set through
 * setId before onCreate.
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
 * 已逾期的课程
 *
 */
public class BanktimeOverdueFragment extends NetWorkFragment {

    // 定义固定码
    private static final int BANK_TIME_OVERDUE = 20003;
    /**
     * These codes are handed to sendConnection as where and returned to the callbacks, so a first
     * load and an appended page are handled apart.
     */
    private static final int BANK_TIME_MORE_OVERDUE = 20004;

    private BankTimeListAdapter adapter;
    /**
     * Current page: raised by the refresh listener, replaced by the server's page on success and
     * lowered after a failed load of more.
     */
    private int page = 0;
    /**
     * Checked against page * 10; until the first reply sets it, it is 0, so a pull at page 0 finds
     * 0 >= 0 and requests nothing.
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
        // Pulling at the end of the list is the only gesture that fires refreshListener, and it is
        // used for paging.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setOnItemClickListener(itemClickListener);

        // Page 0 is sent with the first-load code, so the reply replaces the adapter contents.
        getList(page, BANK_TIME_OVERDUE, mUserId);
    }

    private void getList(int page, int where, String mUserId) {
        // The size of 10 must stay in step with the 10 in the refresh check, and status 3 is what
        // distinguishes this list from the other two fragments.
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college.example/frontend/web/index.php?r=v1/my/timebank",
                new String[]{"user_id", "page", "size", "status"},
                new String[]{mUserId, page + "", 10 + "", 3 + ""},
                where, true);

    }

    // listview 的默认事件
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            if (adapterView != null) {
                BankTime bank = (BankTime) adapterView.getItemAtPosition(position);
                // Rows with no item or an empty id are ignored.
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
            // With cnt 12 and page 1, 10 < 12 and page 2 is fetched; at page 2, 20 >= 12, so
            // GetDataTask runs and no request is sent.
            if (page * 10 >= cnt) {
                new GetDataTask(getActivity(), refreshListView).execute();
            } else {
                // The page is raised first so getList asks for the next one; onFailure reverses
                // this.
                page++;
                getList(page, BANK_TIME_MORE_OVERDUE, mUserId);
            }
        }
    };

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case BANK_TIME_OVERDUE:
                if (result != null) {
                    // cnt and page take the server's values, which the next pull's check then
                    // uses.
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
                        // Replaces the adapter's data, while the more branch appends with addData.
                        adapter.setData(listData);
                    } else {
                        refreshNoDateView();
                    }
                }

                break;
            case BANK_TIME_MORE_OVERDUE:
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
                // Called after every successful more reply, even a null or empty one, so the pull
                // indicator stops.
                refreshListView.onRefreshComplete();
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // A failed more load rolls page back and stops the indicator; a failed first load only
        // shows the toast.
        if (where == BANK_TIME_MORE_OVERDUE) {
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
            // When no stub is found, inflation is skipped and the list is still hidden.
            mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }
}
