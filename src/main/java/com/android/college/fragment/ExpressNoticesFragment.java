/*
 * Shows the user's messages as a paged list: a pull-to-refresh reloads page 1 and replaces the
 * rows, and scrolling to the end asks for the next page and appends it. Both requests go through
 * requestData to sendConnection. The results come back to onSuccess or onFailure, keyed by the
 * request code. page and cnt are shared between the listeners and the callbacks: each successful
 * response overwrites them, and cnt decides whether scrolling may ask for more. A bad or empty
 * first-page response calls noData, which swaps the list for a stub that reloads page 1 when
 * tapped.
 */
package com.android.college.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.college.R;
import com.android.college.adapter.ExpressNoticeAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.NewMessage;
import com.android.college.utils.Sp;
import com.android.college.utils.UtilTools;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressNoticesFragment extends NetWorkFragment{

    /**
     * Request code for a full reload. It must differ from EXPRESS_LIST_MORE so that onSuccess can
     * tell a replace from an append.
     */
    private static final int MESSAGE_LIST = 6001;

    private static final int EXPRESS_LIST_MORE = 6002;

    /**
     * Page size sent with every request, and the cnt threshold below which load-more stops.
     */
    private static final int DEFAULT_SIZE = 10;

    private LRecyclerView mRecyclerView;

    private ExpressNoticeAdapter adapter;

    LRecyclerViewAdapter mLRecyclerViewAdapter;

    private List<NewMessage> messageList = new ArrayList<>();

    /**
     * Page number of the last request or response. Refresh resets it to 1, load-more bumps it, and
     * onSuccess overwrites it with the server's "page".
     */
    private int page = 1;

    /**
     * Taken from the last successful response. It starts at 0, so a load-more before any
     * successful response goes straight to TheEnd.
     */
    int cnt;

    /**
     * Stays null until noData first looks up the stub. Once set, a later successful full reload
     * hides it again.
     */
    View viewStub;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_new_send_express, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerView = (LRecyclerView) findViewById(R.id.list);

        adapter = new ExpressNoticeAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the page before the request so that the next load-more continues from
                // page 2.
                page=1;
                requestData(page, MESSAGE_LIST);
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);

                // Ignores the scroll while a further page is still loading, so a second request
                // can't be sent for the same page.
                if(state ==LoadingFooter.State.Loading) {
                    return;
                }
                // For example, a response with cnt 7 puts the footer at TheEnd and sends nothing,
                // while cnt 10 sends a request for page + 1.
                if(cnt < DEFAULT_SIZE) {
                    //已经全部加载完毕
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
                }else {
                    //加载更多功能
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.Loading, null);
                    // The page moves forward before the request, and a failure steps it back.
                    page+=1;
                    requestData(page, EXPRESS_LIST_MORE);
                }
            }
        });
        mRecyclerView.setPullRefreshEnabled(true);
        // Starts the list in its refreshing state. refreshComplete in onSuccess and onFailure ends
        // that state.
        mRecyclerView.setRefreshing(true);
        mRecyclerView.setLoadMoreEnabled(true);
    }

    private void requestData(int mPage, int where){
        String http = "http://backend.campus.example/frontend/web/index.php?r=user/messages";
        String[] keys = new String[]{"user_id", "type", "size", "page"};
        // The values line up with keys by index. The user id comes from Sp, and the size and page
        // are sent as decimal strings.
        String[] values = new String[]{Sp.getUserId(), "2", String.valueOf(DEFAULT_SIZE), String.valueOf(mPage)};
        sendConnection(HttpRequest.HttpMethod.GET, http, keys, values, where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case EXPRESS_LIST_MORE:
                // Stops the header spinner first, whatever the response holds.
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String stat = result.optString("stat");
                    // Only a stat of exactly "1" counts as success. Anything else, including a
                    // missing stat, goes to noData and hides the whole list, even though this is
                    // only a further page.
                    if (!UtilTools.isEmpty(stat) && stat.equals("1")) {
                        JSONObject o = result.optJSONObject("data");
                        if (o != null) {
                            // The server's values replace the local ones; optInt gives 0 when a
                            // key is missing. A cnt from here below 10 stops later load-more
                            // calls.
                            page = o.optInt("page");
                            cnt = o.optInt("cnt");
                            JSONArray array = o.optJSONArray("lists");
                            if (array != null && array.length() > 0) {
                                List<NewMessage> cList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    // Entries in "lists" that are not JSON objects are skipped
                                    // without error.
                                    if (object != null) {
                                        NewMessage mNewMessage = new NewMessage(object);
                                        cList.add(mNewMessage);
                                    }
                                }
                                // Appends without clearing. An empty page keeps the rows shown and
                                // marks the end.
                                adapter.addAll(cList);
                                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.Normal, null);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
                            }
                        } else {
                            noData();
                        }
                    } else {
                        noData();
                    }
                } else {
                    noData();
                }
                break;
            case  MESSAGE_LIST:
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String stat = result.optString("stat");
                    if (!UtilTools.isEmpty(stat) && stat.equals("1")) {
                        JSONObject o = result.optJSONObject("data");
                        if (o != null) {
                            page = o.optInt("page");
                            cnt = o.optInt("cnt");
                            JSONArray array = o.optJSONArray("lists");
                            if (viewStub != null) {
                                viewStub.setVisibility(View.GONE);
                            }
                            mRecyclerView.setVisibility(View.VISIBLE);
                            // Clears the same list instance that is handed to the adapter, then
                            // refills it, so a reload replaces the rows rather than adding to
                            // them.
                            messageList.clear();
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object != null) {
                                        NewMessage mNewMessage = new NewMessage(object);
                                        messageList.add(mNewMessage);
                                    }
                                }
                                adapter.setDataList(messageList);
                            } else {
                                // An empty or missing "lists" on a full reload shows the stub
                                // instead of an empty list.
                                noData();
                            }
                        } else {
                            noData();
                        }
                    } else {
                        noData();
                    }
                } else {
                    noData();
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // The spinner stops. A failed further page steps page back and frees the footer; the list
        // and cnt keep their values.
        mRecyclerView.refreshComplete();
        if (where == EXPRESS_LIST_MORE) {
            page--;
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.Normal, null);
        }
    }

    private void noData(){
        // Looked up on each call and kept in the field, so a later successful full reload can hide
        // it.
        viewStub = findViewById(R.id.view_stub);
        if(mRecyclerView != null){
            mRecyclerView.setVisibility(View.GONE);
        }
        if(viewStub != null){
            viewStub.setVisibility(View.VISIBLE);
            viewStub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends page 1 directly, without resetting the page field; the field is
                    // corrected when the response overwrites it.
                    requestData(1, MESSAGE_LIST);
                }
            });
        }
    }

}
