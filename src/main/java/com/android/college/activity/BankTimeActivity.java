/*
 * Lists time-bank entries ten at a time, filtered by three drop-down menus (category, sex, sort).
 * onCreate sets up a pull-from-end list and the menu, then requests the filter options and the
 * first page. onSuccess dispatches on the `where` code: the first-page code replaces the list or
 * shows an empty view, the more code appends, and the conditions code builds the three menu lists.
 * Paging state page and cnt come from each list reply. The refresh listener compares them to
 * decide whether to fetch more, and onFailure rolls page back. A filter choice stores its id and
 * reloads page 1, and load-more reuses the stored filters.
 */
package com.android.college.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.BankTimeListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.BankTime;
import com.android.college.bean.Conditions;
import com.android.college.dropdownmenu.DropDownMenu;
import com.android.college.dropdownmenu.OnMenuSelectedListener;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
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

public class BankTimeActivity extends NetWorkActivity {
    /**
     * Request codes passed as `where` to sendConnection and routed back to onSuccess and
     * onFailure; they must stay distinct from each other.
     */
    private static final int TIMEBANK_LIST =  90003;
    private static final int TIMEBANK_LIST_MORE =  90004;
    private static final int CONITIONDS_LIST =  90005;

    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;

    @ViewInject(R.id.menu_drop)
    private DropDownMenu dropDownMenu;

    /**
     * Default menu titles in order; that order matches menuIndex 0, 1, 2 in menuSelectedListener
     * and the positions in items.
     */
    private String[] headers = {"全部", "性别", "排序"};

    private ViewStub mViewStub;

    private BankTimeListAdapter adapter;

    /**
     * Page last reported by the server. It is 0 for the first request, is overwritten by each list
     * reply's "page" value, and is bumped by the refresh listener before a load-more.
     */
    private int page = 0;
    /**
     * Filter ids sent with every list request; they stay empty strings until a menu entry is
     * chosen.
     */
    private String category_id = "";
    private String sex = "";

    private String sort  = "";
    /**
     * Total entry count from the server; with a page size of 10, more pages remain while page*10
     * is below cnt.
     */
    private int cnt;

