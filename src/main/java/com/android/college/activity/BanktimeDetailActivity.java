/*
 * Shows one time-bank entry with its comment list, and lets the user join it, comment on it, mark
 * it as a favourite and share it. Every server call goes through sendConnection with a request
 * code, and the base class hands each reply back to onSuccess or onFailure with that code. The
 * switch on the code decides what to render. onCreate builds the list header and then sends the
 * detail, first comment page and favourite-state requests together. Once the detail arrives it
 * fills the header and sends a view-count request. The page, cnt, detail and isCollectioned fields
 * are shared between these replies and the click handlers, so pagination and the favourite toggle
 * depend on the latest server answer.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.adapter.CommentListAdapter;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.BankTimeDetail;
import com.android.college.bean.Comment;
import com.android.college.custom.JoinBanktDialog;
import com.android.college.custom.MyToast;
import com.android.college.custom.ShareDialog;
import com.android.college.pulltorefresh.PullToRefreshBase;
import com.android.college.pulltorefresh.PullToRefreshListView;
import com.android.college.roundedimageview.RoundedImageView;
import com.android.college.utils.GetDataTask;
import com.android.college.utils.ShareUtil;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BanktimeDetailActivity extends NetWorkActivity {

	/**
	 * Intent extra key under which callers must pass the entry id; onCreate reads it once into
	 * bankID.
	 */
	public static final String BANKTIME_ID="bank_Id";
	/**
	 * Request codes echoed back into onSuccess and onFailure to route each reply, so they must
	 * stay distinct from one another.
	 */
	private static final int ADD_COMMENTS=90005;
	private static final int BANKT_DETAIL=90006;
	private static final int BANK_TIEM_VIEW=90007;
	private static final int JOIN_BANKT=90004;
	private static final int BANKT_COMMENTS=90008;
	private static final int BANKT_COMMENTS_MORE=90009;
	private static final int IS_CHECK=50002;
	private static final int CANCEL_CHECK=50003;
	private static final int ADD_CHECK=50004;

	/**
	 * Request code for the login screen opened from collect, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_COLLECT = 9991;

	@ViewInject(R.id.refresh_list)
	private PullToRefreshListView refreshListView;
	
	private JoinBanktDialog joinBanktDialog;
	
	private String bankID;
	
	//头部控件
	TextView nameAuthor;
	RoundedImageView bankIcon;
	TextView titleBankT;
	TextView moneyBankT;
	TextView timeBankT;
	TextView addressBankT;
	TextView numberJoin;
	TextView payway;
	ImageView sexAuthor;
	TextView task;
	TextView contentDetail;
	
	@ViewInject(R.id.reply_layout)
	private RelativeLayout replayLayout;
	
	@ViewInject(R.id.content_reply)
	private EditText replyContent;
	
	@ViewInject(R.id.head_collect)
	private ImageView collectionView;
	
	private CommentListAdapter commentListAdapter;
	
	/**
	 * Comment paging state, overwritten from each comment reply's "page" and "cnt" and compared in
	 * refreshListener to decide whether more pages exist.
	 */
	private int page=0;
	private int cnt;
	TextView ensureView;
	LinearLayout statLayout;
	ImageView statImg;
	/**
	 * Null until the detail reply arrives; share and showUserInfo return early while it is still
	 * null.
	 */
	private BankTimeDetail detail;
	
	@ViewInject(R.id.send_view)
	private TextView sendView;
	
	private ViewStub mViewStub;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banktime_detail);
		StatusBarUtil.setColor(this,getResources().getColor(R.color.status_bar_color));
		// Injection must run before anything below uses the annotated fields such as
		// refreshListView, or they would still be null.
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		setText(true, "时间银行详情");
		setLeftIC(true,R.mipmap.nav_icon_back);
		joinBanktDialog=new JoinBanktDialog(this, R.style.MyDialog);
		joinBanktDialog.setTitleMsg("你确定申请邀约吗？");
		joinBanktDialog.setJoinBankTListener(joinListener);
		bankID=getIntent().getStringExtra(BANKTIME_ID);
		commentListAdapter=new CommentListAdapter(this);
		LayoutInflater inflater=LayoutInflater.from(this);
		View headView=inflater.inflate(R.layout.bankt_detail_head, null);
		nameAuthor=(TextView) headView.findViewById(R.id.name_bank);
		bankIcon=(RoundedImageView) headView.findViewById(R.id.icon_banktime);
		sexAuthor=(ImageView) headView.findViewById(R.id.sex_banktime);
		titleBankT=(TextView) headView.findViewById(R.id.title_banktime);
		moneyBankT=(TextView) headView.findViewById(R.id.money_banktime);
		timeBankT=(TextView) headView.findViewById(R.id.time_bank);
		addressBankT=(TextView) headView.findViewById(R.id.address_banktime);
		numberJoin=(TextView) headView.findViewById(R.id.number_join);
		payway=(TextView) headView.findViewById(R.id.payway);
		task=(TextView) headView.findViewById(R.id.task);
		contentDetail=(TextView) headView.findViewById(R.id.content_detail);
		ensureView=(TextView) headView.findViewById(R.id.ensure_button);
		LinearLayout addComment=(LinearLayout) headView.findViewById(R.id.add_comment);
		statLayout=(LinearLayout) headView.findViewById(R.id.stat_layout);
		statImg=(ImageView) headView.findViewById(R.id.stat_img);
		statLayout.setOnClickListener(ensureListener);
		addComment.setOnClickListener(addCommentListener);
		// The header is added before setAdapter is called, so the entry details scroll above the
		// comments in the same list.
		refreshListView.getRefreshableView().addHeaderView(headView);
		refreshListView.setPullToRefreshOverScrollEnabled(true);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// Only pulling from the bottom is enabled, which serves as "load more"; reloading the
		// first page happens only after a comment is posted.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setAdapter(commentListAdapter);
		refreshListView.setOnRefreshListener(refreshListener);
		commentListAdapter.setOnItemReplyListener(replyListener);
		bankIcon.setOnClickListener(showUserInfo);
		// The three requests are independent and their replies may arrive in any order, each
		// handled by its own case in onSuccess.
		getBanktDetail(bankID);
		getCommentList(bankID, page, BANKT_COMMENTS);
		checkCollection(bankID,IS_CHECK,"v1/mark/check");
	}
	
	/**
	 * Shared by the initial check, add and cancel calls; only the endpoint path and request code
	 * change, while user id, object id and the fixed type value "2" are always sent.
	 */
	private void checkCollection(String prid,int where ,String url){
		sendConnection(HttpRequest.HttpMethod.GET, "http://api.campus.example/frontend/web/index.php?r="+url, new String[]{"user_id","obj_id","type"}, new String[]{Sp.getUserId(),prid,"2"}, where, true);
	}

	/**
	 * Mirrors the server's favourite state and is changed only by IS_CHECK, ADD_CHECK and
	 * CANCEL_CHECK replies; collect reads it to choose add or cancel.
	 */
	private boolean isCollectioned = false;

	/**
	 * Requests a page of 10 comments; the where code decides whether the reply replaces the list
	 * (BANKT_COMMENTS) or is appended to it (BANKT_COMMENTS_MORE).
	 */
	private void getCommentList(String bankID,int page,int where){
		sendConnection(HttpRequest.HttpMethod.GET, "http://api.campus.example/frontend/web/index.php?r=v1/timebank/comments", new String[]{"bank_id","page","size"}, new String[]{bankID,page+"","10"}, where, true);
	}
	
	private void getBanktDetail(String id){
		sendConnection(HttpRequest.HttpMethod.GET, "http://api.campus.example/frontend/web/index.php?r=v1/timebank/detail", new String[]{"id"}, new String[]{id}, BANKT_DETAIL, true);
	}
	
	private void addComment(String bank,String content){
		sendConnection(HttpRequest.HttpMethod.GET, "http://api.campus.example/frontend/web/index.php?r=v1/timebank/addcomment", new String[]{"bank_id","user_id","content"},
				new String[]{bank,Sp.getUserId(),content}, ADD_COMMENTS, true);
	}
	private void joinBankT(String tb_id, String msg) {
		sendConnection(HttpRequest.HttpMethod.GET, "http://api.campus.example/frontend/web/index.php?r=v1/timebank/apply/",
				new String[] { "tb_id", "user_id", "msg" }, new String[] { tb_id, Sp.getUserId(), msg }, JOIN_BANKT, true);
	}
	
	/**
	 * Called by the join dialog with the user's message, which is sent to the apply endpoint for
	 * the current entry.
	 */
	private JoinBanktDialog.JoinBankTListener joinListener=new JoinBanktDialog.JoinBankTListener() {
		
		@Override
		public void join(String msg) {
			joinBankT(bankID,msg);
		}
	};
	
	private void getViews(String id){
		sendConnection(HttpRequest.HttpMethod.GET, "http://api.campus.example/frontend/web/index.php?r=v1/timebank/viewsadd", new String[]{"id"}, new String[]{id}, BANK_TIEM_VIEW, true);
	}

	@Override
	protected void onSuccess(JSONObject result, int where) {
		switch (where) {
		case BANKT_DETAIL:
			if (result != null) {

				detail = new BankTimeDetail(result);

				if (detail != null) {
					initView(detail);
				}

				// The view-count request is sent only after a detail reply, and its BANK_TIEM_VIEW
				// reply falls through to default and is ignored.
				getViews(bankID);
			}
			break;
		case BANKT_COMMENTS:
			if (result != null) {
				// Paging state comes from the server rather than being counted locally, so the
				// next "load more" continues from whatever page the server reports.
				cnt=result.optInt("cnt");
				page=result.optInt("page");
				JSONArray array=result.optJSONArray("lists");
				if(array!=null&&array.length()>0){
					List<Comment> comments=new ArrayList<>();
					for(int i=0;i<array.length();i++){
						JSONObject comment=array.optJSONObject(i);
						if(comment!=null){
							Comment comment2=new Comment(comment);
							comments.add(comment2);
						}
					}
					commentListAdapter.setData(comments);
				}else{
					// An empty or missing list shows the no-data layout instead of clearing the
					// adapter.
					refreshNoDateView();
				}
			}
			break;
		case BANKT_COMMENTS_MORE:
			if (result != null) {
				cnt=result.optInt("cnt");
				page=result.optInt("page");
				JSONArray array=result.optJSONArray("lists");
				if(array!=null&&array.length()>0){
					List<Comment> comments=new ArrayList<>();
					for(int i=0;i<array.length();i++){
						JSONObject comment=array.optJSONObject(i);
						if(comment!=null){
							Comment comment2=new Comment(comment);
							comments.add(comment2);
						}
					}
					commentListAdapter.addData(comments);
				}
			}
			// Runs whether or not the reply held comments, so the pull-to-refresh footer always
			// stops spinning.
			refreshListView.onRefreshComplete();
			break;
		case ADD_COMMENTS:
			MyToast.makeImgAndTextToast(BanktimeDetailActivity.this, getResources().getDrawable(R.mipmap.toast_success), "评论成功", Toast.LENGTH_SHORT).show();
			replyContent.setText("");
			replayLayout.setVisibility(View.GONE);
			// After posting, the list is reloaded from page 0 with the replacing code, so the new
			// comment appears and page and cnt are reset from that reply.
			getCommentList(bankID, 0, BANKT_COMMENTS);
			break;
		case JOIN_BANKT:
			// Puts the join button into the same waiting look as stat "1" in initView, without
			// reloading the detail.
			ensureView.setText("您已申请赴约，请稍等！");
			statImg.setVisibility(View.GONE);
			statLayout.setBackgroundResource(R.drawable.wait_backg);
			statLayout.setClickable(false);
			break;

			case IS_CHECK:
				if(result != null){
					String stat = result.optString("stat");
					// Only a stat of exactly "1" counts as favourited; empty or any other value
					// shows the empty icon.
					if(!UtilTools.isEmpty(stat) && stat.equals("1")){
						isCollectioned = true;
						collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
					}else{
						isCollectioned = false;
						collectionView.setImageResource(R.mipmap.nav_icon_fav);
					}
				}
				break;
			case CANCEL_CHECK:
				isCollectioned = false;
				collectionView.setImageResource(R.mipmap.nav_icon_fav);
				break;
			case ADD_CHECK:
				isCollectioned = true;
				collectionView.setImageResource(R.mipmap.nav_icon_fav_full);
				break;
		default:
			break;
		}
	}

	@Override
	protected void onFailure(String result, int where, String code) {
		// Only a failed "load more" is handled: page is stepped back to undo the increment in
		// refreshListener, so the next pull asks for the same page again. All other failures are
		// ignored.
		if (where == BANKT_COMMENTS_MORE) {
			page--;
			refreshListView.onRefreshComplete();
		}
	}
	
	private void refreshNoDateView(){
		// The null check skips inflating when the stub is not found, as happens once a ViewStub
		// has replaced itself with its layout.
		mViewStub=(ViewStub) findViewById(R.id.view_stub);
		if(mViewStub!=null){
			mViewStub.inflate();
		}
	}
	
	private void initView(BankTimeDetail detail){
		nameAuthor.setText(detail.getUsername());
		titleBankT.setText(detail.getTitle());
		Glide.with(this)
		.load(detail.getIcon())
		.asBitmap()
		.placeholder(R.mipmap.default_star)
		.error(R.mipmap.default_star)
		.skipMemoryCache(true)
		.diskCacheStrategy(DiskCacheStrategy.RESULT)
		.into(bankIcon);
		// Price is set only when present, otherwise the layout's default text stays.
		if(!UtilTools.isEmpty(detail.getPrice())){
			moneyBankT.setText("￥"+detail.getPrice());
		}
		// Sex "1" and "2" pick an icon and any other non-empty value hides it. An empty value
		// leaves the icon's visibility as it was.
		if(!UtilTools.isEmpty(detail.getSex())){
			sexAuthor.setVisibility(View.VISIBLE);
			if(detail.getSex().equals("1")){
				sexAuthor.setImageResource(R.mipmap.gender_male);
			}else if(detail.getSex().equals("2")){
				sexAuthor.setImageResource(R.mipmap.gender_female);
			}else{
				sexAuthor.setVisibility(View.GONE);
			}
		}
		// Noon codes 1, 2 and 3 append a time-of-day label to the appointment time. Any other
		// non-empty code leaves timeBankT unchanged, and an empty code shows the bare time.
		if(!UtilTools.isEmpty(detail.getNoon())){
			if(detail.getNoon().equals("1")){
				timeBankT.setText(detail.getAppointment_time()+"  上午");
			}else if(detail.getNoon().equals("2")){
				timeBankT.setText(detail.getAppointment_time()+"  中午");
			}else if(detail.getNoon().equals("3")){
				timeBankT.setText(detail.getAppointment_time()+"  下午");
			}
		}else{
			timeBankT.setText(detail.getAppointment_time());
		}
		
		addressBankT.setText(detail.getArea());
		numberJoin.setText("人数 "+detail.getNumber());
		if(!UtilTools.isEmpty(detail.getPayway())){
			payway.setVisibility(View.VISIBLE);
			payway.setText(detail.getPayway());
		}else{
			payway.setVisibility(View.GONE);
		}
		task.setText(detail.getTasks());
		contentDetail.setText(Html.fromHtml(detail.getBrief()));
		// Stat selects the join button state: only "0" leaves it clickable to open the join
		// dialog, while "1" to "4" show waiting, agreed, expired or full and disable clicks. An
		// unknown value makes the layout visible but leaves its contents as they were.
		if(!UtilTools.isEmpty(detail.getStat())){
			statLayout.setVisibility(View.VISIBLE);
			if(detail.getStat().equals("0")){
				ensureView.setText("我要赴约");
				statImg.setVisibility(View.GONE);
				statLayout.setBackgroundResource(R.drawable.btn_selector_blue);
				statLayout.setClickable(true);
			}else if(detail.getStat().equals("1")){
				ensureView.setText("您已申请赴约，请等待！");
				statImg.setVisibility(View.GONE);
				statLayout.setBackgroundResource(R.drawable.wait_backg);
				statLayout.setClickable(false);
			}else if(detail.getStat().equals("2")){
				ensureView.setText("已达成，请按时赴约！");
				statImg.setVisibility(View.VISIBLE);
				statImg.setImageResource(R.mipmap.timebank_status_done);
				statLayout.setBackgroundResource(R.drawable.btn_selector_blue);
				statLayout.setClickable(false);
			}else if(detail.getStat().equals("3")){
				ensureView.setText("已过期");
				statImg.setVisibility(View.VISIBLE);
				statImg.setImageResource(R.mipmap.timebank_status_time);
				statLayout.setBackgroundResource(R.drawable.wait_backg);
				statLayout.setClickable(false);
			}else if(detail.getStat().equals("4")){
				ensureView.setText("已满额");
				statImg.setVisibility(View.VISIBLE);
				statImg.setImageResource(R.mipmap.timebank_status_done);
				statLayout.setBackgroundResource(R.drawable.wait_backg);
				statLayout.setClickable(false);
			}
		}
	}
	
	private View.OnClickListener ensureListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(joinBanktDialog!=null){
				joinBanktDialog.show();
			}
		}
	};
	
	private View.OnClickListener addCommentListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			addReply("");
		}
	};
	
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Example: with cnt 25 and page 2, 20 < 25, so page becomes 3 and that page is
			// requested. With page 3, 30 >= 25, so no request is made and GetDataTask is run
			// instead.
			if (page * 10 >= cnt) {
				new GetDataTask(BanktimeDetailActivity.this, refreshListView).execute();
			} else {
				page++;
				getCommentList(bankID, page, BANKT_COMMENTS_MORE);
			}
		}
	};
	
	private void addReply(String reply) {
		// Only reveals the reply bar; the text is entered by the user and sent from send.
		if (replayLayout.getVisibility() == View.GONE) {
			replayLayout.setVisibility(View.VISIBLE);
		}
		replyContent.requestLayout();
	}
	
	@OnClick(R.id.send_view)
	public void send(View view) {
		// Without a login the comment is not sent and the login screen opens instead; the typed
		// text stays in the field.
		if(UtilTools.isLogin()) {
			addComment(bankID, replyContent.getText().toString());
		}else{
			startActivity(new Intent(this,LoginActivity.class));
		}

	}
	
	
	/**
	 * Tapping reply on a comment opens the same reply bar as the header's add-comment button.
	 */
	private CommentListAdapter.OnItemReplyListener replyListener=new CommentListAdapter.OnItemReplyListener() {
		
		@Override
		public void replyUser(Comment bean) {
			addReply("回复"+bean.getUsername()+":");
		}
	};
	
	private ShareDialog shareDialog;
	
	@OnClick(R.id.head_collect)
	public void collect(View view) {
		// A logged-in user toggles based on isCollectioned. Otherwise login is started for a
		// result, and onActivityResult repeats the same toggle once login returns RESULT_OK.
		if (!UtilTools.isEmpty(Sp.getUserId())) {
			if (isCollectioned) {
				checkCollection(bankID, CANCEL_CHECK, "v1/mark/cancel");
			} else {
				checkCollection(bankID, ADD_CHECK, "v1/mark/add");
			}
		} else {
			Intent login = new Intent(BanktimeDetailActivity.this,
					LoginActivity.class);
			login.putExtra("login_collect", true);
			startActivityForResult(login, REQUEST_CODE_COLLECT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_COLLECT:
			if (resultCode == RESULT_OK) {
				if (isCollectioned) {
					checkCollection(bankID, CANCEL_CHECK, "v1/mark/cancel");
				} else {
					checkCollection(bankID, ADD_CHECK, "v1/mark/add");
				}
			}
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.head_share)
	public void share(View view) {
		// A new dialog is built on every tap; share(String) below posts the loaded entry's title,
		// content and icon under the given name.
		shareDialog=new ShareDialog(this).builder();
		shareDialog.setCancelable(true);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();
	}
	
	public void share(String name) {
		// Sharing before the detail reply has arrived does nothing.
		if (detail == null) {
			return;
		}
		ShareUtil.showShareView(this, name, detail.getTitle(), detail.getContent(),
				detail.getIcon(), "", null, null);
	}

	
	public View.OnClickListener showUserInfo=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The user page cannot open before the detail loads; the id sent as "user_id" is taken
			// from detail.getId().
			if (detail == null) {
				return;
			}
			Intent userMine=new Intent(BanktimeDetailActivity.this, MineActivity.class);
			userMine.putExtra("user_id", detail.getId());
			startActivity(userMine);
			
		}
	};
	
	@OnClick(R.id.head_return)
	public void back(View view) {
		finish();
	}
}
