/*
 * Shows a paged list of projects that loads more when pulled up at the bottom. A tag passed in the
 * launching Intent chooses which list endpoint is used, and it also decides which screen opens
 * when an item is tapped. onCreate reads the title and tag, wires the list, adapter and listeners,
 * then requests page 0. Responses reach onSuccess keyed by request code: the first load replaces
 * the adapter data and later loads append to it. pageEntr and cntEntr are set from each response
 * and shared with the refresh listener, which uses them to decide whether another page exists;
 * onFailure rolls pageEntr back when a load-more fails.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.EntreprProjectListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Project;
import com.android.college.custom.MyToast;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.utils.GetDataTask;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntrepreneurshipListActivity extends NetWorkActivity {

    /**
     * Bottom-pull list filled in by ViewUtils.inject in onCreate, so it is null before that call.
     */
    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    /**
     * Empty-state placeholder, looked up only when the first load returns no items; it stays null
     * otherwise.
     */
    private ViewStub mViewStub;
    /**
     * Request codes passed as where to sendConnection and matched in onSuccess and onFailure:
     * ENTRE_LIST is the first load and ENTRE_LIST_MORE each later page.
     */
    private static final int ENTRE_LIST_MORE = 50008;
    private static final int ENTRE_LIST = 50009;
    private EntreprProjectListAdapter projectListAdapter;
    /**
     * Current page as last reported in the response's page field; it starts at 0 for the first
     * request and is raised before, or rolled back after, a load-more.
     */
    private int pageEntr = 0;
    /**
     * Total item count from the response's cnt field, compared against pageEntr * 10 to tell
     * whether another page remains.
     */
    private int cntEntr;
    /**
     * Value from the Intent that selects both the list endpoint in onCreate and the screen opened
     * on item tap.
     */
    private String tag;
    private String url;

    /**
     * Intent extra keys for the tag and the title; DIFFERENT_TAG is also reused when forwarding
     * the tag to the detail screen.
     */
    public static final String DIFFERENT_TAG="";
    public static final String TITLE_LIST="title";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_entrepreneurship_list);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true,getIntent().getStringExtra(TITLE_LIST));
        setLeftIC(true,R.mipmap.nav_icon_back);
        tag=getIntent().getStringExtra(DIFFERENT_TAG);
        projectListAdapter=new EntreprProjectListAdapter(this);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // With PULL_FROM_END only a pull at the bottom triggers refreshListener, which is used
        // only to load the next page.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setAdapter(projectListAdapter);
        projectListAdapter.setOnProjectItemClickListener(projctListener);
        // Tag values 1, 2 and 3 each pick one list endpoint; url has to be set here before getList
        // below, because each request uses it.
        if(!UtilTools.isEmpty(tag)){
            if(tag.equals("1")){
                url= "http://api.college.example/frontend/web/index.php?r=v1/news/list";
            }else if(tag.equals("2")){
                url="http://api.college.example/frontend/web/index.php?r=v1/competition/list";
            }else if(tag.equals("3")){
                url="http://api.college.example/frontend/web/index.php?r=v1/forum/list";
            }
        }
        getList(pageEntr,ENTRE_LIST);
    }

    // 获取项目列表
    private void getList(int page,int where) {
        // Page size is fixed at 10, which the pageEntr * 10 check in refreshListener relies on.
        setBodyParams(new String[]{"page", "size"}, new String[]{page + "", "10"});
        sendConnection(HttpRequest.HttpMethod.GET,url, where,true);
    }
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case ENTRE_LIST_MORE:
                // A null result skips parsing but still reaches onRefreshComplete below, so the
                // loading footer is ended either way.
                if (null != result) {
                    pageEntr = result.optInt("page");
                    cntEntr = result.optInt("cnt");
                    JSONArray array = result.optJSONArray("lists");
                    if (null != array && array.length() > 0) {
                        List<Project> list = new ArrayList<Project>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Null entries in the array are skipped rather than turned into
                            // Projects.
                            if (object != null) {
                                Project project = new Project(object);
                                list.add(project);
                            }
                        }
                        // Appends, so rows from earlier pages stay in the list.
                        projectListAdapter.addData(list);
                    }
                }
                refreshListView.onRefreshComplete();
                break;
            case ENTRE_LIST:
                if (null != result) {
                    pageEntr = result.optInt("page");
                    cntEntr = result.optInt("cnt");
                    JSONArray array = result.optJSONArray("lists");
                    if (null != array && array.length() > 0) {
                        // First load: hide the placeholder if an earlier load had shown it, then
                        // replace the adapter contents below.
                        if (mViewStub != null&&mViewStub.getVisibility()==View.VISIBLE) {
                            mViewStub.setVisibility(View.GONE);
                        }
                        List<Project> list = new ArrayList<Project>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Project project = new Project(object);
                                list.add(project);
                            }
                        }
                        projectListAdapter.setData(list);
                    }else{
                        // An empty or missing lists array shows the placeholder and hides the
                        // list.
                        refreshNoDateView();
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        if (where == ENTRE_LIST_MORE) {
            // Undo the pageEntr++ from onRefresh so the next pull asks for the same page again; a
            // failed request for page 3 leaves pageEntr at 2.
            pageEntr--;
            refreshListView.onRefreshComplete();
        }
        // The server message is shown as a failure toast only when it is non-empty.
        if (!UtilTools.isEmpty(result)) {
            MyToast.makeImgAndTextToast(this,getResources().getDrawable(R.mipmap.toast_fail), result, Toast.LENGTH_SHORT).show();
        }
    }
    private void refreshNoDateView() {
        // The stub is looked up in the layout and inflated in place, then the list is hidden so
        // only the placeholder shows.
        mViewStub = (ViewStub) findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);
    }
    // 刷新监听
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // No more pages once pageEntr * 10 >= cntEntr. With cntEntr = 25, page 2 gives 20 <
            // 25, so page 3 is requested; page 3 gives 30 >= 25, so GetDataTask runs instead of a
            // request.
            if (pageEntr * 10 >= cntEntr) {
                new GetDataTask(EntrepreneurshipListActivity.this, refreshListView).execute();
            } else {
                pageEntr++;
                getList(pageEntr, ENTRE_LIST_MORE);
            }
        }
    };
    private EntreprProjectListAdapter.OnClickPorjectItemListener projctListener=new EntreprProjectListAdapter.OnClickPorjectItemListener() {
        @Override
        public void item(Project project) {
            // Tags 1 and 2 open the detail screen with the whole Project and the tag forwarded;
            // tag 3 opens the forum screen with only the project id; a null project or empty tag
            // does nothing.
            if(project!=null&&!UtilTools.isEmpty(tag)){
                if(tag.equals("1")||tag.equals("2")){
                    Intent intent=new Intent(EntrepreneurshipListActivity.this,EntrepreneurshipDetailActivity.class);
                    intent.putExtra(DIFFERENT_TAG,tag);
                    intent.putExtra("project",project);
                    startActivity(intent);
                }else if(tag.equals("3")){
                    Intent intent=new Intent(EntrepreneurshipListActivity.this,EntrepreneurshipForumActivity.class);
                    intent.putExtra("project_id",project.getId());
                    startActivity(intent);
                }
            }
        }
    };
    @OnClick(R.id.back)
    public void back(View view){
        finish();
    }
}
