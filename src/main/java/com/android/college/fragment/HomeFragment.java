/*
 * Builds the home screen from three independent GET requests sent in onCreate: the banner
 * carousel, the grid of columns and the first four mall items. Each request has its own code, and
 * onSuccess fills the matching list and adapter for that code. Banner results also go through
 * refreshImageUI, which rebuilds the row of page dots. The pageChangeListener then keeps the dots
 * in step with the pager, using oldPosition as shared state. Clicks on columns, mall items,
 * banners and header areas start other activities. The message and user-info areas send the user
 * to LoginActivity when Sp holds no user id.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.college.R;
import com.android.college.activity.BankTimeActivity;
import com.android.college.activity.CampusRecruitmentActivity;
import com.android.college.activity.FleaMarketActivity;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.MallDetailActivity;
import com.android.college.activity.MallListActivity;
import com.android.college.activity.SystemNotifyListActivity;
import com.android.college.activity.UniversityAssociationActivity;
import com.android.college.activity.UserInfoActivity;
import com.android.college.activity.WebviewActivity;
import com.android.college.adapter.ColumnsListAdapter;
import com.android.college.adapter.ImgAdapter;
import com.android.college.adapter.MallListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.Banner;
import com.android.college.bean.Columns;
import com.android.college.bean.Mall;
import com.android.college.custom.MyGridView;
import com.android.college.utils.Sp;
import com.android.college.utils.UtilTools;
import com.android.college.view.loopviewpager.LoopViewPager;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends NetWorkFragment implements View.OnClickListener{
    private final static int BANNER_IMG = 10001;
    private final static int COLUMNS_LIST = 10002;
    private final static int MALL_LIST = 10003;
    private static final int REQUECTCODE_LOGIN = 10002;
    private List<Columns> columnsList = new ArrayList<>();
    private List<Banner> banners = new ArrayList<Banner>();
    /**
     * Index of the dot currently highlighted. onPageSelected reads it to un-highlight that dot
     * before moving it.
     */
    private int oldPosition;
    private ImgAdapter adapter;
    private ColumnsListAdapter columnsListAdapter;
    private MallListAdapter mallListAdapter;
    @ViewInject(R.id.viewpager_home)
    private LoopViewPager mViewPager;
    @ViewInject(R.id.mall_view)
    private MyGridView mallGridView;
    @ViewInject(R.id.columns_view)
    private MyGridView myGridView;
    @ViewInject(R.id.framgeLayout)
    private FrameLayout frameLayout;
    @ViewInject(R.id.point_layout)
    private LinearLayout mPointLayout;
    @ViewInject(R.id.drawer_indicator)
    private ImageView imageView;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            return;
        }

        @Override
        public void onPageSelected(int position) {
            // Before the banners load there are no dots, so a page change at that point does
            // nothing.
            if(mPointLayout !=null && mPointLayout.getChildCount()>0)
            {
                // Treats the pager position as a dot index: it clears the old dot, highlights the
                // new one and records the new position for the next change.
                mPointLayout.getChildAt(oldPosition).setBackgroundResource(R.drawable.circle_noselect);
                mPointLayout.getChildAt(position).setBackgroundResource(R.drawable.circle_select);
                oldPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private AdapterView.OnItemClickListener columsItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Routes by the column's id string. "1" to "4" each open a fixed activity, and any
            // other or empty id does nothing.
            Columns columns = (Columns) columnsListAdapter.getItem(i);
            if (columns != null && !UtilTools.isEmpty(columns.getId())) {
                if(columns.getId().equals("1")) {
                    startActivity(new Intent(getActivity(), UniversityAssociationActivity.class));
                }else if(columns.getId().equals("2")){
                    startActivity(new Intent(getActivity(), BankTimeActivity.class));
                }else if(columns.getId().equals("3")){
                    startActivity(new Intent(getActivity(), FleaMarketActivity.class));
                }else if(columns.getId().equals("4")){
                    startActivity(new Intent(getActivity(), CampusRecruitmentActivity.class));
                }
            }
        }
    };

    private MallListAdapter.OnItemMallListener onItemLisener = new MallListAdapter.OnItemMallListener(){
        @Override
        public void onItem(Mall mall) {
            if(mall != null){
                    Intent intent=new Intent(getActivity(),MallDetailActivity.class);
                    // Hands the tapped Mall object to the detail screen as the "mall_item" extra.
                    intent.putExtra("mall_item",mall);
                    startActivity(intent);
            }
        }
    };

    private ImgAdapter.OnShowBigpicListener picClick = new ImgAdapter.OnShowBigpicListener(){
        @Override
        public void showBigPic(int pos, List<Banner> banners) {
            if (banners != null && banners.size()>0) {
                // Relies on pos being a valid index into banners.
                Banner banner = banners.get(pos);
                // A banner opens only when it has both a link URL and a link type. Only link type
                // "0" opens the web view with that URL; other types do nothing.
                if (banner != null && !UtilTools.isEmpty(banner.getLinkUrl()) && !UtilTools.isEmpty(banner.getLinkto())) {
                    if(banner.getLinkto().equals("0")) {
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("url", banner.getLinkUrl());
                        startActivity(intent);
                    }
                }
            }
        }
    };

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.all_mall_layout).setOnClickListener(this);
        findViewById(R.id.message_layout).setOnClickListener(this);
        findViewById(R.id.drawer_layout).setOnClickListener(this);
        // Gives the banner a fixed 3:8 height-to-width ratio. For example, a 1080-pixel-wide
        // screen gets a pager 1080*3/8 = 405 pixels tall.
        mViewPager.getLayoutParams().height= UtilTools.getScreenWidth(context)*3/8;
        mViewPager.startAutoScroll();
        adapter = new ImgAdapter(context);
        adapter.setOnPicClickListener(picClick);
        columnsListAdapter = new ColumnsListAdapter(getActivity());
        myGridView.setAdapter(columnsListAdapter);
        myGridView.setOnItemClickListener(columsItemListener);

        mallListAdapter = new MallListAdapter(getActivity());
        mallGridView.setAdapter(mallListAdapter);
        mallListAdapter.setOnMallItemClickListener(onItemLisener);
        // All three requests are started at once, and their responses may arrive in any order;
        // each one only touches its own views.
        queryBannderLlist();
        queryColumnsList();
        queryMallList();
    }

    private void queryMallList(){
        // Each setBodyParams call comes just before the sendConnection it belongs to. Here it asks
        // for page 1 with 4 items.
        setBodyParams(new String[]{"page", "size"}, new String[]{"1", "4"});
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=v1/mall/index", MALL_LIST, true);
    }

    private void queryColumnsList(){
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=v1/columns/index", COLUMNS_LIST, false);
    }

    private void queryBannderLlist() {
        setBodyParams(new String[]{"type"}, new String[]{"1"});
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=v1/focus/index", BANNER_IMG, false);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case BANNER_IMG:
                // Unlike the message list, these responses are not checked for a stat value;
                // "lists" is read straight from the top-level object.
                if(result !=null){
                    // The banner area is shown on any non-null response, even one with no banners.
                    frameLayout.setVisibility(View.VISIBLE);
                    int cnt = result.optInt("cnt");
                    int page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        // Old banners are cleared only when the new list is non-empty, so an empty
                        // response keeps the previous carousel.
                        if(banners !=null){
                            banners.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Banner banner = new Banner(object);
                                banners.add(banner);
                            }
                        }
                        refreshImageUI();
                    }
                }
                break;
            case MALL_LIST:
                if(result !=null){
                    int cnt = result.optInt("cnt");
                    int page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    // A fresh list is built on each response, so the adapter never shares it with
                    // a later load.
                    List<Mall> mallList = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        if(mallList !=null){
                            mallList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Mall mMall = new Mall(object);
                                mallList.add(mMall);
                            }
                        }
                        mallListAdapter.setData(mallList);
                    }
                }
                break;
            case COLUMNS_LIST:
                if(result !=null){
                    int cnt = result.optInt("cnt");
                    int page = result.optInt("page");
                    JSONArray array = result.optJSONArray("lists");
                    // Reuses the same columnsList field. It is cleared and refilled only when the
                    // response has entries, so an empty response leaves the grid as it was.
                    if (array != null && array.length() > 0) {
                        if(columnsList !=null){
                            columnsList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Columns mColumns = new Columns(object);
                                columnsList.add(mColumns);
                            }
                        }
                        columnsListAdapter.setData(columnsList);
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        switch (where){
            case BANNER_IMG:
                // Only a banner failure changes the screen, by hiding the carousel. Failures of
                // the columns or mall requests leave those grids as they were.
                frameLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void refreshImageUI(){
        frameLayout.setVisibility(View.VISIBLE);
        // Removes the old dots first, so a repeated banner load doesn't stack a second set.
        mPointLayout.removeAllViews();
        // Makes one dot for each non-null banner. The first dot starts highlighted, which matches
        // page 0 of the pager.
        if(banners != null && banners.size()>0) {
            for (int i = 0; i < banners.size(); i++) {
                Banner banner = banners.get(i);
                if (banner != null) {
                    View dotView = new View(getActivity());
                    // The size and margins are raw pixel values: 20 by 20, with 6 on each side.
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(20, 20);
                    if (i == 0) {
                        dotView.setBackgroundResource(R.drawable.circle_select);
                    } else {
                        dotView.setBackgroundResource(R.drawable.circle_noselect);
                    }
                    par.leftMargin = 6;
                    par.rightMargin = 6;
                    dotView.setLayoutParams(par);
                    mPointLayout.addView(dotView);
                }
            }
            // The adapter gets the data before it is attached to the pager, and the page listener
            // is attached last.
            adapter.setDatas(banners);
            mViewPager.setAdapter(adapter);
            mViewPager.setOnPageChangeListener(pageChangeListener);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.all_mall_layout:
                startActivity(new Intent(getActivity(), MallListActivity.class));
                break;
            case R.id.message_layout:
                // An empty user id from Sp is treated as logged out and sends the user to the
                // login screen.
                if(!UtilTools.isEmpty(Sp.getUserId())){
                    startActivity(new Intent(getActivity(), SystemNotifyListActivity.class));
                }else {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }
                break;
            case R.id.drawer_layout:
                if(!UtilTools.isEmpty(Sp.getUserId())){
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }
}
