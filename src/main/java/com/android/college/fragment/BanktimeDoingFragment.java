/*
 * Lists one user's in-progress time-bank entries, ten per page, and opens a detail screen for a
 * tapped entry. The caller supplies the user id through setId, and onCreate sends it with the
 * first request, so setId has to come before onCreate. Each request carries the user id, the page,
 * size 10 and status 1, plus a tag that onSuccess and onFailure switch on. The first load replaces
 * the adapter data or shows the empty view, and a bottom pull appends the next page while page *
 * 10 is below cnt. Every failure shows the returned message as a toast.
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
 * 时间银行进行中fragment
 */
public class BanktimeDoingFragment extends NetWorkFragment {

    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    /**
     * Page last reported by the server; raised before a load-more and stepped back if it fails.
     */
    private int page = 0;
    /**
     * Total entry count from the server; a missing key leaves it 0 through optInt, which ends
     * paging.
     */
    private int cnt;
    private BankTimeListAdapter adapter;
    /**
     * Tags returned as where to tell the first load from a load-more.
     */
    private static final int BANK_TIME_DOING = 50003;
    private static final int BANK_TIME_MORE_DOING = 50004;
    /**
     * User id sent as user_id; it stays null unless setId is called first.
     */
    private String mUserId;
    private ViewStub mViewStub;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_banktime_doing, null);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }
    /**
     * Stores the id used by every later request; calling it after onCreate only affects load-more
     * requests.
     */
    public void setId(String ID){
        mUserId = ID;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BankTimeListAdapter(getActivity());
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling past the end fires refreshListener, so the gesture loads more entries.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setOnItemClickListener(itemClickListener);
        // The first load sends page 0, so its result goes through setData.
        getList(page, BANK_TIME_DOING, mUserId);
    }

    private void getList(int page, int where, String mUserId) {
        // Uses the sendConnection overload that takes parameter names and values together, sending
        // user_id, page, size 10 and status 1.
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college-app.example/frontend/web/index.php?r=v1/my/timebank", new String[]{"user_id", "page", "size", "status"},
                new String[]{mUserId, page + "", "10", 1 + ""}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case BANK_TIME_DOING:
                if (result != null) {
                    cnt = result.optInt("cnt");
                    // page comes from the response, so the next page * 10 < cnt check uses the
                    // server's page number.
                    page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    List<BankTime> timeList = new ArrayList<>();
                    // A first load with no entries hides the list and shows the empty view
                    // instead.
                    if (null != array && array.length() > 0) {
                        if (timeList != null) {
                            timeList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            // optJSONObject returns null for entries that are not objects; those
                            // are skipped.
                            if (object != null) {
                                BankTime bankTime = new BankTime(object);
                                timeList.add(bankTime);
                            }
                        }
                        adapter.setData(timeList);
                    } else {
                        refreshNoDateView();
                    }
                }
                break;
            case BANK_TIME_MORE_DOING:
                if (result != null) {
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    List<BankTime> timeList = new ArrayList<>();
                    if (null != array && array.length() > 0) {
                        if (timeList != null) {
                            timeList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                BankTime bankTime = new BankTime(object);
                                timeList.add(bankTime);
                            }
                        }
                        // Appends the new page; an empty array adds nothing and keeps the list
                        // visible.
                        adapter.addData(timeList);
                    }
                }
                // Stops the pull indicator after every successful load-more, even when the result
                // is null.
                refreshListView.onRefreshComplete();
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // A failed load-more rolls page back so the next pull asks for the same page again, then
        // stops the indicator.
        if (where == BANK_TIME_MORE_DOING) {
            page--;
            refreshListView.onRefreshComplete();
        }
        // Runs for both tags, so a failed first load also shows the returned message.
        UtilTools.showToast(getActivity(), result);
    }
    /**
     * listview点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (adapterView != null) {
                // getItemAtPosition resolves the position through the list's own adapter, and the
                // item is cast to BankTime.
                BankTime bankItem = (BankTime) adapterView.getItemAtPosition(i);
                // Only entries with a non-empty id open the detail screen, and only the id is
                // passed, as bank_Id.
                if (bankItem != null && !UtilTools.isEmpty(bankItem.getId())) {
                    Intent intent = new Intent(getActivity(), BanktimeDetailActivity.class);
                    intent.putExtra("bank_Id", bankItem.getId());
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * 刷新和加载更多监听
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Example: with cnt 15 and page 0, 0 < 15 requests page 1; after the server reports
            // page 1, 10 < 15 requests page 2; then 20 >= 15 only runs GetDataTask on the list.
            if (page * 10 >= cnt) {
                new GetDataTask(getActivity(), refreshListView).execute();
            } else {
                // Raised before the request so the next page number is the one sent.
                page++;
                getList(page, BANK_TIME_MORE_DOING, mUserId);
            }
        }
    };
    /**
     * 刷新空视图数据
     */
    private void refreshNoDateView() {
        // A ViewStub is removed from the hierarchy once inflated, so a repeat call finds null and
        // skips the inflate.
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        // The list is hidden so that only the empty layout shows.
        refreshListView.setVisibility(View.GONE);
    }
}
