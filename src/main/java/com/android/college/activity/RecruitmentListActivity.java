/*
 * Lists recruitments for a company or a category, fetched page by page from the list endpoint with
 * filters taken from the launching Intent. onCreate reads the filters and sends the first request
 * tagged RECRUITMENT_LIST. Pulling up from the end of the list asks for the next page, tagged
 * RECRUITMENT_LIST_MORE, while the loaded pages still cover fewer items than the server's total.
 * onSuccess replaces the adapter's data on the first load, appends it for later pages, and records
 * the server's page and cnt values that decide whether more pages exist. An empty or failed first
 * load hides the list and inflates a placeholder stub, and tapping an item opens
 * RecruitmentDetailActivity with the item's id and the same related flag.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.CampusRecruitmentListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Recruitment;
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

public class RecruitmentListActivity extends NetWorkActivity {
    @ViewInject(R.id.refresh_list)
    private PullToRefreshListView refreshListView;
    private CampusRecruitmentListAdapter adapter;
    private ViewStub mViewStub;
    /**
     * Index of the last requested page. It starts at 0, is replaced by the server's page value on
     * each successful reply, and is stepped back after a failed load-more.
     */
    private int page = 0;
    /**
     * Total item count reported by the server; with a page size of 10, there are no more pages
     * once page*10 reaches it.
     */
    private int cnt;
    /**
     * Sent as either the type or the company_id parameter, depending on related.
     */
    private String idRecruitment = "";
    private boolean related = false;
    private static final int RECRUITMENT_LIST = 90001;
    private static final int RECRUITMENT_LIST_MORE = 90002;
    public static final String ID_RECR = "recr_id";
    public static final String RELATED_POSITION = "related";
    public static final String TITEL_RECR = "title_cre";
    public static final String KEY_WORD = "key_word";
    public static final String SEX = "sex";
    public static final String NATURE = "nature";
    public static final String EDUCATION = "education";
    public static final String SALAY = "salary";
    public static final String WORK_AREA = "workarea";
    //params
    private String keyword;
    /**
     * These initial values are replaced in onCreate by the Intent extras, and getStringExtra gives
     * null for any key that is missing.
     */
    private String sex = "0";
    private String nature = "1";
    private String education;
    private String salary;
    private String workarea;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruitment_list);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);

        setText(true, getIntent().getStringExtra(TITEL_RECR));
        setLeftIC(true, R.mipmap.nav_icon_back);
        idRecruitment = getIntent().getStringExtra(ID_RECR);
        keyword = getIntent().getStringExtra(KEY_WORD);
        sex = getIntent().getStringExtra(SEX);
        nature = getIntent().getStringExtra(NATURE);
        education = getIntent().getStringExtra(EDUCATION);
        salary = getIntent().getStringExtra(SALAY);
        workarea = getIntent().getStringExtra(WORK_AREA);
        adapter = new CampusRecruitmentListAdapter(this);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling from the bottom is enabled, so every refresh callback means a request for
        // the next page.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setOnItemClickListener(itemHotClickListener);

        related = getIntent().getBooleanExtra(RELATED_POSITION,false);
        // When related is set, the id is sent as company_id with an empty type; otherwise it is
        // sent as type with an empty company_id.
        if (related) {
            getRecruitmentList("",idRecruitment,page,RECRUITMENT_LIST,keyword,sex,education,salary,nature);
        }else {
            getRecruitmentList(idRecruitment,"",page,RECRUITMENT_LIST,keyword,sex,education,salary,nature);
        }


    }

    private void getRecruitmentList(String type,String companyID,int page,int where,String keyword,String sex,
                                    String education,String salary,String nature){
        // Names and values are paired by position. The page size is fixed at 10, which matches the
        // page*10 test in refreshListener.
        setBodyParams(new String[]{"page","size","type","company_id","keyword","sex","education","salary","nature"},
                new String[]{page+"","10",type,companyID,keyword,sex,education,salary,nature});
        sendConnection(HttpRequest.HttpMethod.GET,
                "http://backend.jobs-portal.example/frontend/web/index.php?r=v1/recruitment/list",where,true);
    }

    //click to see recruitment detail
    private AdapterView.OnItemClickListener itemHotClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Recruitment item = (Recruitment)parent.getItemAtPosition(position);
            // Items with no id are ignored, so no detail screen opens without an id.
            if (item != null && !(UtilTools.isEmpty(item.getId()))){
                Intent detail = new Intent(RecruitmentListActivity.this,RecruitmentDetailActivity.class);
                detail.putExtra(RecruitmentDetailActivity.RECRUITMENT_ID, item.getId());
                // Passed under the literal key "related", which RecruitmentDetailActivity reads
                // with the same literal.
                detail.putExtra("related",related);
                startActivity(detail);
            }
        }
    };

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case RECRUITMENT_LIST:
                if (result != null) {
                    // optInt gives 0 for a missing key, so a reply without cnt makes every later
                    // pull find no further pages.
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    List<Recruitment> recruitmentList = new ArrayList<>();
                    JSONArray recruitmentArray = result.optJSONArray("lists");
                    if (recruitmentArray != null && recruitmentArray.length() > 0) {
                        if (recruitmentList != null) {
                            recruitmentList.clear();
                        }
                        for (int i = 0; i < recruitmentArray.length(); i++) {
                            JSONObject object = recruitmentArray.optJSONObject(i);
                            if (object != null) {
                                Recruitment item = new Recruitment(object);
                                recruitmentList.add(item);
                            }
                        }
                        // The first load replaces the adapter's contents instead of appending.
                        adapter.setData(recruitmentList);
                    }else {
                        // A successful reply with no items shows the same empty placeholder as a
                        // failed first load.
                        refreshNoDateView();
                }
            }
            break;
            case RECRUITMENT_LIST_MORE:
                if (result != null) {
                    cnt = result.optInt("cnt");
                    page = result.optInt("page");
                    List<Recruitment> recruitmentList = new ArrayList<>();
                    JSONArray recruitmentArray = result.optJSONArray("lists");
                    if (recruitmentArray != null && recruitmentArray.length() > 0) {
                        if (recruitmentList != null) {
                            recruitmentList.clear();
                        }
                        for (int i = 0; i < recruitmentArray.length(); i++) {
                            JSONObject object = recruitmentArray.optJSONObject(i);
                            if (object != null) {
                                Recruitment item = new Recruitment(object);
                                recruitmentList.add(item);
                            }
                        }
                        // Later pages are appended to what is shown; an empty page leaves the list
                        // unchanged.
                        adapter.addData(recruitmentList);
                    }
                }
                // Called whether or not the page held items, so the pull indicator is released
                // after each load-more reply.
                refreshListView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where, String code) {
        switch (where) {
            case RECRUITMENT_LIST:
                refreshNoDateView();
                break;
            case RECRUITMENT_LIST_MORE:
                // Undoes the increment made in onRefresh, so the next pull asks for the same page
                // again.
                page--;
                refreshListView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    private void refreshNoDateView() {
        // A ViewStub leaves the layout once it is inflated, so a second call finds null and does
        // not inflate again.
        mViewStub = (ViewStub) this.findViewById(R.id.view_stub);
        if (mViewStub != null) {
            mViewStub.inflate();
        }
        refreshListView.setVisibility(View.GONE);

    }

    @OnClick(R.id.nav_bar_left)
    public void back(View v){
        finish();
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Example: with cnt 25 and page 2, 20 < 25, so page 3 is requested; at page 3, 30 >=
            // 25, so GetDataTask runs and no request is sent.
            if (page * 10 >= cnt) {
                new GetDataTask(RecruitmentListActivity.this, refreshListView).execute();
            } else {
                //load next page
                page++;
                if (related) {
                    getRecruitmentList("",idRecruitment,page,RECRUITMENT_LIST_MORE,keyword,sex,education,salary,nature);
                }else {
                    getRecruitmentList(idRecruitment,"",page,RECRUITMENT_LIST_MORE,keyword,sex,education,salary,nature);
                }

            }

        }
    };
}
