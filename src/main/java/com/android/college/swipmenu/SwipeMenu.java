package com.android.college.swipmenu;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu a SwipeMenuCreator fills: the views shown, in order, when a row is swiped open.
 */
public class SwipeMenu {

	private Context mContext;
	private List<View> mItems = new ArrayList<View>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(View item) {
		mItems.add(item);
	}

	public List<View> getMenuItems() {
		return mItems;
	}
}
