/*
 * Builds the entrepreneurship home screen: a project list whose header holds a horizontal tutor
 * strip and shortcut entries, plus a title-bar action that opens the project release screen.
 * onCreate wires the views and sends two GET requests, one for tutors and one for the first
 * project page. Each response is handled in onSuccess or onFailure, where the request code given
 * to sendConnection picks the branch. projectPage and projectCnt are shared by the response
 * handlers and the pull listener: responses set them from the server, and a pull at the list end
 * either asks for the next page or, when all pages are loaded, runs GetDataTask. Clicks open other
 * activities, passing ids or a title as extras.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.activity.EntrepreneurshipListActivity;
import com.android.college.activity.ProjectDetailActivity;
import com.android.college.activity.NewProjectListActivity;
import com.android.college.activity.ReleaseProjectActivity;
import com.android.college.activity.TutorDetailActivity;
import com.android.college.activity.TutorListActivity;
import com.android.college.adapter.EntreprProjectListAdapter;
import com.android.college.adapter.TutorHorizonListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.Project;
import com.android.college.bean.Tutor;
import com.android.college.custom.HorizontalListView;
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
 * 创业中心
 */
public class CenterFragment extends NetWorkFragment implements View.OnClickListener {

	/**
	 * Request codes given to sendConnection and matched again in onSuccess and onFailure to tell
	 * the three requests apart, so they must stay distinct.
	 */
	private static final int PROJECT_LIST_MORE = 60007;
	private static final int PROJECT_LIST = 60008;
	private static final int TUTOR_LIST = 60009;
	@ViewInject(R.id.head_tv_title)
	private TextView titleTV;
	@ViewInject(R.id.head_tv_rigth)
	private TextView rightTitleTv;
	@ViewInject(R.id.right_layout)
	private LinearLayout rightLayout;
	@ViewInject(R.id.refresh_list)
	private PullToRefreshListView refreshListView;
	private TutorHorizonListAdapter tutorListAdapter;
	private EntreprProjectListAdapter projectListAdapter;
	private LinearLayout tutorListLayout;
	/**
	 * Holds every tutor parsed so far; TUTOR_LIST responses add to it without clearing it, and the
	 * adapter is given this same list.
	 */
	private List<Tutor> tutorList = new ArrayList<Tutor>();
	/**
	 * Last page number reported by the server, starting at 0 for the first request; onRefresh
	 * moves it forward and onFailure moves it back.
	 */
	private int projectPage = 0;
	/**
	 * Total number of projects reported by the server; it stays 0 until the first project response
	 * arrives.
	 */
	private int projectCnt;

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_center, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTV.setText("创业中心");
		rightTitleTv.setText("发布项目");
		rightTitleTv.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(releaseProjectListener);
		// The block holding the tutor strip and the shortcut entries is inflated separately and
		// added below as a header of the project list, so it scrolls together with the projects.
		View center_layout_middle = LayoutInflater.from(getActivity())
				.inflate(R.layout.center_layout_middle, null);
		HorizontalListView horizontal_view = (HorizontalListView) center_layout_middle
				.findViewById(R.id.horizontal_view);
		LinearLayout check_all = (LinearLayout) center_layout_middle.findViewById(R.id.check_all);
		tutorListLayout = (LinearLayout) center_layout_middle.findViewById(R.id.tutor_list_view);
		LinearLayout news_layout = (LinearLayout) center_layout_middle.findViewById(R.id.news_layout);
		LinearLayout contest_layout = (LinearLayout) center_layout_middle.findViewById(R.id.contest_layout);
		LinearLayout forum_layout = (LinearLayout) center_layout_middle.findViewById(R.id.forum_layout);
		LinearLayout project_layout = (LinearLayout) center_layout_middle.findViewById(R.id.project_layout);
		LinearLayout check_all_project = (LinearLayout) center_layout_middle.findViewById(R.id.check_all_project);
		news_layout.setOnClickListener(this);
		contest_layout.setOnClickListener(this);
		forum_layout.setOnClickListener(this);
		project_layout.setOnClickListener(this);
		check_all.setOnClickListener(this);
		check_all_project.setOnClickListener(this);
		
