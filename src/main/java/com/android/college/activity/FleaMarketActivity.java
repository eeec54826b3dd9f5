/*
 * Shows a paged grid of flea-market listings filtered by a category menu, a sort menu and a search
 * box, and lets the user open an item or go to the publish screen. onCreate wires up the grid, the
 * menu and the search listeners, then requests the category list and the first page. Every request
 * carries a request code that onSuccess and onFailure switch on. The filter fields cat_id, sort
 * and keyword, together with page and cnt, are shared state: any filter change reloads from page 1
 * and replaces the grid, while pulling up at the end appends the next page until page times 10
 * reaches cnt.
 */
package com.android.college.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.FleaMarketAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Conditions;
import com.android.college.bean.FleaMarket;
import com.android.college.bean.ManagerItem;
import com.android.college.dropdownmenu.DropDownMenu;
import com.android.college.dropdownmenu.OnMenuSelectedListener;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshGridView;
import com.android.college.utils.GetDataTask;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二手交易市场页面
 */
public class FleaMarketActivity extends NetWorkActivity {
    // 跳蚤市场分类
    private static final int MARKET_CATEGORY = 70007;
    // 跳蚤市场列表（加载更多）
    private static final int MARKET_LIST_MORE = 70008;
    /**
     * Request code for a fresh list load whose result replaces the grid contents, unlike
     * MARKET_LIST_MORE, whose result is appended.
     */
    private static final int MARKET_LIST = 70009;
    /**
     * Default titles of the two menus; index 0 is the category menu and index 1 the sort menu,
     * matching menuIndex in menuSelectedListener.
     */
    private String[] headers = {"全部", "排序"};
    @ViewInject(R.id.menu_drop)
    private DropDownMenu dropDownMenu;
    private FleaMarketAdapter marketAdapter;
    @ViewInject(R.id.refresh_list)
    private PullToRefreshGridView refreshGridView;
    @ViewInject(R.id.head_bottom_line)
    private View headBottomLine;
    /**
     * Last page number reported by the server; onRefresh increments it before asking for more, and
     * onFailure steps it back if that request fails.
     */
    private int page = 0;
    /**
     * Current filters sent with every list request; they start empty and keep their values across
     * page loads, so loading more stays within the same filter.
     */
    private String cat_id = "";
    private String sort = "";
    private String keyword = "";
    @ViewInject(R.id.search_et)
    private EditText searchEt;

    // 分类列表
    List<Conditions> cateList = new ArrayList<>();

    // 排序列表
    List<Conditions> sortList = ManagerItem.getSortMarket();

    // 菜单列表
    List<List<Conditions>> items = new ArrayList<>();
    private ViewStub mViewStub;

