/*
 * Shows the user's saved activity and contest entries as a paged list loaded 10 at a time, in the
 * same way as the time bank collection. onCreate requests page 0. The first page fills the list
 * or, when it is empty, replaces it with an empty view. A pull at the list end appends the next
 * page until page times 10 reaches the server's count. A tapped entry is passed whole to its
 * detail screen.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.android.college.R;
import com.android.college.activity.AssociationActDetailActivity;
import com.android.college.adapter.ActivityHotListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.ActivityHot;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.GetDataTask;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动大赛收藏列表
 * 
 */
public class CollectionContestFragment extends NetWorkFragment {

	/**
	 * Request codes that separate the first page from later pages in onSuccess and onFailure.
	 */
	private static final int CONTEST_MORE = 80006;
	private static final int CONTEST = 80005;
	@ViewInject(R.id.refresh_list)
	private PullToRefreshListView refreshListView;
	private ActivityHotListAdapter adapter;
	/**
	 * page holds the last page number from the server, starting at 0; cnt holds the server's total
	 * and is 0 until the first response.
	 */
	private int page = 0, cnt;
	private ViewStub mViewStub;

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_collection, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ActivityHotListAdapter(getActivity());
		refreshListView.setPullToRefreshOverScrollEnabled(true);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(refreshListener);
		refreshListView.setAdapter(adapter);
		// Clicks come through the adapter's own listener rather than through the list's item-click
		// listener.
		adapter.setOnItemClickListener(itemHotClickListener);
		getList(page, CONTEST);
	}

	private void getList(int page, int where) {
		String urlStr = "http://backend.college.example/frontend/web/index.php?r=v1/mark/list";
		// Same bookmark endpoint as the time bank collection but with type 8, 10 per page;
		// onRefresh assumes this page size.
		sendConnection(HttpRequest.HttpMethod.GET, urlStr, new String[] {
				"page", "size", "type" }, new String[] { page + "", "10", "8" },
				where, true);
	}

	@Override
	protected void onSuccess(JSONObject result, int code) {
		JSONArray arr;
		List<ActivityHot> list;
		switch (code) {
		case CONTEST:
			if (result != null) {
			    cnt = result.optInt("cnt");
			    page = result.optInt("page");
				arr = result.optJSONArray("lists");
				list = new ArrayList<ActivityHot>();
				if (arr != null && arr.length() > 0) {
					if (list != null) {
						list.clear();
					}
					for (int i = 0; i < arr.length(); i++) {
						JSONObject itemObj = arr.optJSONObject(i);
						if (itemObj != null) {
							ActivityHot mActivityHot = new ActivityHot(itemObj);
							list.add(mActivityHot);
						}
					}
				    // A first page with items replaces the adapter contents.
				    adapter.setData(list);
				}else{
					// An empty first page hides the list and shows the empty view; a null result
					// changes nothing.
					refreshNoDateView();
				}
			}
			break;
		case CONTEST_MORE:
			if (result != null) {
				cnt = result.optInt("cnt");
				page = result.optInt("page");
				arr = result.optJSONArray("lists");
				list = new ArrayList<ActivityHot>();
				if (arr != null && arr.length() > 0) {
					if (list != null) {
						list.clear();
					}
					for (int i = 0; i < arr.length(); i++) {
						JSONObject itemObj = arr.optJSONObject(i);
						if (itemObj != null) {
							ActivityHot mActivityHot = new ActivityHot(itemObj);
							list.add(mActivityHot);
						}
					}
					adapter.addData(list);
				}
			}
			// Ends the pull indicator whether or not the page brought items.
			refreshListView.onRefreshComplete();
			break;
		}

	}

	@Override
	protected void onFailure(String info, int code, String errorNo) {
		// As in the time bank collection, a failure here shows the message in info as a toast.
		UtilTools.showToast(getActivity(), info);
		// Only a load-more failure rolls page back, undoing the increment from onRefresh so that
		// the next pull asks for the same page again.
		if (code == CONTEST_MORE) {
			page--;
			refreshListView.onRefreshComplete();
		}
	}

	/**
	 * 上拉加载更多
	 */
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// With cnt 30, page 2 gives 20, so page 3 is requested; page 3 gives 30, so
			// GetDataTask runs and no request is sent.
			if (page * 10 >= cnt) {
				new GetDataTask(getActivity(), refreshListView).execute();
			} else {
				page++;
				getList(page, CONTEST_MORE);
			}
		}
	};

	/**
	 * 无内容时显示空视图
	 */
	private void refreshNoDateView() {
		mViewStub = (ViewStub) findViewById(R.id.view_stub);
		// A ViewStub can be inflated only once and then leaves the view hierarchy, so when the
		// lookup finds no stub nothing is inflated again.
		if (mViewStub != null) {
			mViewStub.inflate();
		}
		refreshListView.setVisibility(View.GONE);
	}

	private ActivityHotListAdapter.OnItemActivityListner itemHotClickListener = new ActivityHotListAdapter.OnItemActivityListner() {

		@Override
		public void itemAct(ActivityHot mActivityHot) {
			// Unlike the time bank list there is no id check: any non-null entry opens the detail
			// screen. The whole object is sent as act_item, which putExtra accepts only because
			// ActivityHot is Serializable or Parcelable.
			if (mActivityHot != null) {
				Intent mDetailIntent = new Intent(getActivity(),
						AssociationActDetailActivity.class);
				mDetailIntent.putExtra("act_item", mActivityHot);
				startActivity(mDetailIntent);
			}
		}
	};
}
