/*
 * Shows a paged list of project messages for the current user in a pull-to-refresh list, and opens
 * a detail screen when an item is tapped. onCreate wires up the list and asks for page 0. The base
 * class hands each reply to onSuccess or onFailure, tagged with the request code, and that code
 * decides whether the list is replaced or appended to. The fields page and cnt come from the
 * server's reply and are shared with the refresh listener, which uses them to decide whether
 * another page exists. When the first load is empty or fails, a stub view is inflated in place of
 * the list.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.SystemNotifyAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Message;
import com.android.college.bean.NewMessage;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.GetDataTask;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创立项目的消息
 */

public class EntreMessageActivity extends NetWorkActivity {
    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    /**
     * Request codes passed to sendConnection and returned as where. MESSAGE_LIST replaces the
     * adapter's contents, and MESSAGE_LIST_MORE appends to them.
     */
    private static final int MESSAGE_LIST = 902;
    private static final int MESSAGE_LIST_MORE = 903;
    /**
     * Page index of the last request. The "page" field of each successful reply overwrites it, and
     * it starts at 0 for the first request.
     */
    private int page = 0;
    /**
     * Total message count reported by the server. It is compared with page*10 to decide whether
     * more pages remain.
     */
    private int cnt;
    private SystemNotifyAdapter adapter;
    /**
     * Holds the empty-state stub once refreshNoDateView has looked it up. It is null until then.
     */
    private ViewStub mViewStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entre_message);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "创业项目消息");
        setLeftIC(true, R.mipmap.nav_icon_back);
        adapter = new SystemNotifyAdapter(this);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only a pull at the end of the list triggers a refresh, so the gesture always means "load
        // the next page" and never reloads the top.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(itemDetailListener);
        getList(page, MESSAGE_LIST);
    }

    /**
     * 获取消息列表
     *
     * @param page
     * @param where
     */
    private void getList(int page, int where) {
        // The page size "10" sent here must match the factor 10 in the refresh listener's
        // end-of-data check, or paging stops too early or too late.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-api.example/frontend/web/index.php?r=v1/message/project", new String[]{"user_id", "size", "page"}, new String[]{Sp.getUserId(), "10", page + ""}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case MESSAGE_LIST:
                if (result != null) {
                    // The server's page and cnt replace the local values, so later paging follows
                    // what the server reports.
                    page=result.optInt("page");
                    cnt=result.optInt("cnt");
                    JSONArray array = result.optJSONArray("lists");
                    // Hides the empty view if an earlier load had shown it, so a later successful
                    // load makes the list visible again.
                    if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
                        mViewStub.setVisibility(View.GONE);
                    }
                    refreshListView.setVisibility(View.VISIBLE);
                    if (array != null && array.length() > 0) {
                        List<NewMessage> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Message message = new Message(object);
                                list.add(message);
                            }
                        }
                        // setData replaces the whole adapter contents, unlike addData, which is
                        // used for later pages.
                        adapter.setData(list);
                    } else {
                        // A successful reply with a missing or empty "lists" array is shown the
                        // same way as a failed first load.
                        refreshNoDateView();
                    }

                }
                break;
            case MESSAGE_LIST_MORE:
                if (result != null) {
                    page=result.optInt("page");
                    cnt=result.optInt("cnt");
                    JSONArray array = result.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        List<NewMessage> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Message message = new Message(object);
                                list.add(message);
                            }
                        }
                        // New rows are added after the existing ones. An empty page adds nothing,
                        // but the refresh still completes below.
                        adapter.addData(list);
                    }
                }
                // Runs even when the result is null, so the loading footer always stops.
                refreshListView.onRefreshComplete();
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        switch (where) {
            case MESSAGE_LIST:
                refreshNoDateView();
                break;
            case MESSAGE_LIST_MORE:
                // Undoes the increment the refresh listener made before sending, so the next pull
                // asks for the same page again.
                page--;
                refreshListView.onRefreshComplete();
                break;
        }
    }

    private void refreshNoDateView() {
        // A ViewStub can be inflated only once, and inflating removes it from the layout. Later
        // lookups therefore return null, and the null check skips a second inflate.
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }

    /**
     * 刷新更多消息
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Example: with cnt=25, page=2 gives 20<25, so page becomes 3 and page 3 is requested.
            // At page=3, 30>=25, so no request is sent and GetDataTask is run on the list instead.
            if(page*10>=cnt){
                new GetDataTask(EntreMessageActivity.this, refreshListView).execute();
            }else {
                page++;
                getList(page, MESSAGE_LIST_MORE);
            }
        }
    };
    /**
     * 详情信息
     */
    private AdapterView.OnItemClickListener itemDetailListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (adapter != null) {
                // The cast relies on every adapter item being a Message, which holds for the items
                // added in onSuccess.
                Message message = (Message) adapter.getItem(position);
                if (message != null) {
                    Intent detail = new Intent(EntreMessageActivity.this, EntreMessageDetailActivity.class);
                    // Passes the message as a serializable extra under the detail screen's own
                    // key, which that screen reads back in its onCreate.
                    detail.putExtra(EntreMessageDetailActivity.MESSAGE_ITEM, message);
                    startActivity(detail);
                }
            }
        }
    };

    @OnClick(R.id.head_left)
    public void back(View v) {
        finish();
    }
}
