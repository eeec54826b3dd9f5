/*
 * Shows a home screen that puts an auto-scrolling banner carousel, three shortcut entries and a
 * project list into one pull-to-refresh list. onCreate builds the views, attaches the banner
 * header and switches refreshing on. The refresh listener calls requestData, which sends two GET
 * requests whose replies reach onSuccess tagged FOUCE_IMG or PROJECT_LIST. Banner replies refill
 * bannerList and rebuild the carousel and its dots through refreshImageUI. Project replies replace
 * projectList in the list adapter. pageChangeListener uses oldPosition to keep the highlighted dot
 * in step with the carousel, and click listeners open project details, web pages or other screens.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.activity.ChuangKeActivity;
import com.android.college.activity.ChuangSpaceActivity;
import com.android.college.activity.SystemNotifyListActivity;
import com.android.college.activity.NewProjectDetailActivity;
import com.android.college.activity.NewProjectListActivity;
import com.android.college.activity.WebviewActivity;
import com.android.college.adapter.BannerImgAdapter;
import com.android.college.adapter.ProjectListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.Banner;
import com.android.college.bean.Project;
import com.android.college.utils.Sp;
import com.android.college.utils.UtilTools;
import com.android.college.view.loopviewpager.LoopViewPager;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewDreamCenterFragment extends NetWorkFragment {
	/**
	 * Request tags passed to sendConnection and handed back to onSuccess, where the switch uses
	 * them to tell the two replies apart, so the values must differ.
	 */
	private static final int FOUCE_IMG = 10001;
	private static final int PROJECT_LIST = 10002;
	private LRecyclerView mRecyclerView;
	FrameLayout frameLayout;
	ProjectListAdapter listAdapter;
	LRecyclerViewAdapter mLRecyclerViewAdapter;
	LoopViewPager mLoopViewPager;
	private BannerImgAdapter adapter;
	LinearLayout mPointLayout;
	/**
	 * Holds the last banner reply; it is cleared only when a non-empty data array arrives, so an
	 * empty or failed reply leaves the current banners showing.
	 */
	private List<Banner> bannerList = new ArrayList<Banner>();
	private List<Project> projectList = new ArrayList<Project>();
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_new_dream_center, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spacer takes the top of the window's visible display frame, which is the height
		// taken by the status bar above the content.
		TextView mTextView = (TextView) findViewById(R.id.status_view);
		Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mTextView.setHeight(frame.top);
		mRecyclerView = (LRecyclerView) findViewById(R.id.list);
		adapter = new BannerImgAdapter(context);
		adapter.setOnPicClickListener(picClick);
		listAdapter = new ProjectListAdapter(getActivity(),false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(listAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Inflated with no parent, so its children must be looked up on header and not through the
        // fragment's findViewById.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_viewpager,null);
        mLoopViewPager = (LoopViewPager) header.findViewById(R.id.viewpager_home);
        mPointLayout = (LinearLayout) header.findViewById(R.id.point_layout);
		frameLayout = (FrameLayout) header.findViewById(R.id.framgeLayout);
        // The carousel height is 5/9 of the screen width in pixels, e.g. 1080 wide gives 1080 * 5
        // / 9 = 600.
        mLoopViewPager.getLayoutParams().height = UtilTools.getScreenWidth(context) * 5 / 9;
		mLoopViewPager.startAutoScroll();
		mLoopViewPager.setAdapter(adapter);
        // Added as a list header, so the carousel and shortcuts scroll with the projects and sit
        // above the first one.
        mLRecyclerViewAdapter.addHeaderView(header);
		mRecyclerView.setRefreshProgressStyle(22);
		mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestData();
			}
		});
		mRecyclerView.setPullRefreshEnabled(true);
		// Load-more stays off, so only the first page of 10 projects is ever requested.
		mRecyclerView.setRefreshing(true);
		mRecyclerView.setLoadMoreEnabled(false);
		listAdapter.setOnItemClickListener(projectDetailListener);
		header.findViewById(R.id.chuangke_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),ChuangKeActivity.class));
			}
		});
		header.findViewById(R.id.space_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),ChuangSpaceActivity.class));
			}
		});
		header.findViewById(R.id.all_project).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),NewProjectListActivity.class));
				Log.e("TAG","test");
			}
		});
		findViewById(R.id.msg_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SystemNotifyListActivity.class));
			}
		});
	}
	private void requestData(){
		// Banner request; its reply comes back under FOUCE_IMG.
		sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus.example/frontend/web/index.php?r=focus/index", FOUCE_IMG, true);
		// Always asks for page 1, size 10, status 1 for the stored user; college_id is sent as an
		// empty string when none is stored.
		sendConnection(HttpRequest.HttpMethod.GET,"http://backend.campus.example/frontend/web/index.php?r=project/index",
				new String[]{"page","size","status","user_id","college_id"},
				new String[]{"1","10","1", Sp.getUserId(),!UtilTools.isEmpty(Sp.getUserInfo("college_id"))?Sp.getUserInfo("college_id"):""}
				,PROJECT_LIST,true);
	}

	@Override
	protected void onSuccess(JSONObject result, int where) {
		// Each tag is handled on its own, so the two replies may arrive in either order.
		switch (where){
			case FOUCE_IMG:
				if(result != null){
					String status = result.optString("stat");
					// Only a stat of "1" counts as success; any other reply changes nothing on
					// screen.
					if(!UtilTools.isEmpty(status)&&status.equals("1")){
						JSONArray dataArray = result.optJSONArray("data");
						if(dataArray != null && dataArray.length() > 0){
							bannerList.clear();
							for(int i = 0; i < dataArray.length();i++){
								JSONObject object = dataArray.optJSONObject(i);
								if(object != null){
									Banner banner = new Banner(object);
									bannerList.add(banner);
								}
							}
							refreshImageUI();
						}
					}
				}
				break;
			case PROJECT_LIST:
				// Only the project reply and failures stop the refresh spinner, so it ends when
				// the list arrives whatever happens to the banners.
				mRecyclerView.refreshComplete();
				if(result != null){
					String status = result.optString("stat");
					if(!UtilTools.isEmpty(status)&&status.equals("1")){
						JSONObject jsonObject = result.optJSONObject("data");
						if(jsonObject != null) {
							// Cleared as soon as a data object exists, so a reply with an empty or
							// missing lists array empties the shown list.
							projectList.clear();
							JSONArray listsArray = jsonObject.optJSONArray("lists");
							if (listsArray != null && listsArray.length() > 0) {
								for (int i = 0; i < listsArray.length(); i++) {
									JSONObject proObject = listsArray.optJSONObject(i);
									if (proObject != null) {
										Project project = new Project(proObject);
										projectList.add(project);
									}
								}
							}
							listAdapter.setDataList(projectList);
							mLRecyclerViewAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onFailure(String result, int where, String code) {
		// Failure of either request only stops the spinner; the data already on screen stays.
		mRecyclerView.refreshComplete();
	}

	/**
	 * Rebuilds one dot per non-null banner with the first selected, resets oldPosition to 0 to
	 * match it, then reloads the carousel adapter.
	 */
	private void refreshImageUI() {
		frameLayout.setVisibility(View.VISIBLE);
		mPointLayout.removeAllViews();
		oldPosition = 0;
		if (bannerList != null && bannerList.size() > 0) {
			for (int i = 0; i < bannerList.size(); i++) {
				Banner banner = bannerList.get(i);
				if (banner != null) {
					View dotView = new View(getActivity());
					// Each dot is 20 by 20 pixels with 6 pixels on each side, so it takes 32
					// pixels of the row.
					LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(20, 20);
					if (i == 0) {
						dotView.setBackgroundResource(R.drawable.circle_select);
					} else {
						dotView.setBackgroundResource(R.drawable.circle_noselect);
					}
					par.leftMargin = 6;
					par.rightMargin = 6;
					dotView.setLayoutParams(par);
					mPointLayout.addView(dotView);
				}
			}
			// Clears the old banners first so the new list replaces them rather than adding to
			// them.
			adapter.clearData();
			adapter.setDatas(bannerList);
			mLoopViewPager.startAutoScroll();
			mLoopViewPager.setAdapter(adapter);
			mLoopViewPager.setOnPageChangeListener(pageChangeListener);
		}
	}
	/**
	 * Index of the dot currently drawn as selected; refreshImageUI sets it back to 0.
	 */
	private int oldPosition;
	/**
	 * ViewPage滚动监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The page position is used directly as the dot index; e.g. moving from 0 to 2 greys
			// dot 0, highlights dot 2 and stores 2.
			if (mPointLayout != null && mPointLayout.getChildCount() > 0) {
				mPointLayout.getChildAt(oldPosition).setBackgroundResource(R.drawable.circle_noselect);
				mPointLayout.getChildAt(position).setBackgroundResource(R.drawable.circle_select);
				oldPosition = position;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private ProjectListAdapter.OnItemClickListener projectDetailListener = new ProjectListAdapter.OnItemClickListener() {
		@Override
		public void itemClick(Project project) {
			if(project != null) {
				Intent detail = new Intent(getActivity(), NewProjectDetailActivity.class);
				detail.putExtra("id", project.getId());
				detail.putExtra("title", project.getTitle());
				startActivity(detail);
			}
		}
	};
	private BannerImgAdapter.OnShowBigpicListener picClick = new BannerImgAdapter.OnShowBigpicListener() {
		@Override
		public void showBigPic(int position, List<Banner> banners) {
			if(banners != null && banners.size() > 0){
				Banner banner = banners.get(position);
				if(banner != null && !UtilTools.isEmpty(banner.getEntity_id())){
					if(!UtilTools.isEmpty(banner.getEntity_type()) && banner.getEntity_type().equals("project")){
						Intent detail = new Intent(getActivity(), NewProjectDetailActivity.class);
						detail.putExtra("id", banner.getEntity_id());
						detail.putExtra("title","");
						startActivity(detail);
					}else if(banner.getEntity_type().equals("link")){
						Intent intent = new Intent(getActivity(),WebviewActivity.class);
						intent.putExtra("url",banner.getEntity_id());
						startActivity(intent);
					}
				}
			}
		}
	};
}
