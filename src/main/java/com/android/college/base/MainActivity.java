/*
 * Hosts three tabs in an animated tab host switched by radio buttons, keeps two of them behind a
 * stored user id, registers the device for push messages, and asks for confirmation before exiting
 * on Back. onCreate runs its steps in a fixed order. Views are injected before any listener is
 * attached, and the fragments exist before initTab reads their classes. Listeners are also set
 * before initDefaultTab checks the home button, so that check passes through onCheckedChanged and
 * shows the home tab.
 */
package com.android.college.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.activity.LoginActivity;
import com.android.college.custom.MyDialog;
import com.android.college.fragment.NewDreamCenterFragment;
import com.android.college.fragment.NewExpressFragment;
import com.android.college.fragment.UserCenterFragment;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.android.college.view.AnimationTabHost;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

public class MainActivity extends NetWorkActivity implements
		CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.tab_host)
	private AnimationTabHost tabHost;

	@ViewInject(R.id.home_button)
	private RadioButton mHomeButton;
	@ViewInject(R.id.calander_button)
	private RadioButton mCenterButton;
	@ViewInject(R.id.chat_button)
	private RadioButton mMineButton;
	
	private static final String HOME = "home";
	private static final String MINE = "mine";
	private static final String CENTER = "center";
	
	/**
	 * Only the classes of these three fragments are passed to the tab host in initTab; these
	 * instances themselves are not handed to it.
	 */
	NewDreamCenterFragment homeFragment;
	UserCenterFragment centerFragment;
	NewExpressFragment mineFragment;
	
	/**
	 * Tag of the tab last switched to; it is written in initDefaultTab and onCheckedChanged.
	 */
	private String whichTab;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		StatusBarUtil.setColor(MainActivity.this, getResources().getColor(R.color.status_bar_color));

		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);

		initFragment();
		setListener();
		initTab();
		initDefaultTab();
		// The dialog's exit listener is the only path here that ends the app; onKeyDown just shows
		// the dialog.
		myDialog = new MyDialog(this, "确认退出应用？");
		myDialog.setOnExitAppListener(new MyDialog.OnExitAppListener() {

			@Override
			public void exit() {
				MyApplication.getInstance().AppExit(MainActivity.this, false);
			}
		});
		
		// the registration id doubles as the push alias, tagged with the user id
		Set<String> tagSet = new LinkedHashSet<String>();
		// With a user id of 42 the tag set holds the single entry user42.
		tagSet.add("user" + Sp.getUserId());
		JPushInterface.setAliasAndTags(getApplicationContext(), 
				JPushInterface.getRegistrationID(getApplicationContext()), tagSet,
				new TagAliasCallback() {
					
					// The result code, alias and tags are not read here.
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						
					}
				});
		Log.e("TAG", "Registr === " + JPushInterface.getRegistrationID(getApplicationContext()));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the push library.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Request code matched against where in onSuccess to pick how a response is handled.
	 */
	private static final int TEST_REQUEST = 1000;
	
	private void testRequest() {
		sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL, TEST_REQUEST, true);
	}

	private void initFragment() {
		homeFragment = new NewDreamCenterFragment();
		centerFragment = new UserCenterFragment();
		mineFragment = new NewExpressFragment();
	}

	private void setListener() {
		mHomeButton.setOnCheckedChangeListener(this);
		mCenterButton.setOnCheckedChangeListener(this);
		mMineButton.setOnCheckedChangeListener(this);
	}

	private void initTab() {
		tabHost.setOpenAnimation(true);
		tabHost.setAnimationOritation(AnimationTabHost.ORITATION_HORIZONTAL);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The widget is hidden because the radio buttons do the switching, so the labels and icons
		// from buildTabSpec are never shown.
		tabHost.getTabWidget().setVisibility(View.GONE);
		tabHost.addTab(buildTabSpec(HOME, R.string.home, R.mipmap.ic_launcher),
				homeFragment.getClass(), null);
		tabHost.addTab(buildTabSpec(CENTER, R.string.center, R.mipmap.ic_launcher),
				centerFragment.getClass(), null);
		tabHost.addTab(buildTabSpec(MINE, R.string.mine, R.mipmap.ic_launcher),
				mineFragment.getClass(), null);
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon) {
		return tabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon));
	}

	/**
	 * whichTab is set to HOME just before the checks, so the first branch runs; setChecked then
	 * fires onCheckedChanged, which shows the home tab.
	 */
	private void initDefaultTab() {
		whichTab = HOME;
		if (whichTab.equals(HOME)) {
			mHomeButton.setChecked(true);
		} else if (whichTab.equals(CENTER)) {
			mCenterButton.setChecked(true);
		} else if (whichTab.equals(MINE)) {
			mMineButton.setChecked(true);
		}
	}

	public void showTaskFr() {
	}

	/**
	 * Goes through onCheckedChanged, so without a stored user id it opens the sign-in screen
	 * instead of the centre tab.
	 */
	public void showCalendar() {
		mCenterButton.setChecked(true);
	}

	@Override
	protected void onSuccess(JSONObject result, int where) {
		switch (where) {
		case TEST_REQUEST:
			if(null != result) {
				// optBoolean gives false and optString gives an empty string when the key is
				// missing. So a response of success true with message ok shows as "true:  ok".
				boolean isSuccess = result.optBoolean("success");
				String message = result.optString("message");
				UtilTools.showToast(this, isSuccess +":  " + message);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onFailure(String result, int where, String warm) {
		
	}

	private MyDialog myDialog;

	/** Checks home again once the group has taken the tapped tab that needs a sign-in. */
	private final Runnable checkHome = new Runnable() {

		@Override
		public void run() {
			mHomeButton.setChecked(true);
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the button that became checked chooses a
		// tab.
		if (isChecked) {
			int id = buttonView.getId();

			switch (id) {
			case R.id.chat_button:
				if (!UtilTools.isEmpty(Sp.getUserId())) {
					
					whichTab = MINE;
					tabHost.setTabHorizontalAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_left_in),
							AnimationUtils.loadAnimation(this,R.anim.slide_left_out),
							AnimationUtils.loadAnimation(this,R.anim.slide_right_in),
							AnimationUtils.loadAnimation(this,R.anim.slide_right_out));
					tabHost.setCurrentTabByTag(MINE);
				}else {
					// Without a user id, the tab is not switched; home is checked again through
					// the posted runnable and the sign-in screen is opened.
					mHomeButton.post(checkHome);
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.home_button:

				whichTab = HOME;
				tabHost.setTabHorizontalAnimation(AnimationUtils.loadAnimation(
						this, R.anim.slide_left_in), AnimationUtils
						.loadAnimation(this, R.anim.slide_left_out),
						AnimationUtils.loadAnimation(this,
								R.anim.slide_right_in), AnimationUtils
								.loadAnimation(this, R.anim.slide_right_out));
				tabHost.setCurrentTabByTag(HOME);
				break;

			case R.id.calander_button:
				if (!UtilTools.isEmpty(Sp.getUserId())) {
					whichTab = CENTER;
					tabHost.setTabHorizontalAnimation(AnimationUtils.loadAnimation(
							this, R.anim.slide_left_in), AnimationUtils
							.loadAnimation(this, R.anim.slide_left_out),
							AnimationUtils.loadAnimation(this,
									R.anim.slide_right_in), AnimationUtils
									.loadAnimation(this, R.anim.slide_right_out));
					tabHost.setCurrentTabByTag(CENTER);
				}else {
					mHomeButton.post(checkHome);
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and only opens the confirm dialog; leaving happens only through
		// the dialog's exit listener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myDialog.showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