    /**
     * Total number of listings reported by the server for the current filters, compared with page
     * times 10 to decide whether another page exists.
     */
    private int cnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flea_market);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "跳蚤市场");
        setLeftIC(true, R.mipmap.nav_icon_back);
        setRightText(true, "发布信息", Color.parseColor("#00beaf"));
        headBottomLine.setVisibility(View.GONE);
        marketAdapter = new FleaMarketAdapter(this);
        refreshGridView.setPullToRefreshOverScrollEnabled(true);
        refreshGridView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling up from the end triggers refreshListener, so the grid supports load-more
        // but not pull-down refresh.
        refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshGridView.setAdapter(marketAdapter);
        refreshGridView.setOnRefreshListener(refreshListener);
        refreshGridView.setOnItemClickListener(itemClickListener);

        // 菜单数量及标题样式
        dropDownMenu.setmMenuCount(2);
        dropDownMenu.setmShowCount(8);
        dropDownMenu.setShowCheck(true);
        dropDownMenu.setmMenuTitleTextSize(14);
        dropDownMenu.setmMenuTitleTextColor(Color.parseColor("#333333"));
        // 菜单列表文字样式
        dropDownMenu.setmMenuListTextSize(14);
        dropDownMenu.setmMenuListTextColor(Color.parseColor("#333333"));
        // 菜单背景颜色
        dropDownMenu.setmMenuBackColor(0xFFFFFFFF);
        dropDownMenu.setmMenuPressedBackColor(0xFFFFFFFF);
        dropDownMenu.setmMenuPressedTitleTextColor(Color.parseColor("#00beaf"));
        // 按钮UI
        dropDownMenu.setmCheckIcon(R.mipmap.ico_make);
        dropDownMenu.setmUpArrow(R.mipmap.filter_arrow_hl);
        dropDownMenu.setmDownArrow(R.mipmap.filter_arrow);
        // 菜单默认标题
        dropDownMenu.setDefaultMenuTitle(headers);
        dropDownMenu.setShowDivider(false);
        // 菜单列表视图的背景
        dropDownMenu.setmMenuListBackColor(getResources().getColor(R.color.white));
        dropDownMenu.setmMenuListSelectorRes(R.color.white);
        // 按钮与标题的边距
        dropDownMenu.setmArrowMarginTitle(20);
        dropDownMenu.setMenuSelectedListener(menuSelectedListener);
        dropDownMenu.setIsDebug(true);
        searchEt.addTextChangedListener(textChangedListenre);
        // Categories and the first page are requested together; this first list request sends page
        // 0, while later filter changes send page 1, and in both cases page is then overwritten
        // from the response.
        getCategory();
        getMarketList(page, cat_id, sort, keyword, MARKET_LIST);
    }

    /**
     * 获取市场分类方法
     */
    private void getCategory() {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/fleamarket/category", MARKET_CATEGORY, false);
    }

    /**
     * 获取市场列表
     *
     * @param page
     */
    private void getMarketList(int page, String cateID, String sortID, String keyword, int where) {
        // The page size of 10 here must match the 10 used in onRefresh to decide whether more
        // pages remain.
        setBodyParams(new String[]{"page", "size", "cat_id", "sort", "keyword"}, new String[]{page + "", "10", cateID, sortID, keyword});
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/fleamarket/list", where, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case MARKET_CATEGORY:
                if (result != null) {
                    // Each top-level value that is a JSON object becomes one category, in the
                    // order the keys are iterated; values that are not objects are skipped.
                    Iterator keys = result.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        JSONObject object = result.optJSONObject(key);
                        if (object == null) {
                            continue;
                        }
                        Conditions conditions = new Conditions(object);
                        cateList.add(conditions);
                    }
                    // The category menu goes at index 0 and the sort menu at index 1, which is the
                    // order onSelected relies on when it maps menuIndex to cateList or sortList.
                    items.add(0, cateList);
                    items.add(1, sortList);
                    dropDownMenu.setmMenuItems(items);
                }
                break;
            case MARKET_LIST_MORE:
                if (result != null) {
                    // page and cnt are taken from the response, so the next load-more calculates
                    // from what the server actually returned.
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    List<FleaMarket> markets = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        if (markets != null) {
                            markets.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                FleaMarket market = new FleaMarket(object);
                                markets.add(market);
                            }
                        }
                        // Appends the new page; an empty or missing lists array leaves the grid
                        // unchanged, but the pull-up indicator is still stopped below.
                        marketAdapter.addData(markets);
                    }
                }
                // Called even when result is null, so the pull-up indicator does not stay stuck
                // after a load-more response.
                refreshGridView.onRefreshComplete();
                break;
            case MARKET_LIST:
                if (result != null) {
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    // If an earlier empty result showed the placeholder, switch back to the grid
                    // before filling it.
                    if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
                        mViewStub.setVisibility(View.GONE);
                        refreshGridView.setVisibility(View.VISIBLE);
                    }
                    JSONArray array = result.optJSONArray("lists");
                    List<FleaMarket> markets = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        if (markets != null) {
                            markets.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                FleaMarket market = new FleaMarket(object);
                                markets.add(market);
                            }
                        }
                        // Replaces the grid contents, because this branch serves the initial load
                        // and every filter or keyword change.
                        marketAdapter.setData(markets);
                    } else {
                        // An empty result hides the grid and shows the placeholder stub instead of
                        // leaving the previous items on screen.
                        refreshNoDateView();
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        if (where == MARKET_LIST_MORE) {
            // Undoes the increment made in onRefresh, so the next pull-up asks for the same page
            // again; failures of the other requests only show the toast.
            page--;
            refreshGridView.onRefreshComplete();
        }
        UtilTools.showToast(this, result);
    }

    private void refreshNoDateView() {
        // The stub is looked up once and cached, so onSuccess can later check its visibility and
        // hide it again.
        if (mViewStub == null) {
            mViewStub = ((ViewStub) findViewById(R.id.view_stub));
        }
        mViewStub.setVisibility(View.VISIBLE);
        refreshGridView.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FleaMarket market = (FleaMarket) parent.getItemAtPosition(position);
            // Items without an id are ignored, because the detail screen is given only the id to
            // load from.
            if (market != null && !UtilTools.isEmpty(market.getId())) {
                Intent detail = new Intent(FleaMarketActivity.this, FleaMarketDetailActivity.class);
                detail.putExtra(FleaMarketDetailActivity.MARKET_ID, market.getId());
                startActivity(detail);
            }
        }
    };

    /**
     * 菜单点击回调监听
     */
    private OnMenuSelectedListener menuSelectedListener = new OnMenuSelectedListener() {
        @Override
        public void onSelected(View childView, int childPosition, int menuIndex) {
            if (menuIndex == 0) {
                // childPosition indexes straight into the list given to the menu at that index, so
                // cateList must keep the order it had when passed to setmMenuItems.
                cat_id = cateList.get(childPosition).getId();
            } else if (menuIndex == 1) {
                sort = sortList.get(childPosition).getId();
            }
            // Any menu choice reloads from page 1 with MARKET_LIST, so the grid is replaced rather
            // than appended to.
            getMarketList(1, cat_id, sort, keyword, MARKET_LIST);
        }
    };

    /**
     * 清除关键字
     *
     * @param view
     */
    @OnClick(R.id.clear_search)
    public void clearSearch(View view) {
        // Does nothing when the box is already empty, so no reload is sent with unchanged filters.
        if (!UtilTools.isEmpty(searchEt.getText().toString())) {
            searchEt.setText("");
            keyword = "";
            getMarketList(1, cat_id, sort, keyword, MARKET_LIST);
        }
    }

    private TextWatcher textChangedListenre = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including each typed character, starts a new page-1 request with the
            // full current text.
            keyword = searchEt.getText().toString();
            getMarketList(1, cat_id, sort, keyword, MARKET_LIST);
        }
    };

    // 上拉加载更多回调
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Example with cnt 25: at page 2, 20 is less than 25, so page becomes 3 and page 3 is
            // requested. At page 3, 30 is not less than 25, so no request is sent and GetDataTask
            // is run with the grid instead.
            if (page * 10 >= cnt) {
                new GetDataTask(FleaMarketActivity.this, refreshGridView).execute();
            } else {
                page++;
                getMarketList(page, cat_id, sort, keyword, MARKET_LIST_MORE);
            }
        }
    };

    @OnClick(R.id.head_right)
    public void release(View view) {
        Intent intent = new Intent(this, FleaSalereleaseActivity.class);
        // cateList is an ArrayList, so the Serializable cast holds; it is empty if the category
        // request has not yet succeeded.
        intent.putExtra("list", (Serializable) cateList);
        startActivity(intent);
    }

    @OnClick(R.id.head_left)
    public void back(View view) {
        finish();
    }

}
