/*
 * Lists the user's saved delivery addresses page by page and hands the tapped one back to the
 * caller. A pull-to-refresh sends EXPRESS_LIST for page 0, and its reply replaces the list.
 * Scrolling to the end raises page and sends EXPRESS_LIST_MORE, and that reply appends rows.
 * Adding, editing and deleting each end in a new page-0 request. Selecting an item finishes with
 * RESULT_OK and the address under ITEM_SELECT. The page field is shared by the load-more listener,
 * the refresh reply that resets it and the failure handler that steps it back.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewStub;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.ExpressAddressAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.ExpressAddress;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSelectAddressActivity extends NetWorkActivity {


    /**
     * EXPRESS_LIST and EXPRESS_LIST_MORE tag list requests and DEL_ITEM tags deletion; the
     * REQUESTCODE values are activity request codes for the add and edit screen.
     */
    private static final int EXPRESS_LIST = 6001;
    private static final int EXPRESS_LIST_MORE = 6002;
    private static final int REQUESTCODE_ADD = 60003;
    private static final int REQUESTCODE_EDIT = 60004;
    private static final int DEL_ITEM = 60005;
    /**
     * Holds the rows of the last refresh; it is cleared and refilled and then given to the
     * adapter, while later pages go straight into the adapter through addAll.
     */
    private List<ExpressAddress> expressList = new ArrayList<>();
    /**
     * Zero-based index of the last page requested: the refresh reply resets it, load-more raises
     * it and a failed load-more lowers it.
     */
    private int page = 0;
    /**
     * Total taken from the top-level "cnt" field of a reply, not from data; it is compared with
     * the adapter's item count to decide when to show the end footer.
     */
    int cnt;
    private LRecyclerView mRecyclerView;
    /**
     * Page size sent with each list request and passed to the footer state helper.
     */
    private static final int DEFAULT_SIZE = 10;
    ExpressAddressAdapter listAdapter;         //适配器
    LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Null until noData runs; after that the refresh reply uses it to hide the empty view when
     * rows arrive.
     */
    ViewStub viewStub;
    /**
     * Result extra key under which the chosen address is returned.
     */
    public static final String ITEM_SELECT = "item";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_select_address);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, "选择地址");
        mRecyclerView = (LRecyclerView) findViewById(R.id.list);
        listAdapter = new ExpressAddressAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always asks for page 0; the page field itself is reset only when the
                // reply succeeds.
                requestData(EXPRESS_LIST, 0);
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // footer不处于加载中时才可以上拉加载
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
                if (state != LoadingFooter.State.Loading) {
                    // The page is raised before the request, and onFailure lowers it for
                    // EXPRESS_LIST_MORE, so a retry asks for the same page: page 0 sends 1, a
                    // failure returns it to 0, and the next scroll sends 1 again.
                    ++page;
                    requestData(EXPRESS_LIST_MORE, page);
                }
            }
        });


        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setRefreshing(true);
        mRecyclerView.setLoadMoreEnabled(true);
        findViewById(R.id.add_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent add = new Intent(NewSelectAddressActivity.this, NewAddaddressActivity.class);
                // The add screen's result reloads the list only on RESULT_OK.
                startActivityForResult(add, REQUESTCODE_ADD);

            }
        });
        // The adapter reports edit, delete and select taps through these three listeners.
        listAdapter.setOnItemEditListener(editItemListener);
        listAdapter.setOnDelItemClickListener(deleItemListener);
        listAdapter.setOnItemSelectListener(selectListener);
    }

    private void requestData(int where, int mPage) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=address/list", new String[]{"page", "size", "user_id"}, new String[]{"" + mPage, "" +
                DEFAULT_SIZE, Sp.getUserId()}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case EXPRESS_LIST:
                // Called first so the refresh indicator stops whatever the reply contains.
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            expressList.clear();
                            // Reset so the next load-more asks for page 1.
                            page = 0;
                            cnt = result.optInt("cnt");
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray != null && listsArray.length() > 0) {
                                if (viewStub != null && viewStub.getVisibility() == View.VISIBLE) {
                                    viewStub.setVisibility(View.GONE);
                                }
                                mRecyclerView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject proObject = listsArray.optJSONObject(i);
                                    if (proObject != null) {
                                        ExpressAddress express = new ExpressAddress(proObject);
                                        expressList.add(express);
                                    }
                                }
                                listAdapter.setDataList(expressList);
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                                // With cnt 8 and 10 rows in the adapter the footer switches to
                                // TheEnd; with cnt 25 and 10 rows it stays and load-more
                                // continues.
                                if (cnt < listAdapter.getItemCount()) {
                                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
                                }
                                // Leaves the switch and skips noData; a bad stat, missing data or
                                // an empty list falls through to noData, while a null result skips
                                // it.
                                break;
                            }
                        }
                    }
                    noData();
                }
                break;
            case EXPRESS_LIST_MORE:
                mRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // Rows of the new page are collected apart and then appended; page is
                            // not changed here.
                            List<ExpressAddress> expresses = new ArrayList<>();
                            cnt = result.optInt("cnt");
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            // An empty page adds nothing and leaves the footer state as it was.
                            if (listsArray != null && listsArray.length() > 0) {
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject proObject = listsArray.optJSONObject(i);
                                    if (proObject != null) {
                                        ExpressAddress express = new ExpressAddress(proObject);
                                        expresses.add(express);

                                    }
                                }
                                listAdapter.addAll(expresses);
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                                if (cnt < listAdapter.getItemCount()) {
                                    RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
                                }
                            }
                        }
                    }
                }
                break;
            case DEL_ITEM:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        // After a delete the list is reloaded from page 0 instead of removing the
                        // row locally.
                        requestData(EXPRESS_LIST, 0);
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Stops the refresh indicator for any failed request, including a delete.
        mRecyclerView.refreshComplete();
        if (where == EXPRESS_LIST_MORE) {
            page--;
        }
    }


    /**
     * Shows the empty-state view in place of the list; setVisibility on a ViewStub inflates its
     * layout the first time.
     */
    private void noData() {
        viewStub = (ViewStub) findViewById(R.id.view_stub);
        if (viewStub != null) {
            viewStub.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Opens the add screen in edit mode with the address under "edit" and is_edit set to true.
     */
    private ExpressAddressAdapter.OnItemEditListener editItemListener = new ExpressAddressAdapter.OnItemEditListener() {
        @Override
        public void editAddress(ExpressAddress express) {
            if (express != null) {
                Intent edit = new Intent(NewSelectAddressActivity.this, NewAddaddressActivity.class);
                edit.putExtra("edit", express);
                edit.putExtra("is_edit", true);
                startActivityForResult(edit, REQUESTCODE_EDIT);
            }
        }
    };
    /**
     * Deletes by address id; a successful DEL_ITEM reply triggers the page-0 reload.
     */
    private ExpressAddressAdapter.OnDelItemListener deleItemListener = new ExpressAddressAdapter.OnDelItemListener() {
        @Override
        public void delItem(ExpressAddress express) {
            if (express != null) {
                sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=address/delete", new String[]{"address_id"}, new String[]{express.getId()},
                        DEL_ITEM, true);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_ADD:
                if (resultCode == RESULT_OK) {
                    requestData(EXPRESS_LIST, 0);
                }
                break;
            case REQUESTCODE_EDIT:
                // Unlike the add case, the edit screen reloads the list whatever its result code.
                requestData(EXPRESS_LIST, 0);
                break;
        }
    }

    /**
     * Returns the tapped address to the caller with RESULT_OK and closes this screen.
     */
    private ExpressAddressAdapter.OnItemSelectListener selectListener = new ExpressAddressAdapter.OnItemSelectListener() {
        @Override
        public void itemSelected(ExpressAddress express) {
            if (express != null) {
                Intent intent = new Intent();
                intent.putExtra(ITEM_SELECT, express);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @OnClick(R.id.main_back)
    public void back(View v) {
        finish();
    }
}