    /**
     * The three condition lists are filled from the conditions reply, and the menu's childPosition
     * indexes straight into them, so their order is the order the menu shows.
     */
    private List<Conditions> sexCondList = new ArrayList<>();
    private List<Conditions> categoryCondList = new ArrayList<>();
    private List<Conditions> sortCondList= new ArrayList<>();
    /**
     * Menu data passed to setmMenuItems: categories at 0, sex at 1, sort at 2.
     */
    List<List<Conditions>> items = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_time);
        StatusBarUtil.setColor(this ,getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true,"时间银行");
        setLeftIC(true,R.mipmap.nav_icon_back);
        setRightText(true,"发布需求",Color.parseColor("#00beaf"));

        adapter = new BankTimeListAdapter(this);
        //设置刷新模式,只支持上拉加载
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only a pull from the end fires refreshListener, so that listener acts purely as
        // load-more.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //将listview加载到刷新控件
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setOnItemClickListener(itemClickListener);


        dropDownMenu.setmMenuCount(3);//设置菜单个数
        dropDownMenu.setmShowCount(6);//设置下拉列表行数
        dropDownMenu.setShowCheck(true);  //设置是否显示选中条目
        dropDownMenu.setmMenuTitleTextSize(14);  //设置菜单字体大小
        dropDownMenu.setmMenuTitleTextColor(Color.parseColor("#333333"));   //设置菜单字体颜色
        dropDownMenu.setmMenuListTextSize(14);  //设置下拉条目字体大小
        dropDownMenu.setmMenuListTextColor(Color.parseColor("#333333"));  //设置下拉条目字体颜色
        dropDownMenu.setmMenuBackColor(Color.WHITE); // 设置控件背景颜色
        dropDownMenu.setmMenuPressedBackColor(Color.WHITE); //设置控件点击时背景颜色
        dropDownMenu.setmMenuPressedTitleTextColor(Color.parseColor("#00beaf")); //设置控件被点击时文字颜色
        dropDownMenu.setmCheckIcon(R.mipmap.ico_make); //设置被选中条目前的icon
        dropDownMenu.setmUpArrow(R.mipmap.filter_arrow_hl); //设置菜单上拉icon
        dropDownMenu.setmDownArrow(R.mipmap.filter_arrow); //设置菜单下拉icon
        dropDownMenu.setDefaultMenuTitle(headers); //设置默认条目
        dropDownMenu.setShowDivider(false);   //设置是否显示分割线
        dropDownMenu.setmMenuListBackColor(getResources().getColor(R.color.white)); //设置下拉背景颜色
        dropDownMenu.setmMenuListSelectorRes(R.color.white);   //设置下拉菜单点击时时背景颜色
        dropDownMenu.setmArrowMarginTitle(20); //设置箭头与标题之间的距离
        dropDownMenu.setMenuSelectedListener(menuSelectedListener);//设置条目点击监听
        dropDownMenu.setIsDebug(true);  // true 设置为debug模式

        // Both requests go out together; the menu gets its items whenever the conditions reply
        // arrives, independent of the list reply.
        getConitionds();
        getTimeBankList(page,category_id,sex,sort,TIMEBANK_LIST);



    }

    /**获取条件列表
     *
     * */
    private void getConitionds() {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/timebank/conditions", CONITIONDS_LIST,true);

    }

    /**
     * 获取列表
     * @param page
     * @param categoryID
     * @param sex
     * @param sort
     * @param where
     */
    private void getTimeBankList(int page,String categoryID,String sex,String sort,int where) {
        // The page size "10" must match the factor 10 in refreshListener's last-page test, or
        // paging would stop early or request past the end.
        setBodyParams(new String[]{"page", "size","category_id","sex","sort"}
                ,new String[]{page+"", "10",categoryID,sex,sort});
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/timebank/list", where,true);

    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case TIMEBANK_LIST:
                if (result!=null){
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    // Undoes an earlier empty-view swap before the new data is examined; if this
                    // reply is also empty, refreshNoDateView shows the empty view again.
                    if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
                        mViewStub.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                    }
                    JSONArray array = result.optJSONArray("lists");
                    List<BankTime> timeList = new ArrayList<BankTime>();
                    if (array!=null&&array.length()>0){
                        if (timeList!=null){
                            timeList.clear();
                        }
                        for (int i=0;i< array.length();i++){
                            JSONObject object = array.optJSONObject(i);
                            if (object!=null){
                                BankTime bankTime = new BankTime(object);
                                timeList.add(bankTime);
                            }
                        }
                        // This first-page branch hands the list to setData, while the load-more
                        // branch uses addData, so a filter change does not append to old results.
                        adapter.setData(timeList);

                    }else {
                        // A missing or empty "lists" array shows the empty view instead of the
                        // list.
                        refreshNoDateView();
                    }

                }
                break;

            case TIMEBANK_LIST_MORE:
                if (result!=null){
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    List<BankTime> timeList = new ArrayList<BankTime>();
                    if (array!=null&&array.length()>0){
                        if (timeList!=null){
                            timeList.clear();
                        }
                        for (int i=0;i< array.length();i++){
                            JSONObject object = array.optJSONObject(i);
                            if (object!=null){
                                BankTime bankTime = new BankTime(object);
                                timeList.add(bankTime);
                            }
                        }
                        // An empty load-more page adds nothing, but the pull indicator is still
                        // stopped below.
                        adapter.addData(timeList);
                    }
                }
                // Runs on every load-more reply, even a null result, so the pull indicator never
                // stays spinning after success.
                refreshListView.onRefreshComplete();
                break;
            case CONITIONDS_LIST:
                if (result!=null){
                    JSONArray array = result.optJSONArray("categorys");
                    if (array!=null&&array.length()>0){
                        for (int i=0;i<array.length();i++){
                            JSONObject obj = array.optJSONObject(i);
                            if (obj!=null){
                                Conditions conditions = new Conditions(obj);
                                categoryCondList.add(conditions);
                            }
                        }
                    }
                    // The category list is always put at index 0, even when empty, so the sex and
                    // sort lists can be inserted at 1 and 2.
                    items.add(0,categoryCondList);

                    JSONObject sexObj = result.optJSONObject("sex");
                    if (sexObj!=null){
                        // Each key/value pair of the "sex" object becomes a Conditions with id =
                        // key and name = value; a pair "k":"v" yields id k and name v. The order
                        // follows the JSONObject's key iteration.
                        Iterator sexIt = sexObj.keys();
                        while(sexIt.hasNext()){
                            Conditions conditions = new Conditions();
                            String key = sexIt.next().toString();
                            String value = sexObj.optString(key);
                            conditions.setId(key);
                            conditions.setName(value);
                            sexCondList.add(conditions);
                        }
                        items.add(1,sexCondList);
                    }
                    JSONObject sortObj = result.optJSONObject("sort");
                    if (sortObj!=null){
                        Iterator sortIt = sortObj.keys();
                        while(sortIt.hasNext()){
                            Conditions conditions = new Conditions();
                            String key = sortIt.next().toString();
                            String value = sortObj.optString(key);
                            conditions.setId(key);
                            conditions.setName(value);
                            sortCondList.add(conditions);
                        }
                        items.add(2,sortCondList);
                    }

                    //加载条目
                    dropDownMenu.setmMenuItems(items);

                }
                break;


            default:
                break;
        }
    }
    @Override
    protected void onFailure(String result, int where, String code) {
        // Only load-more failures roll back: the page++ done by the listener is undone so the next
        // pull asks for the same page again.
        if (where == TIMEBANK_LIST_MORE) {
            page--;
            refreshListView.onRefreshComplete();
        }
    }
    private OnMenuSelectedListener menuSelectedListener = new OnMenuSelectedListener() {
        @Override
        public void onSelected(View childView, int childPosition, int menuIndex) {
            // childPosition indexes the list built from the conditions reply for that menu, so it
            // relies on that reply having arrived.
            if (menuIndex == 0){
                category_id =  categoryCondList.get(childPosition).getId();
            }
            else if (menuIndex == 1){
                sex = sexCondList.get(childPosition).getId();

            }else {
                sort = sortCondList.get(childPosition).getId();
            }
            // Any filter change requests page 1 with TIMEBANK_LIST, so results replace rather than
            // append; all three current filter ids are sent together.
            getTimeBankList(1,category_id,sex,sort,TIMEBANK_LIST);
        }
    };
    /**
     * 列表点击详情
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (adapterView != null) {
                BankTime bankTime = (BankTime) adapterView.getItemAtPosition(position);
                // Only entries with a non-empty id open the detail screen, which receives the id
                // under "bank_Id".
                if (bankTime != null && !UtilTools.isEmpty(bankTime.getId())) {
                    Intent intent = new Intent(BankTimeActivity.this, BanktimeDetailActivity.class);
                    intent.putExtra("bank_Id", bankTime.getId());
                    startActivity(intent);
                }
            }

        }
    };
    //上拉加载更多
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // With cnt 25 at page 2, 20 < 25, so page 3 is requested. At page 3, 30 >= 25, so
            // GetDataTask runs instead of a network request.
            if (page*10>=cnt){
                new GetDataTask(BankTimeActivity.this, refreshListView).execute();
            }else {
                page++;
                getTimeBankList(page,category_id,sex,sort,TIMEBANK_LIST_MORE);
            }

        }
    };
    /**
     * Looks up the ViewStub once and keeps it in mViewStub; the first-page branch of onSuccess
     * tests that field to undo this swap.
     */
    private void refreshNoDateView() {
        if (mViewStub == null) {
            mViewStub = (ViewStub) findViewById(R.id.view_stub);
        }
        mViewStub.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
    }

    /**
     * 发布需求
     * @param view
     */
    @OnClick(R.id.head_iv_ok)
    public void releaseRequ(View view){
        Intent release=new Intent(this,ReleaseRequirementsActivity.class);
        // Passes the categories loaded by the conditions reply; the list is empty if that reply
        // has not arrived yet.
        release.putExtra("conditions", (Serializable) categoryCondList);
        startActivity(release);
    }

    @OnClick(R.id.head_iv_proceed)
    public void back(View view) {
        finish();
    }
}