		tutorListAdapter = new TutorHorizonListAdapter(getActivity());
		horizontal_view.setAdapter(tutorListAdapter);
		tutorListAdapter.setOnItemClickTutorListener(tutorItemClickListener);

		refreshListView.getRefreshableView().addHeaderView(
				center_layout_middle);
		projectListAdapter = new EntreprProjectListAdapter(getActivity());
		refreshListView.setPullToRefreshOverScrollEnabled(true);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// PULL_FROM_END makes the pull gesture a load-more at the bottom of the list, handled by
		// refreshListener; there is no pull-down reload.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		refreshListView.setOnRefreshListener(refreshListener);
		refreshListView.setAdapter(projectListAdapter);
		projectListAdapter.setOnProjectItemClickListener(projctListener);
		getTutorList();
		getPorject(projectPage, PROJECT_LIST);

	}

	private void getTutorList() {
		String urlStr = "http://backend.college.example/frontend/web/index.php?r=v1/tutor/list";
		// Asks for the first 10 tutors with an empty keyword; this is the only tutor request the
		// screen sends.
		sendConnection(HttpRequest.HttpMethod.GET, urlStr, new String[] {
				"page", "size", "keyword" }, new String[] { "1", "10", "" },
				TUTOR_LIST, true);
	}
	
	
	private void getPorject(int page, int CODE) {
		String urlStr = "http://backend.college.example/frontend/web/index.php?r=v1/project/list";
		// The page size of 10 here is the same 10 that onRefresh multiplies by to decide whether
		// more pages remain, so the two must change together.
		sendConnection(HttpRequest.HttpMethod.GET, urlStr, new String[] {
				"page", "size", "keyword", "category_id", "sort" },
				new String[] { page + "", "10", "", "", "" }, CODE, true);
	}
	
	private View.OnClickListener releaseProjectListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent releaseProject = new Intent(getActivity(),ReleaseProjectActivity.class);
			startActivity(releaseProject);
		}
	};

	@Override
	protected void onSuccess(JSONObject result, int code) {
		switch (code) {
		case PROJECT_LIST:
			if(result != null){
				// The server's page number replaces the local one, so paging goes on from what the
				// server reports.
				projectPage = result.optInt("page");
				projectCnt = result.optInt("cnt");
				JSONArray listsArray = result.optJSONArray("lists");
				if (listsArray != null && listsArray.length() > 0) {
					List<Project> projects = new ArrayList<Project>();
					for (int i = 0; i < listsArray.length(); i++) {
						JSONObject itemObj = listsArray.optJSONObject(i);
						if (itemObj != null) {
							Project item = new Project(itemObj);
							projects.add(item);
						}
					}
					// The first page replaces whatever the adapter holds; a missing or empty lists
					// array leaves the adapter unchanged.
					projectListAdapter.setData(projects);
				}
			}
			break;
			
		case PROJECT_LIST_MORE:
			if(result != null){
				projectPage = result.optInt("page");
				projectCnt = result.optInt("cnt");
				JSONArray listsArray = result.optJSONArray("lists");
				if (listsArray != null && listsArray.length() > 0) {
					List<Project> projects = new ArrayList<Project>();
					for (int i = 0; i < listsArray.length(); i++) {
						JSONObject itemObj = listsArray.optJSONObject(i);
						if (itemObj != null) {
							Project item = new Project(itemObj);
							projects.add(item);
						}
					}
					// Later pages are appended to the adapter rather than replacing its contents.
					projectListAdapter.addData(projects);
				}
			}
			// Ends the pull indicator for the load-more gesture, even when the result is null or
			// has no items.
			refreshListView.onRefreshComplete();
			break;

		case TUTOR_LIST:
			if (result != null) {
				int page = result.optInt("page");
				int cnt = result.optInt("cnt");
				JSONArray listsArray = result.optJSONArray("lists");
				if (listsArray != null && listsArray.length() > 0) {
					// The tutor strip is shown only when the response has tutors and hidden when
					// the lists array is missing or empty.
					tutorListLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < listsArray.length(); i++) {
						JSONObject itemObj = listsArray.optJSONObject(i);
						if (itemObj != null) {
							Tutor item = new Tutor(itemObj);
							tutorList.add(item);
						}
						// The adapter is given the shared list after each item is added, so once
						// the loop ends it holds every tutor parsed.
						tutorListAdapter.setData(tutorList);
					}
				} else {
					tutorListLayout.setVisibility(View.GONE);
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Failures leave the list as it is; a failed next page is asked for again on the next pull.
	 */
	@Override
	protected void onFailure(String info, int code, String errorNo) {
		// The decrement cancels the increment made in onRefresh, and ending the refresh releases
		// the pull indicator; failures of the other two request codes change nothing here.
		if (code == PROJECT_LIST_MORE) {
			projectPage--;
			refreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		// All three shortcut entries open the same list screen and differ only in the title and in
		// the string 1, 2 or 3 sent as a second extra.
		case R.id.news_layout:
			intent = new Intent(getActivity(),EntrepreneurshipListActivity.class);
			intent.putExtra("title", "创业新闻");
			intent.putExtra("", "1");
			startActivity(intent);
			break;
			
		case R.id.contest_layout:
			intent = new Intent(getActivity(),EntrepreneurshipListActivity.class);
			intent.putExtra("title", "创业大赛");
			intent.putExtra("", "2");
			startActivity(intent);
			break;
			
		case R.id.forum_layout:
			intent = new Intent(getActivity(),EntrepreneurshipListActivity.class);
			intent.putExtra("title", "创业讲堂");
			intent.putExtra("", "3");
			startActivity(intent);
			break;
		
		// The project entry and its view-all link both open the full project list.
		case R.id.project_layout:
		case R.id.check_all_project:
			startActivity(new Intent(getActivity(), NewProjectListActivity.class));
			break;
			
		case R.id.check_all:
			startActivity(new Intent(getActivity(), TutorListActivity.class));
			break;

		default:
			break;
		}
	}
	
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// All pages count as loaded once page times 10 reaches the total, and then GetDataTask
			// runs instead of a request. With cnt 25, page 2 gives 20, so page 3 is requested;
			// page 3 gives 30, so nothing is sent. Before any project response cnt is 0, so a pull
			// sends nothing.
			if (projectPage * 10 >= projectCnt) {
				new GetDataTask(getActivity(), refreshListView).execute();
			} else {
				// The page is advanced before the request; onSuccess then overwrites it with the
				// server's page, and onFailure steps it back.
				projectPage++;
				getPorject(projectPage, PROJECT_LIST_MORE);
			}
		}
	};
	
	private EntreprProjectListAdapter.OnClickPorjectItemListener projctListener = new EntreprProjectListAdapter.OnClickPorjectItemListener() {

		@Override
		public void item(Project item) {
			//点击项目item
			if(item !=null && !UtilTools.isEmpty(item.getId())){
				// Opens the project detail only when the item has a non-empty id, which is passed
				// as project_id.
				Intent intent = new Intent(getActivity(),ProjectDetailActivity.class);
				intent.putExtra("project_id", item.getId());
				startActivity(intent);
			}
		}
	};
	
	private TutorHorizonListAdapter.OnClickTutorItemListener tutorItemClickListener = new TutorHorizonListAdapter.OnClickTutorItemListener() {

		@Override
		public void item(Tutor item) {
			if(item != null && !UtilTools.isEmpty(item.getId())){
				// Same rule as for project clicks: a tutor with no id opens nothing, otherwise the
				// id goes as tutor_id.
				Intent intent = new Intent(getActivity(),TutorDetailActivity.class);
				intent.putExtra("tutor_id", item.getId());
				startActivity(intent);
			}
		}
	};
}
