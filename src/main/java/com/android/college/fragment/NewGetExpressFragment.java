/*
 * Lists the current user's express orders in pages of DEFAULT_SIZE with pull-to-refresh and
 * load-more. Refresh resets page to 1 and sends EXPRESS_LIST, whose reply replaces expressList,
 * while load-more advances page and sends EXPRESS_LIST_MORE, whose items are added to the adapter.
 * The cnt value from each reply decides whether the footer shows the end or allows another load,
 * and a failed load-more steps page back. A first-page reply that has a non-"1" stat, no data
 * object or an empty list makes noData hide the list and show a tap-to-retry view.
 */
package com.android.college.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.college.R;
import com.android.college.adapter.NewGetExpressAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.GetExpress;
import com.android.college.utils.Sp;
import com.android.college.utils.UtilTools;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewGetExpressFragment extends NetWorkFragment {
	private static final int EXPRESS_LIST = 6001; //待领取列表
	private static final int EXPRESS_LIST_MORE = 6002; //加载更多
	private static final int DEFAULT_SIZE = 10; //默认分页数据
	private LRecyclerView mRecyclerView;
	NewGetExpressAdapter listAdapter;
	LRecyclerViewAdapter mLRecyclerViewAdapter;
	private List<GetExpress> expressList = new ArrayList<>();

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_new_send_express, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRecyclerView = (LRecyclerView) findViewById(R.id.list);
		listAdapter = new NewGetExpressAdapter(getActivity());
		mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
		mRecyclerView.setAdapter(mLRecyclerViewAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setRefreshProgressStyle(22);
		mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reset before the request so a later load-more goes on from page 2.
				page = 1;
				requestData(EXPRESS_LIST,page);
			}
		});
		mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Skips the call while a load is already running, so page is not advanced twice
				// for one request.
				LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
				if(state == LoadingFooter.State.Loading) {
					return;
				}
				// A cnt under the page size means no more pages, e.g. cnt 7 sets the end footer
				// and sends nothing; cnt is still 0 before any reply, which also ends.
				if (cnt < DEFAULT_SIZE) {
					RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
				} else {
					RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.Loading, null);
					// Advanced before the request; onFailure steps it back if the load fails.
					page++;
					requestData(EXPRESS_LIST_MORE,page);
				}
			}
		});
		mRecyclerView.setPullRefreshEnabled(true);
		mRecyclerView.setRefreshing(true);
		mRecyclerView.setLoadMoreEnabled(true);
	}
	private void requestData(int where,int mPage){
		sendConnection(HttpRequest.HttpMethod.GET,"http://backend.campus.example/frontend/web/index.php?r=user/orders",
				new String[]{"page","size","user_id"},
				new String[]{mPage+"",DEFAULT_SIZE+"", Sp.getUserId()}
				,where,true);
	}

	/**
	 * Number of the page last requested; cnt holds the top-level cnt of the latest successful
	 * reply.
	 */
	private int page = 1;
	int cnt = 0;
	@Override
	protected void onSuccess(JSONObject result, int where) {
		switch (where){
			case EXPRESS_LIST:
				mRecyclerView.refreshComplete();
				if(result != null){
					String status = result.optString("stat");
					if(!UtilTools.isEmpty(status)&&status.equals("1")){
						JSONObject jsonObject = result.optJSONObject("data");
						if(jsonObject != null){
							expressList.clear();
							// Read from the top of the reply, not from data; optInt gives 0 when
							// it is missing.
							cnt = result.optInt("cnt");
							JSONArray listsArray = jsonObject.optJSONArray("lists");
							if(listsArray != null && listsArray.length() > 0){
								// viewStub stays null until noData has run once, so this only
								// hides an empty view that was shown before.
								if(viewStub!= null){
									viewStub.setVisibility(View.GONE);
								}
								mRecyclerView.setVisibility(View.VISIBLE);
								for(int i = 0; i < listsArray.length();i++){
									JSONObject expressObject = listsArray.optJSONObject(i);
									if(expressObject != null){
										GetExpress express = new GetExpress(expressObject);
										expressList.add(express);
									}
								}
								listAdapter.setDataList(expressList);
								mLRecyclerViewAdapter.notifyDataSetChanged();
								// Compares cnt with the adapter's item count, e.g. cnt 8 with 10
								// items sets the end footer.
								if(cnt < listAdapter.getItemCount()){
									RecyclerViewStateUtils.setFooterViewState(getActivity(),mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
								}
							}else{
								noData();
							}
						}else{
							noData();
						}
					}else{
						noData();
					}
				}
				break;
			case EXPRESS_LIST_MORE:
				// Also stops the refresh spinner, since a pull may overlap a load-more.
				mRecyclerView.refreshComplete();
				if(result != null){
					String status = result.optString("stat");
					if(!UtilTools.isEmpty(status)&&status.equals("1")){
						JSONObject jsonObject = result.optJSONObject("data");
						if(jsonObject != null){
							// Append path: an empty page adds nothing, marks the end and never
							// shows the empty view.
							List<GetExpress> expresses = new ArrayList<>();
							cnt = result.optInt("cnt");
							JSONArray listsArray = jsonObject.optJSONArray("lists");
							if(listsArray != null && listsArray.length() > 0){
								if(viewStub!= null){
									viewStub.setVisibility(View.GONE);
								}
								for(int i = 0; i < listsArray.length();i++){
									JSONObject expressObject = listsArray.optJSONObject(i);
									if(expressObject != null){
										GetExpress express = new GetExpress(expressObject);
										expresses.add(express);
									}
								}
								listAdapter.addAll(expresses);
								mLRecyclerViewAdapter.notifyDataSetChanged();
								// Otherwise the footer goes back to Normal so the next scroll to
								// the bottom can load again.
								if(cnt < listAdapter.getItemCount()){
									RecyclerViewStateUtils.setFooterViewState(getActivity(),mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
								}else{
									RecyclerViewStateUtils.setFooterViewState(getActivity(),mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.Normal, null);
								}
							}else{
								RecyclerViewStateUtils.setFooterViewState(getActivity(),mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.TheEnd, null);
							}
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onFailure(String result, int where, String code) {
		mRecyclerView.refreshComplete();
		// Only load-more failures step back, e.g. a failed page 3 leaves page at 2 so the next
		// load asks for 3 again.
		if (where == EXPRESS_LIST_MORE) {
			page--;
			RecyclerViewStateUtils.setFooterViewState(getActivity(),mRecyclerView, DEFAULT_SIZE, LoadingFooter.State.Normal, null);
		}
	}

	/**
	 * Looked up lazily in noData and reused by onSuccess to hide it once items arrive.
	 */
	View viewStub;
	private void noData(){
		viewStub = findViewById(R.id.view_stub);
		if(mRecyclerView != null){
			mRecyclerView.setVisibility(View.GONE);
		}
		if(viewStub != null){
			viewStub.setVisibility(View.VISIBLE);
			// Retry asks for page 1 under EXPRESS_LIST without changing page, so the reply takes
			// the normal first-page path.
			viewStub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestData(EXPRESS_LIST,1);
				}
			});
		}
	}
}
