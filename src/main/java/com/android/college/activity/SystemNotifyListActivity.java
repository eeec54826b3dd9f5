/*
 * Lists the current user's messages of one type, given by the MSG_ID extra, under the title from
 * the TITLE extra. It loads 10 messages per page and fetches more when the list is pulled from the
 * bottom. The first response replaces the list or shows an empty-state stub; later pages are
 * appended. Each successful response overwrites page and cnt, and the pull listener compares them
 * to decide whether another page exists. Tapping a message opens MessageDetailActivity with its
 * text and time.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.SystemNotifyAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.NewMessage;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.GetDataTask;
import com.android.college.utils.Sp;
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
 * 系统消息列表类
 */
public class SystemNotifyListActivity extends NetWorkActivity {

    /**
     * Request codes for the first page and for later pages, handed back in onSuccess and
     * onFailure.
     */
    private static final int MESSAGE_LIST = 902;
    private static final int MESSAGE_LIST_MORE = 903;
    /**
     * Intent extra keys a caller uses to pass the message type and the screen title.
     */
    public static final String MSG_ID = "msg_id";
    public static final String TITLE = "title";

    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private SystemNotifyAdapter adapter;

    /**
     * Page and total count as last reported by the server. cnt is 0 until the first response
     * arrives, so an early pull sends no request.
     */
    private int page = 1;
    private String msgID;
    private int cnt;
    /**
     * Null until refreshNoDateView looks the stub up.
     */
    private ViewStub mViewStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notify_list);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        // Sent as the "type" parameter of every request.
        msgID = getIntent().getStringExtra(MSG_ID);
        String title = getIntent().getStringExtra(TITLE);
        setText(true, title);

        adapter = new SystemNotifyAdapter(this);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setAdapter(adapter);
        adapter.setOnItemNofifyListener(itemListener);
        getList(page, MESSAGE_LIST, msgID);
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // With 10 per page, another page exists while page * 10 < cnt. For page 2 and cnt 25,
            // 20 < 25, so page 3 is requested. For cnt 20, 20 >= 20, so GetDataTask runs instead
            // and no request is sent.
            if (page * 10 >= cnt) {
                new GetDataTask(SystemNotifyListActivity.this, refreshListView).execute();
            } else {
                page++;
                getList(page, MESSAGE_LIST_MORE, msgID);
            }
        }
    };

    /**
     * Backing list for the first page; it is cleared and refilled on each MESSAGE_LIST response
     * and then given to setData.
     */
    List<NewMessage> list = new ArrayList<>();

    /**
     * Sends the user id from Sp, the type, size 10 and the page; the where code picks the branch
     * in onSuccess and onFailure.
     */
    private void getList(int page, int where, String msgid) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-service.example/frontend/web/index.php?r=user/messages", new String[] {"user_id","type", "size", "page"}, new String[] {Sp.getUserId(), msgid, 10 + "", page + ""}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case MESSAGE_LIST:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject objectData = result.optJSONObject("data");
                        if (objectData != null) {
                            // page and cnt are taken from the server, so paging follows its
                            // numbering and not only the local counter.
                            page = objectData.optInt("page");
                            cnt = objectData.optInt("cnt");
                            JSONArray array = objectData.optJSONArray("lists");
                            // Hides the stub if an earlier empty result showed it, and makes the
                            // list visible again.
                            if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
                                mViewStub.setVisibility(View.GONE);
                            }
                            refreshListView.setVisibility(View.VISIBLE);
                            list.clear();
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object != null) {
                                        NewMessage message = new NewMessage(object);
                                        list.add(message);
                                    }
                                }
                                adapter.setData(list);
                            } else {
                                // An empty first page shows the empty-state view instead of the
                                // list.
                                refreshNoDateView();
                            }
                        }
                    }
                }
                break;
            case MESSAGE_LIST_MORE:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject objectData = result.optJSONObject("data");
                        if (objectData != null) {
                            page = objectData.optInt("page");
                            cnt = objectData.optInt("cnt");
                            JSONArray array = objectData.optJSONArray("lists");
                            if (array != null && array.length() > 0) {
                                // New local list that shadows the field; each later page is given
                                // to addData on its own.
                                List<NewMessage> list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object != null) {
                                        NewMessage message = new NewMessage(object);
                                        list.add(message);
                                    }
                                }
                                adapter.addData(list);
                            }
                        }
                    }
                }
                // Outside the checks, so the pull indicator is released whatever the response
                // held.
                refreshListView.onRefreshComplete();
                break;
        }

    }

    /**
     * Looks up the stub, inflates it when found, then hides the list.
     */
    private void refreshNoDateView() {
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if(mViewStub != null){
            mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        switch (where) {
            case MESSAGE_LIST:
                // Only a failed first load shows the empty-state view; a failed "more" request
                // leaves the list as it is and steps page back, so the next pull asks for it again.
                refreshNoDateView();
                break;
            case MESSAGE_LIST_MORE:
                // Steps page back so the next pull asks for the same page again.
                page--;
                refreshListView.onRefreshComplete();
                break;
        }

    }

    /**
     * Opens the detail screen with the message text under "title" and its time under "time"; a
     * null message does nothing.
     */
    private SystemNotifyAdapter.OnItemNofifyListener itemListener = new SystemNotifyAdapter.OnItemNofifyListener() {
        @Override
        public void itemNotify(NewMessage message) {
            if (message != null) {
                Intent detail = new Intent(
                        SystemNotifyListActivity.this,
                        MessageDetailActivity.class);
                detail.putExtra("title", message.getMessage());
                detail.putExtra("time", message.getTime());
                startActivity(detail);
            }
        }
    };

    /**
     * 返回按钮
     */
    @OnClick(R.id.back_iv)
    public void back(View v) {
        // Closes the list and returns to the previous screen.
        this.finish();
    }
}
