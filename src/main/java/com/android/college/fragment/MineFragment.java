/*
 * Courier entry screen: on creation it starts a ripple animation, shows the stored college name
 * and asks the server how many couriers are working. Every tap first requires a stored user id;
 * with none, it opens login instead. A logged-in user can open the express list or the express
 * notification list, or request a courier. Responses come back through onSuccess, keyed by the
 * request code given to sendConnection. GET_WORKING sets the status text, and GET_EXPRESS parses a
 * Courier and opens the send screen with it. Only a failed courier request shows a toast; a failed
 * count leaves the text unchanged.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.activity.ExpressListActivity;
import com.android.college.activity.ExpressSendActivity;
import com.android.college.activity.LoginActivity;
import com.android.college.activity.SystemNotifyListActivity;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.Courier;
import com.android.college.custom.RippleBackground;
import com.android.college.utils.Sp;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class MineFragment extends NetWorkFragment implements View.OnClickListener {
    @ViewInject(R.id.center_layout)
    RelativeLayout centerLayout;
    @ViewInject(R.id.ripple_layout)
    RippleBackground rippleBackground;
    @ViewInject(R.id.worker_tv)
    private TextView workderTv;
    @ViewInject(R.id.school_tv)
    private TextView schoolTv;
    /**
     * Request codes passed to sendConnection and handed back as `where`, so they must stay
     * distinct from each other.
     */
    private static final int GET_WORKING = 3004;
    private static final int GET_EXPRESS = 3005;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rippleBackground.startRippleAnimation();
        findViewById(R.id.list_layout).setOnClickListener(this);
        findViewById(R.id.notify_layout).setOnClickListener(this);
        findViewById(R.id.center_layout).setOnClickListener(this);
        schoolTv.setText(Sp.getUserInfo("college"));
        // Runs on every onCreate and, unlike the click actions, without the login check, so the
        // user id sent may be empty.
        getWorkingCount();
    }

    private void getWorkingCount() {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=v1/express/working"
                , new String[]{"user_id"}, new String[]{Sp.getUserId()}, GET_WORKING, false);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case GET_WORKING:
                if (result != null) {
                    // optInt gives 0 when "count" is missing or not numeric, so that case shows
                    // the busy message; a count of 3 shows "本校有3个快递员正在接单".
                    int countCourier = result.optInt("count");
                    if (countCourier > 0)
                        workderTv.setText("本校有" + countCourier + "个快递员正在接单");
                    else
                        workderTv.setText("sorry,快递员都在忙，请稍后再试！");
                }
                break;
            case GET_EXPRESS:
                if (result != null) {
                    // The Courier is built from the whole response object and sent as an intent
                    // extra, so it must be Serializable or Parcelable for putExtra to accept it.
                    Courier courier = new Courier(result);
                    Intent intent = new Intent(getActivity(), ExpressSendActivity.class);
                    intent.putExtra("courier", courier);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        // Only courier lookup failures are shown to the user; working-count failures are ignored.
        switch (where){
            case GET_EXPRESS:
                UtilTools.showToast(getActivity(),result);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Login gate shared by all three tappable layouts: an empty user id redirects to login and
        // skips the action.
        if (UtilTools.isEmpty(Sp.getUserId())) {
            Intent login = new Intent(getActivity(), LoginActivity.class);
            login.putExtra("login_collect", true);
            startActivity(login);
            return;
        }

        switch (view.getId()) {
            case R.id.list_layout:
                startActivity(new Intent(getActivity(), ExpressListActivity.class));
                break;
            // The braces give the intent variable its own scope inside this case.
            case R.id.notify_layout: {
                Intent express = new Intent(getActivity(), SystemNotifyListActivity.class);
                express.putExtra("title", "快递消息");
                startActivity(express);
            }
            break;
            case R.id.center_layout:
                // The courier is requested only after the login check above, with the stored user
                // id as the only parameter.
                sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=v1/express/getcourier"
                        , new String[]{"user_id"}, new String[]{Sp.getUserId()}, GET_EXPRESS, true);
                break;
        }
    }
}
