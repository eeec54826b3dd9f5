/*
 * Shows a paged, searchable list of schools and returns the one the user taps to the activity that
 * started it. onCreate sets up the pull-to-refresh list, the item click listener and the search
 * box watcher, then loads page 1 with 20 schools per page. Each request carries a request code
 * (SCHOOL_LIST, SCHOOL_LIST_MORE or SEARCH_SCHOOL_LIST), and NetWorkActivity hands that code back
 * to onSuccess or onFailure, which decides whether the response replaces, extends or clears the
 * adapter's data. The page field is shared by the pull listener, the text watcher and onFailure: a
 * pull adds one, an edit resets it to 1, and a failed pull takes the step back.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.SchoolListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.School;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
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

/**
 * 选择学校类
 */
public class SelectSchoolActivity extends NetWorkActivity {

    /**
     * Number of the last page asked for; it is sent with each next-page request and must stay in
     * step with what the adapter already holds.
     */
    private int page = 1;
    /**
     * Extra key under which the chosen School is put into the result Intent; the caller reads the
     * result with this same key.
     */
    public static final String SCHOOL_ITEM = "itemSchool";

    /**
     * Request codes passed to sendConnection and handed back in onSuccess and onFailure to tell
     * apart the first page, a next page and a search.
     */
    private static final int SCHOOL_LIST = 50001;
    private static final int SCHOOL_LIST_MORE = 50002;
    private static final int SEARCH_SCHOOL_LIST = 50003;

