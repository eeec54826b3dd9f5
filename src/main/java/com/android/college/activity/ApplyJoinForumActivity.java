/*
 * Collects a name and a major to sign the current user up for the forum given by the FORUM_ID
 * extra. The college comes from stored user info instead of being typed. commit sends all five
 * fields as GET parameters, and any JOIN_FORUM success opens ReleaseSuccessActivity and closes
 * this screen.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.custom.MyToast;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class ApplyJoinForumActivity extends NetWorkActivity {

	public static final String FORUM_ID = "forum_id";

	private static final int JOIN_FORUM = 40009;

	@ViewInject(R.id.name)
	private EditText nameET;

	@ViewInject(R.id.college)
	private TextView collegeTV;

	@ViewInject(R.id.major)
	private EditText majorET;

	private String forumID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_join_forum);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		setText(true, "报名");
		setLeftIC(true, R.mipmap.nav_icon_back);
		forumID = getIntent().getStringExtra(FORUM_ID);
		// The college is read-only here; commit reads it again from Sp rather than from this view.
		collegeTV.setText(Sp.getUserInfo("college_name"));
	}

	@Override
	protected void onSuccess(JSONObject result, int where) {
		switch (where) {
		case JOIN_FORUM:
			// The response body is not inspected; reaching onSuccess with this tag is enough to
			// move on.
			startActivity(new Intent(this, ReleaseSuccessActivity.class));
			finish();
			break;
		}
	}

	@Override
	protected void onFailure(String result, int where, String code) {
		if (!UtilTools.isEmpty(result)) {
			MyToast.makeImgAndTextToast(this, getResources().getDrawable(R.mipmap.toast_fail), result, Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.commit)
	public void commit(View view) {
		String name = nameET.getText().toString();
		// The name is checked before the major, so if both are empty only the name prompt appears.
		if (UtilTools.isEmpty(name)) {
			UtilTools.showToast(this, "请输入你的名字");
		} else {
			String major = majorET.getText().toString();
			if (UtilTools.isEmpty(major)) {
				UtilTools.showToast(this, "请输入你的专业");
			} else {
				// Parameter names and values are matched by position, so the two arrays must keep
				// the same length and order.
				sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=v1/forum/apply", new String[] { "forum_id", "user_id", "name", "college", "major" },
						new String[] { forumID, Sp.getUserId(), name, Sp.getUserInfo("college_name"), major }, JOIN_FORUM, true);
			}
		}
	}

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}
}
