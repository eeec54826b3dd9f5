/*
 * Shows the signed-in user's wallet: a header with the total amount above a paged list of wallet
 * records, ten per request, for the user id read from Sp. onCreate adds the header and requests
 * the first page, and onRestart asks for page 1 again whenever the activity returns from being
 * stopped. onSuccess and onFailure receive the request code given to sendConnection, which decides
 * between replacing and appending records. Header actions open the recharge screen or the
 * withdrawal screen, and the withdrawal screen also receives the loaded total.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.WalletListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Wallet;
import com.android.college.custom.MyToast;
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

public class MyWalletActivity extends NetWorkActivity {
    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private WalletListAdapter adapter;
    /**
     * Starts at 1, so the first request asks for page 1.
     */
    private int page = 1;
    private TextView totalMoney;
    /**
     * Total from the last first-page response; shown in the header and passed on to the withdrawal
     * screen. It stays 0.0 until a response arrives.
     */
    private double amountTotal;
    /**
     * Request codes switched on in onSuccess and onFailure: 30009 marks a first-page load and
     * 30008 a further page.
     */
    private static final int WALLET_LIST = 30009;
    private static final int WALLET_LIST_MORE = 30008;
    private int cnt;//总条数
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Ten records per page: with cnt 15 and page 1, 10 is below 15, so page 2 is
            // requested; after that, 20 reaches 15 and GetDataTask runs instead.
            if (page * 10 >= cnt) {
                new GetDataTask(MyWalletActivity.this, refreshListView).execute();
            } else {
                page++;
                getWalletList(page, WALLET_LIST_MORE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "我的钱包");
        setLeftIC(true, R.mipmap.nav_icon_back);
        adapter = new WalletListAdapter(this);
        // The header is inflated without a parent and added before setAdapter, which older
        // ListView versions require for header views.
        View view = LayoutInflater.from(this).inflate(R.layout.wallet_list_head, null);
        refreshListView.getRefreshableView().addHeaderView(view);
        totalMoney = (TextView) view.findViewById(R.id.all_total);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        getWalletList(page, WALLET_LIST);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity comes back after being stopped, for example from the recharge or
        // withdrawal screens, and reloads the total and page 1; the page field is then reset from
        // the response.
        getWalletList(1, WALLET_LIST);
    }

    private void getWalletList(int page, int where) {
        // Sends user_id, page and a fixed size of 10, which matches the refresh check.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=v1/my/wallet", new String[]{"user_id", "page", "size"}, new String[]{Sp.getUserId(), page + "", "10"}, where, true);
    }

    @Override
    protected void onSuccess(JSONObject res, int where) {
        switch (where) {
            case WALLET_LIST:
                if (res != null) {
                    page = res.optInt("page");
                    cnt = res.optInt("cnt");
                    // optDouble returns NaN when amountTotal is absent or not numeric, and that
                    // value is shown and passed on as it is.
                    amountTotal  = res.optDouble("amountTotal");
                    // Concatenation uses Java's default double text, so 12 shows as "12.0" and
                    // 12.5 as "12.5".
                    totalMoney.setText(amountTotal+"");
                    JSONArray array = res.optJSONArray("lists");
                    // A null or empty list leaves the adapter's current records in place, and no
                    // empty view is shown on this screen.
                    if (array != null && array.length() > 0) {
                        List<Wallet> mList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Wallet mWallet = new Wallet(object);
                                mList.add(mWallet);
                            }
                        }
                        // setData replaces the records, so the reload from onRestart does not add
                        // a second copy of page 1.
                        adapter.setData(mList);
                    }
                }
                break;

            case WALLET_LIST_MORE:
                if (res != null) {
                    page = res.optInt("page");
                    cnt = res.optInt("cnt");
                    JSONArray array = res.optJSONArray("lists");
                    if (array != null && array.length() > 0) {
                        List<Wallet> mList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Wallet mWallet = new Wallet(object);
                                mList.add(mWallet);
                            }
                        }
                        adapter.addData(mList);
                    }
                }
                // Called whether or not records came back, so the list always leaves its
                // refreshing state after a further-page response.
                refreshListView.onRefreshComplete();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onFailure(String res, int where, String failure) {
        // Undoes the increment made in onRefresh so the next pull asks for the same page, and ends
        // the refresh indicator.
        if (where == WALLET_LIST_MORE) {
            page--;
            refreshListView.onRefreshComplete();
        }
        // The toast with a failure icon appears only when the message is non-empty.
        if (!UtilTools.isEmpty(res)) {
            MyToast.makeImgAndTextToast(MyWalletActivity.this, getResources().getDrawable(R.mipmap.toast_fail), res, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.recharge)
    public void rechange(View view) {
        startActivity(new Intent(MyWalletActivity.this, RechargeActivity.class));
    }

    @OnClick(R.id.cash)
    public void cash(View view) {
        Intent intent = new Intent(MyWalletActivity.this,WithdrawalsActivity.class);
        // Passes the last loaded total as a double under the amountTotal extra.
        intent.putExtra("amountTotal",amountTotal);
        startActivity(intent);
    }

    /**
     * Bound to the left icon of the navigation bar; finishing returns to the previous screen.
     */
    @OnClick(R.id.nav_iv_left)
    public void back(View v) {
        finish();
    }
}
