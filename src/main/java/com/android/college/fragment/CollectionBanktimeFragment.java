/*
 * Shows the user's saved time bank entries as a paged list loaded 10 at a time. onCreate sets up
 * the list and requests page 0. onSuccess either fills the list or, when the first page is empty,
 * swaps it for an empty view. Pulling at the list end asks for the next page until page times 10
 * reaches the server's count, and later pages are appended. A tapped row opens the entry's detail
 * screen by id.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.android.college.R;
import com.android.college.activity.BanktimeDetailActivity;
import com.android.college.adapter.BankTimeListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.BankTime;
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
 * 时间银行收藏列表
 * 
 */
public class CollectionBanktimeFragment extends NetWorkFragment {

	/**
	 * Request codes that separate the first page from later pages in onSuccess and onFailure.
	 */
	private static final int TIMEBANK_LIST_MORE = 90004;
	private static final int TIMEBANK_LIST = 90003;
	@ViewInject(R.id.refresh_list)
	private PullToRefreshListView refreshListView;
	private BankTimeListAdapter adapter;
	/**
	 * page holds the last page number from the server, starting at 0; cnt holds the server's total
	 * and is 0 until the first response.
	 */
	private int page = 0, cnt;
	private ViewStub mViewStub;

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(
				R.layout.fragment_collection, null);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new BankTimeListAdapter(getActivity());
		refreshListView.setPullToRefreshOverScrollEnabled(true);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(refreshListener);
		refreshListView.setOnItemClickListener(itemClickListener);
		getList(page, TIMEBANK_LIST);
	}
	private void getList(int page, int where) {
		String urlStr = "http://backend.college.example/frontend/web/index.php?r=v1/mark/list";
		// Same bookmark endpoint as the contest collection but with type 2, 10 per page; onRefresh
		// assumes this page size.
		sendConnection(HttpRequest.HttpMethod.GET, urlStr, new String[] {
				"page", "size", "type" }, new String[] { page + "", "10" ,"2" },
				where, true);
	}


	@Override
	protected void onSuccess(JSONObject result, int code) {
		JSONArray arr;
		List<BankTime> list;
		switch (code) {
		case TIMEBANK_LIST:
			if (result != null) {
				cnt = result.optInt("cnt");
				page = result.optInt("page");
				arr = result.optJSONArray("lists");
				list = new ArrayList<BankTime>();
				if (arr != null && arr.length() > 0) {
					if (list != null) {
						list.clear();
					}
					for (int i = 0; i < arr.length(); i++) {
						JSONObject itemObj = arr.optJSONObject(i);
						if (itemObj != null) {
							BankTime item = new BankTime(itemObj);
							list.add(item);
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
		case TIMEBANK_LIST_MORE:
			if (result != null) {
				cnt = result.optInt("cnt");
				page = result.optInt("page");
				arr = result.optJSONArray("lists");
				list = new ArrayList<BankTime>();
				if (arr != null && arr.length() > 0) {
					if (list != null) {
						list.clear();
					}
					for (int i = 0; i < arr.length(); i++) {
						JSONObject itemObj = arr.optJSONObject(i);
						if (itemObj != null) {
							BankTime item = new BankTime(itemObj);
							list.add(item);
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
		UtilTools.showToast(getActivity(), info);
		// Only a load-more failure rolls page back, undoing the increment from onRefresh so that
		// the next pull asks for the same page again.
		if (code == TIMEBANK_LIST_MORE) {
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
			// With cnt 15, page 1 gives 10, so page 2 is requested; page 2 gives 20, so
			// GetDataTask runs and no request is sent.
			if (page * 10 >= cnt) {
				new GetDataTask(getActivity(), refreshListView).execute();
			} else {
				page++;
				getList(page, TIMEBANK_LIST_MORE);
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

	/**
	 * 列表条目点击事件
	 * 
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adpater, View v, int i, long l) {
			if (adpater != null) {
				// The row's item is read back through the adapter view, and the detail screen
				// opens only when the item has a non-empty id, sent as bank_Id.
				BankTime bankTimeItem = (BankTime) adpater
						.getItemAtPosition(i);
				if (bankTimeItem != null
						&& !UtilTools.isEmpty(bankTimeItem.getId())) {
					Intent itemDetailIntent = new Intent(getActivity(), BanktimeDetailActivity.class);
					itemDetailIntent.putExtra("bank_Id", bankTimeItem.getId());
					startActivity(itemDetailIntent);
				}
			}
		}
	};

}
