package com.android.college;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.college.activity.LoginActivity;

import cn.jpush.android.api.JPushInterface;

import com.android.college.utils.Sp;

/**
 * The application: sets up Sp and the push client, keeps the screens that register themselves so
 * they can be finished together, and names the folder the update APK is downloaded to.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/**
	 * Folder of the downloaded update APK: the app's external files folder, or its internal files
	 * folder when there is no external storage. Set in onCreate.
	 */
	public static String APK_PATH;

	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		File apkDir = getExternalFilesDir(null);
		if (apkDir == null) {
			apkDir = getFilesDir();
		}
		APK_PATH = apkDir.getAbsolutePath();
		Sp.init(this);
		JPushInterface.init(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Keeps an activity so backActivity and AppExit can finish it.
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Goes back to the screen of the given class: every kept activity that is not an instance of
	 * cls is finished. If no running instance of cls is kept (e.g. LoginActivity finished itself
	 * after signing in), a new one is started from activity.
	 */
	public void backActivity(Class<?> cls, Activity activity) {
		boolean found = false;
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (cls.isInstance(a) && !a.isFinishing()) {
				found = true;
			} else {
				a.finish();
				it.remove();
			}
		}
		if (!found) {
			activity.startActivity(new Intent(activity, cls));
		}
		activity.finish();
	}

	/**
	 * Finishes every kept activity. With toLogin true (log out) LoginActivity is opened afterwards
	 * in a new task; with false the app just closes.
	 */
	public void AppExit(Context context, boolean toLogin) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		if (toLogin) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}
}
