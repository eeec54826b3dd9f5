/*
 * Lists the comments of one entity in pages of ten, with pull-to-refresh, load-more and a box for
 * posting new comments. The entity id and type come from the ENTRY_ID and COMMENT_TYPE intent
 * extras and go with every request. A refresh resets page to 1 and requests with COMMENT_LIST,
 * whose response replaces the list; load-more increments page and requests with COMMENT_LIST_MORE,
 * whose response is appended. The total cnt from each response decides whether more pages exist. A
 * successful ADD_COMMENT clears the input and reloads page 1, and leaving by the nav button or
 * back key returns RESULT_OK.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.CommentNewListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.CommentNew;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentListActivity extends NetWorkActivity {

    /**
     * Intent extra keys callers set; both values are read once in onCreate and sent as entity_id
     * and entity_type.
     */
    public static final String ENTRY_ID = "entity_id";
    public static final String COMMENT_TYPE = "_type";
    /**
     * Request codes that let onSuccess tell a fresh list, a posted comment and an appended page
     * apart.
     */
    private static final int COMMENT_LIST = 30004;
    private static final int ADD_COMMENT = 30005;
    private static final int COMMENT_LIST_MORE = 30006;
    private String entity_id;
    private String type;
    /**
     * Id of the user being replied to: set by replyListener and cleared after a successful post.
     */
    private String replyID;
    /**
     * One-based page index: reset to 1 on refresh and after posting, and incremented on each
     * load-more.
     */
    private int page = 1;

    @ViewInject(R.id.comment_et)
    EditText replyET;
    @ViewInject(R.id.comment_tv)
    TextView replyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, "评论");
        type = getIntent().getStringExtra(COMMENT_TYPE);
        entity_id = getIntent().getStringExtra(ENTRY_ID);
        mLRecyclerView = (LRecyclerView) findViewById(R.id.list);
        commentNewListAdapter = new CommentNewListAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(commentNewListAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mLRecyclerView.setLayoutManager(layoutManager);
        mLRecyclerView.setRefreshProgressStyle(22);
        mLRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page first means a refresh after several load-mores starts again from
                // the first page.
                page = 1;
                requestData(page, type, COMMENT_LIST);
            }
        });
        mLRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more that fires while the footer already shows Loading is ignored, so the
                // same page isn't requested twice.
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mLRecyclerView);
                if (state == LoadingFooter.State.Loading) {
                    return;
                }
                // cnt is the total reported by the last response. With 25 in total and 20 loaded,
                // page goes from 2 to 3 and the last 5 load; once all 25 are loaded the footer
                // shows TheEnd instead.
                if (commentNewListAdapter.getDataList().size() < cnt) {
                    page++;
                    // The 10 passed here matches the page size sent in requestData.
                    RecyclerViewStateUtils.setFooterViewState(CommentListActivity.this, mLRecyclerView, 10, LoadingFooter.State.Loading, null);
                    requestData(page, type, COMMENT_LIST_MORE);
                } else {
                    RecyclerViewStateUtils.setFooterViewState(CommentListActivity.this, mLRecyclerView, 10, LoadingFooter.State.TheEnd, null);
                }
            }
        });
        mLRecyclerView.setPullRefreshEnabled(true);
        // Puts the list into its refreshing state on open; onCreate makes no other request for the
        // first page.
        mLRecyclerView.setRefreshing(true);
        mLRecyclerView.setLoadMoreEnabled(true);
        commentNewListAdapter.setOnItemReplyListener(replyListener);

        replyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply();
            }
        });

    }

    /**
     * The page parameter shadows the field, and the page size is fixed at 10. The where code
     * decides whether onSuccess replaces or appends the results.
     */
    private void requestData(int page, String type, int where) {
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=comment/index", new String[]{"page", "size", "entity_id", "entity_type"}, new String[]{page + "", "10", entity_id, type}, where, true);
    }

    /**
     * Trims the typed text and shows a toast without sending if nothing is left. Otherwise it
     * sends the user id from Sp, the content and the current entity as a GET tagged ADD_COMMENT.
     */
    private void reply() {
        String content = replyET.getText().toString().trim();
        if (UtilTools.isEmpty(content)) {
            UtilTools.showToast(this, "请输入回复内容");
        } else {
            sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=comment/create", new String[]{"user_id", "content", "entity_id", "entity_type"},
                    new String[]{Sp.getUserId(), content, entity_id, type}, ADD_COMMENT, true);
        }
    }

    LRecyclerView mLRecyclerView;
    LRecyclerViewAdapter mLRecyclerViewAdapter;
    CommentNewListAdapter commentNewListAdapter;

    /**
     * Any failed request ends the refresh indicator so the list doesn't stay spinning.
     */
    @Override
    protected void onFailure(String result, int where, String code) {
        mLRecyclerView.refreshComplete();
    }

    /**
     * Total number of comments as reported by the server; both list responses update it, and
     * load-more compares it with the number of loaded items.
     */
    int cnt;


    /**
     * Each branch acts only when stat is "1"; a null result or any other stat leaves the list and
     * input unchanged.
     */
    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where) {
            case COMMENT_LIST:
                // The refresh indicator is stopped before parsing, so it ends even when the
                // response is rejected.
                mLRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            List<CommentNew> commentNewList = new ArrayList<>();
                            commentNewList.clear();
                            cnt = jsonObject.optInt("cnt");
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray != null && listsArray.length() > 0) {
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject object = listsArray.optJSONObject(i);
                                    if (object != null) {
                                        CommentNew commentNew = new CommentNew(object);
                                        commentNewList.add(commentNew);
                                    }
                                }
                                // The adapter data is replaced only when at least one item came
                                // back, so an empty response leaves the previously shown comments.
                                commentNewListAdapter.setDataList(commentNewList);
                            }
                        }
                    }
                }
                break;
            case ADD_COMMENT:
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {

                        UtilTools.showToast(this, "回复成功");
                        replyET.setText("");
                        replyID = "";
                        page = 1;
                        // Reloading from page 1 shows the new comment and restarts paging.
                        requestData(page, type, COMMENT_LIST);
                    }
                }
                break;
            case COMMENT_LIST_MORE:
                mLRecyclerView.refreshComplete();
                if (result != null) {
                    String status = result.optString("stat");
                    if (!UtilTools.isEmpty(status) && status.equals("1")) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            cnt = jsonObject.optInt("cnt");
                            JSONArray listsArray = jsonObject.optJSONArray("lists");
                            if (listsArray != null && listsArray.length() > 0) {
                                List<CommentNew> commentNewL = new ArrayList<>();
                                for (int i = 0; i < listsArray.length(); i++) {
                                    JSONObject object = listsArray.optJSONObject(i);
                                    if (object != null) {
                                        CommentNew commentNew = new CommentNew(object);
                                        commentNewL.add(commentNew);
                                    }
                                }
                                // New items are appended after the loaded ones; an empty page adds
                                // nothing and leaves the footer as it was.
                                commentNewListAdapter.addAll(commentNewL);
                            }
                        }
                    }
                }
                break;
        }
    }

    @OnClick(R.id.nav_left_layout)
    public void back(View v) {
        // Returns RESULT_OK with an empty intent, the same as the back key in onKeyDown, so the
        // caller gets one result either way.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            // Returning true marks the back key as handled, so the default handling doesn't also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Prefills the input with a reply prefix naming the item's user and puts the cursor at the end
     * so typing follows the prefix. It also stores that user's id in replyID; a null item is
     * ignored.
     */
    private CommentNewListAdapter.OnItemReplyListener replyListener = new CommentNewListAdapter.OnItemReplyListener() {
        @Override
        public void replyUser(CommentNew item) {
            if (item != null) {
                replyET.setText("回复@" + item.getUser().getNickname() + "：");
                replyET.setSelection(replyET.getText().length());
                replyID = item.getUser_id();
            }
        }
    };


}
