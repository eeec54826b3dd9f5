/*
 * Shows the about-us screen: a version line from UtilTools.getCurrVersion, plus HTML content and a
 * contact phone number fetched with one GET request. The response sets telphone, which the phone
 * button later dials, asking for CALL_PHONE first when it has not been granted.
 */
package com.android.college.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.custom.MyToast;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class AboutusActivity extends NetWorkActivity {

	/**
	 * Request tag passed to sendConnection and matched in onSuccess to pick out the about-us
	 * response.
	 */
	private static final int ABOUT_US = 10001;

	/**
	 * Request code for the CALL_PHONE permission dialog, matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CALL_PHONE = 10002;

	@ViewInject(R.id.content_tv)
	private TextView contactTv;

	@ViewInject(R.id.version_tv)
	private TextView versionTv;

	@ViewInject(R.id.conact_number)
	private TextView phoneNum;

	/**
	 * Stays null until a successful response sets it, and tel() does nothing while it is empty.
	 */
	private String telphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		setText(true, "关于我们");
		setLeftIC(true, R.mipmap.nav_icon_back);
		versionTv.setText("学院派 v" + UtilTools.getCurrVersion(this));
		aboutus();
	}

	private void aboutus() {
		sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=aboutus/index", ABOUT_US, true);
	}

	@Override
	protected void onSuccess(JSONObject result, int where) {
		switch (where) {
		case ABOUT_US:
			if (result != null) {
				String status = result.optString("stat");
				// Only a stat value of "1" counts as success; any other value leaves the screen
				// unchanged.
				if (!UtilTools.isEmpty(status) && status.equals("1")) {
					JSONObject data = result.optJSONObject("data");
					if (data != null) {
						telphone = data.optString("telphone");
						String content = data.optString("content");
						// The content field holds HTML markup, which Html.fromHtml renders as
						// styled text.
						contactTv.setText(Html.fromHtml(content));
						phoneNum.setText("联系我们 " + telphone);
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onFailure(String result, int where, String code) {
		// An empty failure message produces no toast.
		if (!UtilTools.isEmpty(result)) {
			MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_fail), result, Toast.LENGTH_SHORT).show();
		}
	}
	
	@OnClick(R.id.network_phone)
	public void tel(View view) {
		if (!UtilTools.isEmpty(telphone)) {
			// Without the runtime grant, the call waits for onRequestPermissionsResult instead of
			// being placed now.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, REQUEST_CALL_PHONE);
			} else {
				UtilTools.telPhone(this, telphone);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CALL_PHONE) {
			// An empty grantResults array, as when the request is interrupted, counts as a
			// refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				UtilTools.telPhone(this, telphone);
			} else {
				UtilTools.showToast(this, "您拒绝了打电话权限，将无法进行拨打电话！");
			}
		} else {
			// Request codes not handled here are passed to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}
}
