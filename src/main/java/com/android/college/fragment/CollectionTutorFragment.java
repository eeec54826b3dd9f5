/*
 * Shows the user's saved tutors in a pull-to-refresh list, loaded ten at a time from the mark list
 * endpoint with type 5. onCreate sets the list to pull only from its end, wires adapter and
 * listeners, then requests the first page. Each pull requests the next page until page times ten
 * reaches the server's total. Responses come back through onSuccess or onFailure tagged with the
 * request code. An empty first load swaps the list for an empty-state view, and tapping a tutor
 * opens TutorDetailActivity with its id.
 */
package com.android.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.android.college.R;
import com.android.college.activity.TutorDetailActivity;
import com.android.college.adapter.TutorListAdapter;
import com.android.college.base.NetWorkFragment;
import com.android.college.bean.Tutor;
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

public class CollectionTutorFragment extends NetWorkFragment {

    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    /**
     * Server-reported total. It stays 0 when the response omits cnt, which stops further pull
     * requests.
     */
    private int cnt;
    /**
     * Last page index, replaced by the response's page value on each successful load.
     */
    private int page = 0;
    private TutorListAdapter adapter;
    /**
     * Set only by refreshNoDateView; a later non-empty first load reads it to hide the empty-state
     * stub.
     */
    private ViewStub mViewStub;

    /**
     * Request codes switched on in onSuccess and onFailure: follow-up pages append and end the
     * animation, the first page replaces.
     */
    private static final int TUTOR_LIST_MORE = 60003;
    private static final int TUTOR_LIST = 60004;

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_collection,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new TutorListAdapter(getActivity());
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Pull only from the end, so each pull means load the next page; scrolling stays allowed
        // while it loads.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        adapter.setOnItemClickTutorListener(itemListener);
        // Sent once adapter and listeners are attached, so the response has somewhere to go.
        getList(page, TUTOR_LIST);
    }

    /**
     * Requests one page of ten saved items of type 5, with page sent as a decimal string.
     */
    private void getList(int page,int where) {
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.college.example/frontend/web/index.php?r=v1/mark/list",
                new String[]{"page", "size", "type"},
                new String[]{"" + page, "10","5"},where,true);
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {

            // everything loaded: only end the refresh animation
            if(page*10 >= cnt) {
                new GetDataTask(getActivity(), refreshListView).execute();
            }else {
                page ++;
                // Worked case: with cnt 8 and page 0, 0 < 8, so page 1 is requested. Once the
                // server reports page 1, 10 >= 8 and later pulls only end the animation.
                getList(page,TUTOR_LIST_MORE);
            }
         }
    };

    @Override
    protected void onSuccess(JSONObject response, int where) {
        switch (where) {
            case TUTOR_LIST_MORE:
            	if(response != null){
                    // page and cnt come from the response, so the next pull decision follows the
                    // server's numbers.
                    page = response.optInt("page");
                    cnt = response.optInt("cnt");
                    JSONArray array = response.optJSONArray("lists");
                    List<Tutor> tutorList = new ArrayList<Tutor>();
                    // A missing or empty lists array appends nothing; the animation still ends
                    // below.
                    if(array != null && array.length() > 0) {
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Entries that are not JSON objects are skipped.
                            if(object != null) {
                                Tutor tutor = new Tutor(object);
                                tutorList.add(tutor);
                            }
                        }
                        adapter.addData(tutorList);
                    }
                }
                // Ends the pull animation on every follow-up response, even a null one.
                refreshListView.onRefreshComplete();
            	break;
            case TUTOR_LIST:
            	if(response != null) {
                    page  = response.optInt("page");
                    cnt  = response.optInt("cnt");
                    JSONArray array = response.optJSONArray("lists");
                    List<Tutor> tutorList = new ArrayList<Tutor>();
                    if(array != null && array.length() > 0 ) {
                    	// An empty-state stub shown by an earlier empty load is hidden again once
                    	// tutors arrive.
                    	if (mViewStub != null && mViewStub.getVisibility() == View.VISIBLE) {
	                		mViewStub.setVisibility(View.GONE);
	                	}
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.optJSONObject(i);
                            if(object != null) {
                                Tutor tutor = new Tutor(object);
                                tutorList.add(tutor);
                            }
                            adapter.setData(tutorList);
                        }
                    }else {
                    	// A first load with no entries shows the empty-state view and hides the
                    	// list.
                    	refreshNoDateView();
                    }
                }
            	break;
        }
    }

    /**
     * Failures show their message. A failed follow-up page steps page back, so the next pull asks
     * for it again.
     */
    @Override
    protected void onFailure(String error, int where, String status) {
        UtilTools.showToast(getActivity(), error);
        if (where == TUTOR_LIST_MORE) {
            page--;
            // A failed first load has no pull in progress, so only a follow-up failure ends the
            // animation.
            refreshListView.onRefreshComplete();
        }
    }
    
    /**
     * Inflates the empty-state layout from view_stub and hides the list. An inflated ViewStub is
     * removed from the hierarchy, so a repeat lookup can return null; the null check then skips
     * inflation.
     */
    private void refreshNoDateView() {
    	mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
        	mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }

    private TutorListAdapter.OnClickTutorItemListener itemListener = new TutorListAdapter.OnClickTutorItemListener() {
        @Override
        public void item(Tutor t) {
            // Only a tutor whose id UtilTools.isEmpty does not report empty opens the detail
            // screen, and only the id is passed, under tutor_id.
            if(t != null && !UtilTools.isEmpty(t.getId())) {
                Intent i = new Intent(getActivity(), TutorDetailActivity.class);
                i.putExtra("tutor_id", t.getId());
                startActivity(i);
            }
        }
    };
}
