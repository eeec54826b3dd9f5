/*
 * Shows the current user's express entries in a paged list with pull-to-refresh and load-more. A
 * refresh resets the page to 1 and sends an EXPRESS_LIST request. Load-more advances the page and
 * sends EXPRESS_LIST_MORE. Both go through requestData, and the replies come back to onSuccess or
 * onFailure, keyed by that same code. The fields page and cnt are shared across these callbacks:
 * cnt from the last reply decides whether load-more may fire, and a failed further page rolls page
 * back. An empty or rejected first page hides the list behind a tap-to-retry view built by noData.
 */
package com.android.college.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.college.R;
import com.android.college.adapter.NewSendExpressAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.NewExpress;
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

public class NewSendExpressFragment extends NetWorkFragment {
    /**
     * Request codes passed to sendConnection as `where`; onSuccess and onFailure switch on them to
     * tell a replacing first-page load from an appending further page.
     */
    private static final int EXPRESS_LIST = 6001;
    private static final int EXPRESS_LIST_MORE = 6002;

    /**
     * Stays null until noData first looks it up, so a successful first page can only hide it after
     * an empty result has been shown once.
     */
    View viewStub;
    private LRecyclerView mRecyclerView;
    NewSendExpressAdapter listAdapter;
    LRecyclerViewAdapter mLRecyclerViewAdapter ;

    /**
     * Page size sent to the server and also the load-more threshold: a reply whose cnt is below 10
     * is taken to be the last page.
     */
    private static final int DEFAULT_SIZE = 10;
    private List<NewExpress> expressList = new ArrayList<>();
    /**
     * One-based page number: refresh sets it to 1, load-more increments it before requesting, and
     * a failed further page decrements it. For example, a failed page 2 drops it back to 1, so the
     * next load-more asks for page 2 again.
     */
    private int page = 1;

    /**
     * Value of "cnt" from the most recent successful reply of either kind; it stays 0 until the
     * first reply arrives.
     */
    int cnt ;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_new_send_express, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerView = (LRecyclerView) findViewById(R.id.list);

        listAdapter = new NewSendExpressAdapter(getActivity());
        // The list adapter is wrapped so the library can add refresh and footer views. Data is set
        // on listAdapter, but change notifications go to this wrapper.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.setRefreshProgressStyle(22);

        // A refresh always reloads page 1 and replaces the list instead of appending to it.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(EXPRESS_LIST, 1);

            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
                // Skips a second trigger while the footer already shows Loading, so scrolling
                // cannot send overlapping page requests.
                if (state != LoadingFooter.State.Loading) {
                    // fewer than a full page means there is nothing more to load
                    if(cnt < DEFAULT_SIZE){
                        RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
                    }else {
                        RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.Loading, null);
                        page += 1;
                        requestData(EXPRESS_LIST_MORE, page);
                    }
                }
            }
        });

        mRecyclerView.setPullRefreshEnabled(true);
        // Runs after both listeners are attached and puts the list into its refreshing state.
        mRecyclerView.setRefreshing(true);
        mRecyclerView.setLoadMoreEnabled(true);
    }

    /**
     * Sends a GET with the page, the DEFAULT_SIZE page size and the stored user id. `where`
     * travels with the request and selects the branch that handles the reply.
     */
    private void requestData(int where,int mPage) {
                sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.example/frontend/web/index.php?r=express/list", new String[]{"page", "size","user_id"},
                        new String[]{mPage + "", DEFAULT_SIZE + "",Sp.getUserId()}, where, true);

    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case EXPRESS_LIST:
                {
                    // Stops the refresh spinner first, so it ends even when the reply is null or
                    // rejected.
                    mRecyclerView.refreshComplete();
                    if (result != null) {
                        String status = result.optString("stat");
                        // Only a "stat" of exactly "1" counts as success; an empty, missing or
                        // other status falls through to noData.
                        if (!UtilTools.isEmpty(status) && status.equals("1")) {
                            JSONObject jsonObject = result.optJSONObject("data");
                            if (jsonObject != null) {
                                // Cleared before parsing, so a refresh replaces the earlier pages
                                // rather than adding to them.
                                expressList.clear();
                                cnt = result.optInt("cnt");
                                JSONArray listsArray = jsonObject.optJSONArray("lists");
                                if (listsArray != null && listsArray.length() > 0) {
                                    if (viewStub != null) {
                                        viewStub.setVisibility(View.GONE);
                                    }
                                    mRecyclerView.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < listsArray.length(); i++) {
                                        JSONObject expressObject = listsArray.optJSONObject(i);
                                        // Entries that are not JSON objects are skipped, so the
                                        // item count can be lower than the array length.
                                        if (expressObject != null) {
                                            NewExpress express = new NewExpress(expressObject);
                                            expressList.add(express);
                                        }
                                    }

                                    listAdapter.setDataList(expressList);
                                    mLRecyclerViewAdapter.notifyDataSetChanged();

                                    // Marks the footer TheEnd when the reported cnt is below the
                                    // adapter's item count. For example, cnt 3 with 4 items ends
                                    // paging.
                                    if (cnt<listAdapter.getItemCount()){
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
                    }
                }
                break;
            case EXPRESS_LIST_MORE:
                {
                    // Ends any refresh indicator. The footer state is set separately below.
                    mRecyclerView.refreshComplete();
                    if (result != null) {
                        String status = result.optString("stat");
                        if (!UtilTools.isEmpty(status) && status.equals("1")) {
                            JSONObject jsonObject = result.optJSONObject("data");
                            if (jsonObject != null) {
                                // This branch appends to the adapter. A missing or empty list adds
                                // nothing, marks the end and never shows the empty view.
                                List<NewExpress> expresses = new ArrayList<>();
                                cnt = result.optInt("cnt");
                                JSONArray listsArray = jsonObject.optJSONArray("lists");
                                if (listsArray != null && listsArray.length() > 0) {
                                    for (int i = 0; i < listsArray.length(); i++) {
                                        JSONObject expressObject = listsArray.optJSONObject(i);
                                        if (expressObject != null) {
                                            NewExpress express = new NewExpress(expressObject);
                                            expresses.add(express);
                                        }
                                    }
                                    // Appends the new items to what the adapter already holds
                                    // instead of replacing them.
                                    listAdapter.addAll(expresses);
                                    mLRecyclerViewAdapter.notifyDataSetChanged();
                                    if (cnt<listAdapter.getItemCount()){
                                        RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
                                    } else {
                                        // Resets the footer to Normal, so the Loading check in
                                        // onLoadMore lets the next page through.
                                        RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.Normal, null);
                                    }
                                } else {
                                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // On failure the spinner stops and the list is left unchanged; a failed further page steps
        // the page number back and frees the footer.
        mRecyclerView.refreshComplete();
        if (where == EXPRESS_LIST_MORE) {
            page--;
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.Normal, null);
        }
    }

    /**
     * Looks up view_stub on every call and stores it in the field, so the first-page success path
     * can hide it later.
     */
    private void noData(){
        viewStub = findViewById(R.id.view_stub);
        if (mRecyclerView != null){
            mRecyclerView.setVisibility(View.GONE);
        }

        if (viewStub != null){
            viewStub.setVisibility(View.VISIBLE);
            // A tap reloads page 1 as a fresh list, and a successful reply swaps the list back
            // into view.
            viewStub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestData(EXPRESS_LIST, 1);
                }
            });
        }
    }
}