    @ViewInject(R.id.search_et)
    private EditText searchET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        // Must run before refreshListView and searchET are used below, because the @ViewInject
        // fields stay null until ViewUtils fills them.
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "选择学校");
        setLeftIC(true, R.mipmap.nav_icon_back);
        adapter = new SchoolListAdapter(this);
        refreshListView.setPullToRefreshOverScrollEnabled(true);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // PULL_FROM_END means only a pull at the bottom fires refreshListener, which loads the
        // next page; there is no pull-down reload from the top.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setOnItemClickListener(itemClickListener);
        // From here on, every edit of the search box sends a request (see textListener).
        searchET.addTextChangedListener(textListener);
        // First load: page 1, 20 rows, empty name, answered in the SCHOOL_LIST case.
        getSchoolList(page, 20, "", SCHOOL_LIST);
    }

    /**
     * Pull-to-refresh list that shows the schools; ViewUtils.inject fills it in onCreate.
     */
    @ViewInject(R.id.list_refresh)
    private PullToRefreshListView refreshListView;

    /**
     * The third argument is sent as the "name" parameter; the next page of a search passes the
     * search box's text, the other loads an empty string.
     */
    private void getSchoolList(int page, int schoolListSize, String name, int where) {
        // Numbers are sent as strings, so page 3 with size 20 goes out as "3" and "20". The
        // parameters are set here and not passed to sendConnection, unlike in searchSchool.
        setBodyParams(new String[]{"page", "size", "name"}, new String[]{page + "", schoolListSize + "", name});
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-service.example/frontend/web/index.php?r=college/index", where, true);
    }

    /**
     * Shared by all three response cases: setData replaces the rows, addData appends, clear
     * empties.
     */
    private SchoolListAdapter adapter;

    @Override
    protected void onSuccess(JSONObject result, int where) {
        // Each case acts only when stat is "1", then turns data.lists into School objects,
        // skipping entries that are not JSON objects.
        switch (where) {
            case SCHOOL_LIST:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject objectData = result.optJSONObject("data");
                        if (objectData != null) {
                            objectData.optInt("cnt");
                            JSONArray array = objectData.optJSONArray("lists");
                            // A missing or empty lists array leaves the adapter's current rows
                            // unchanged.
                            if (array != null && array.length() > 0) {
                                List<School> schoolList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object != null) {
                                        School school = new School(object);
                                        schoolList.add(school);
                                    }
                                }
                                adapter.setData(schoolList);
                            }
                        }
                    }
                }
                break;
            // Next page: the new schools are appended after the ones already shown instead of
            // replacing them.
            case SCHOOL_LIST_MORE:
                if (result != null) {
                    if (result != null) {
                        String status = result.optString("stat");
                        if (!UtilTools.isEmpty(status) && status.equals("1")) {
                            JSONObject objectData = result.optJSONObject("data");
                            if (objectData != null) {
                                objectData.optInt("cnt");
                                JSONArray array = objectData.optJSONArray("lists");
                                if (array != null && array.length() > 0) {
                                    List<School> list = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        if (object != null) {
                                            School school = new School(object);
                                            list.add(school);
                                        }
                                    }
                                    adapter.addData(list);
                                }
                            }
                        }
                    }
                }
                // Placed outside the checks so the pull indicator is released whatever the
                // response held, even when stat is not "1".
                refreshListView.onRefreshComplete();
                break;
            // Search results always come from page 1 (see searchSchool).
            case SEARCH_SCHOOL_LIST:
                if (result != null) {
                    if (result != null) {
                        String status = result.optString("stat");
                        if (!UtilTools.isEmpty(status) && status.equals("1")) {
                            JSONObject objectData = result.optJSONObject("data");
                            if (objectData != null) {
                                objectData.optInt("cnt");
                                JSONArray array = objectData.optJSONArray("lists");
                                // The old list is cleared whatever the search returns, so no
                                // match leaves the list empty.
                                adapter.clear();
                                if (array != null && array.length() > 0) {
                                    List<School> list = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        if (object != null) {
                                            School school = new School(object);
                                            list.add(school);
                                        }
                                    }
                                    adapter.setData(list);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Puts the tapped School into the result Intent under SCHOOL_ITEM with RESULT_OK and closes
     * the screen. putExtra accepts the School only as a Serializable or Parcelable.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            School school = (School) parent.getItemAtPosition(position);
            // A null item means nothing is returned and the screen stays open.
            if (school != null) {
                Intent intent = new Intent();
                intent.putExtra(SCHOOL_ITEM, school);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    protected void onFailure(String result, int where, String code) {
        // Only a failed next-page request is handled. Stepping page back makes the next pull ask
        // for the same page again: a failure on page 3 leaves page at 2, so the next pull requests
        // 3. Failures of the first load or of a search change nothing.
        if (where == SCHOOL_LIST_MORE) {
            page--;
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * A pull from the end asks for page + 1 with the search box text as the name, so while a
     * search is active the next page stays filtered.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            page++;
            getSchoolList(page, 20, searchET.getText().toString(), SCHOOL_LIST_MORE);
        }
    };

    private TextWatcher textListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit sends a request; a non-empty box searches by name, and an empty one
            // reloads the first page with SCHOOL_LIST.
            if (!UtilTools.isEmpty(s.toString())) {
                // Both branches reset page to 1, so a later pull asks for page 2 of the new
                // result.
                page = 1;
                searchSchool(s.toString());
            } else {
                page = 1;
                getSchoolList(page, 20, "", SCHOOL_LIST);
            }
        }
    };

    /**
     * 按名称搜索学校
     */
    private void searchSchool(String name) {
        // Always fetches page 1 with 20 rows and passes the parameters straight to sendConnection.
        // Its response is handled in the SEARCH_SCHOOL_LIST case, which clears the list and then
        // refills it.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.campus-service.example/frontend/web/index.php?r=college/index", new String[]{"page", "size", "name"}, new String[]{1 + "", 20 + "", name}, SEARCH_SCHOOL_LIST, true);
    }

    /**
     * 返回按钮
     */
    @OnClick(R.id.back_iv)
    public void back(View v) {
        this.finish();
    }


    /**
     * 清空搜索框
     */
    @OnClick(R.id.search_cancel_tv)
    private void cancel(View view) {
        // Clears the box only when its trimmed text is non-empty; setText("") then fires
        // textListener, which reloads the first unfiltered page. Text made only of spaces is left
        // as it is.
        if (!UtilTools.isEmpty(searchET.getText().toString().trim())) {
            searchET.setText("");
        }
    }


}
