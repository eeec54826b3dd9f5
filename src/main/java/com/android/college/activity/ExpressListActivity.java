/*
 * Shows the current user's record of sent express parcels as a paged list that loads more when
 * pulled at the bottom. Each item also has actions to cancel a shipment or call the courier.
 * onCreate wires the adapter and its two item listeners, then requests page 0; onSuccess tells the
 * first load, a later page and a cancellation apart by request code. page and cnt are set from
 * each list response and shared with the refresh listener to decide whether another page exists,
 * and onFailure rolls page back when a load-more fails. A cancellation stores the item id before
 * sending, so the response handler can tell the adapter which item changed.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.ExpressListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Express;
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

public class ExpressListActivity extends NetWorkActivity {
    /**
     * Request codes passed as where: EXPRESS_LIST for the first load, EXPRESS_LIST_MORE for later
     * pages and CANCEL_EX for cancellations.
     */
    private static final int EXPRESS_LIST_MORE=6008;
    private static final int EXPRESS_LIST=6007;
    private static final int CANCEL_EX=6009;
    private int page = 0;  // 页码
    /**
     * Total record count from the response, compared with page * 10 to tell whether another page
     * remains.
     */
    private int cnt;
    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private ViewStub mViewStub;  // 无数据时显示
    ExpressListAdapter adapter;
    /**
     * Id of the most recent cancel request; onSuccess reads this field rather than the response to
     * know which row to update, so a second cancel before the first reply replaces it.
     */
    private String expressID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_express_list);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true,"发快递记录");
        setLeftIC(true,R.mipmap.nav_icon_back);
        adapter=new ExpressListAdapter(this);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        adapter.setOnItemCancelExpressListener(cancelListener);
        adapter.setOnItemTelCourierListener(telListener);
        getList(page,EXPRESS_LIST);
    }
    private void getList(int page,int tag){
        // Page size 10 matches the page * 10 check in refreshListener; the user id comes from Sp.
        sendConnection(HttpRequest.HttpMethod.GET, "http://api.college.example/frontend/web/index.php?r=v1/express/history",new String[]{"page","size","user_id"},
                new String[]{page+"","10", Sp.getUserId()},tag, true);
    }
    private void cancelSend(String expressId){
        sendConnection(HttpRequest.HttpMethod.GET, "http://api.college.example/frontend/web/index.php?r=v1/express/cancel",new String[]{"id"},
                new String[]{expressId},CANCEL_EX, true);
    }
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case EXPRESS_LIST:
                if (null != result) {
                    page = result.optInt("page");
                    cnt = result.optInt("cnt");
                    JSONArray array = result.optJSONArray("lists");
                    if (null != array && array.length() > 0) {
                        // Restores the list if an earlier empty load had hidden it behind the
                        // placeholder.
                        if (mViewStub != null&&mViewStub.getVisibility()==View.VISIBLE) {
                            mViewStub.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.VISIBLE);
                        }
                        List<Express> list = new ArrayList<Express>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            Express express = new Express(object);
                            list.add(express);
                        }
                        adapter.setData(list);
                    }else{
                        // An empty or missing lists array shows the placeholder in place of the
                        // list.
                        refreshNoDateView();
                    }
                }
                break;
            case EXPRESS_LIST_MORE:
                if (null != result) {
                    page = result.optInt("page");
                    cnt = result.optInt("cnt");
                    JSONArray array = result.optJSONArray("lists");
                    if (null != array && array.length() > 0) {
                        List<Express> list = new ArrayList<Express>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            Express express = new Express(object);
                            list.add(express);
                        }
                        // Appends the next page after the existing rows.
                        adapter.addData(list);
                    }
                }
                // Called whether or not rows arrived, so the bottom loading indicator is ended in
                // every case.
                refreshListView.onRefreshComplete();
                break;
            case CANCEL_EX:
                // Uses the expressID saved in cancelListener to update the matching row.
                adapter.notifyItem(expressID);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where,String code) {
        // Every failure shows the server message as a toast, including those from cancellations.
        UtilTools.showToast(this, result);
        if (where == EXPRESS_LIST_MORE) {
            // Undo the increment from onRefresh so a retry asks for the same page; a failed
            // request for page 2 leaves page at 1.
            page--;
            refreshListView.onRefreshComplete();
        }
    }
    // 刷新监听
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // With cnt 15 and page 1, 10 < 15, so page 2 is requested; at page 2, 20 >= 15, so
            // GetDataTask runs and no request is sent.
            if (page * 10 >= cnt) {
                new GetDataTask(ExpressListActivity.this, refreshListView).execute();
            } else {
                page++;
                getList(page, EXPRESS_LIST_MORE);
            }
        }
    };
    private ExpressListAdapter.OnCancelSendExpressListener cancelListener=new ExpressListAdapter.OnCancelSendExpressListener() {
        @Override
        public void cancelExpress(Express express) {
           // Items without an id are ignored; otherwise the id is saved first so the CANCEL_EX
           // reply can find the row.
           if(express!=null&&!UtilTools.isEmpty(express.getId())){
               expressID=express.getId();
               cancelSend(express.getId());
           }
        }
    };
    private ExpressListAdapter.OnCourierTelListener telListener=new ExpressListAdapter.OnCourierTelListener() {
        @Override
        public void telCourier(Express express) {
           // Only a non-empty courier phone number is passed on to UtilTools.telPhone.
           if(express!=null && !UtilTools.isEmpty(express.getTelphone())){
               UtilTools.telPhone(ExpressListActivity.this,express.getTelphone());
           }
        }
    };
    private void refreshNoDateView() {
        // The stub is looked up in the layout only when needed, and the list is hidden so the
        // placeholder shows alone.
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }
    @OnClick(R.id.back)
    public void back(View view){
        finish();
    }
}
