/*
 * Shows the current user's enrollment log for one item as a vertical timeline. onCreate fills the
 * header from string extras passed by the opening screen and shows the review status. It then
 * requests the log list using the item id and entity type from the intent. The reply is parsed
 * into JoinLog objects that refreshUI appends to the timeline, one row per entry, each styled by
 * its position. Any request failure is shown as a toast.
 */
package com.android.college.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.Course;
import com.android.college.bean.JoinLog;
import com.android.college.bean.Project;
import com.android.college.custom.UnderLineLinearLayout;
import com.android.college.utils.Sp;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报名日志
 */
public class NewJoinLogActivity extends NetWorkActivity {

    /**
     * 类型
     */
    public static final String ENTITY_TYPE = "entity_type";

    /**
     * 当前条目的ID
     */
    public static final String ITEM_ID="id_item";

    /**
     * 课程条目
     */
    public static final String COURSE_ITEM= "course_item";


    /**
     * 项目条目
     */
    public static final String PROJECT_ITEM= "projcet_item";
    /**
     * 当前条目的标题
     */
    public static final String TITEL_ITEM="title";
    /**
     * 描述
     */
    public static final String TITEL_DESCRIPTION="descption";
    /**
     * 学院
     */
    public static final String TITEL_COLLEGENAME="colleage";
    /**
     * 图片
     */
    public static final String TITEL_PICTURE="picture";
    /**
     * 状态
     */
    public static final String TITEL_SIGNES="signed";

    /**
     * 请求报名日志
     */
    private static final int LOGIN_JOIN=5043;

    /** 标题*/
    @ViewInject(R.id.pro_name)
    private TextView joinProName;

    /**
     * 描述
     */
    @ViewInject(R.id.pro_desc)
    private TextView joinProDesc;

    /**
     * 图片
     */
    @ViewInject(R.id.pro_img)
    private ImageView joinLogIMG;

    /**
     * 学院名字
     */
    @ViewInject(R.id.college_name)
    private TextView schoolTV;

    /**
     * 日志列表
     */
    @ViewInject(R.id.underline_layout)
    private UnderLineLinearLayout underLineLinearLayout;

    /**
     * 状态
     */
    @ViewInject(R.id.state)
    private TextView statusTV;


    /**
     * Header values copied from the intent extras in onCreate; any extra that was not passed stays
     * null.
     */
    String title,description,signed,picture,collegeName;
    Course course;
    Project project;
    /**
     * Sent as entity_id, together with entityType, in the log request.
     */
    String itemID;

    String entityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_join_log);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        // Must follow setContentView so that the annotated fields bind to views in this layout
        // before the header is filled below.
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setLeftIC(true, R.mipmap.nav_icon_back);
        setText(true, "报名日志");
        entityType=getIntent().getStringExtra(ENTITY_TYPE);
        itemID=getIntent().getStringExtra(ITEM_ID);
        course= (Course) getIntent().getSerializableExtra(COURSE_ITEM);
        project= (Project) getIntent().getSerializableExtra(PROJECT_ITEM);
        description=getIntent().getStringExtra(TITEL_DESCRIPTION);
        title=getIntent().getStringExtra(TITEL_ITEM);
        collegeName=getIntent().getStringExtra(TITEL_COLLEGENAME);
        picture=getIntent().getStringExtra(TITEL_PICTURE);
        // The detail screen passes the course's is_signed value here, and it drives the status
        // label through setState.
        signed=getIntent().getStringExtra(TITEL_SIGNES);

        //图片
        Glide.with(this).load(picture).placeholder(R.mipmap.default_img).into(joinLogIMG);

        //标题
        joinProName.setText(title);

        //描述
        joinProDesc.setText(description);

        //学校
        schoolTV.setText(collegeName);

        //设置状态
        setState(signed);


        //请求数据
        requestLog(itemID);
    }

    /**
     * 设置审核状态
     */
    private void setState(String state) {
        //-1:未申请;0:待审核;1:审核通过;2:驳回
        if(state.equals("0")){
            // Only "0", "1" and "2" change the label; "-1" or any other code leaves the layout's
            // own text. equals is called on the state, so the signed extra must be non-null.
            statusTV.setText("待审核");
        }else if(state.equals("1")){
            statusTV.setText("审核通过");
        }else if(state.equals("2")){
            statusTV.setText("驳回");
        }
    }

    /**
     * 请求报名日志
     * @param entityID
     */
    private void requestLog(String entityID) {
        // The user id comes from shared storage, not from the intent, so the log is for whichever
        // user is stored there.
        sendConnection(HttpRequest.HttpMethod.GET, "http://backend.college.example/frontend/web/index.php?r=user/partinloglist", new String[]{"entity_id", "user_id",
                "entity_type"}, new String[]{entityID, Sp.getUserId(),entityType}, LOGIN_JOIN, true);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {
        switch (where){
            case LOGIN_JOIN:
                if(result!=null){
                    String status=result.optString("stat");
                    if(!UtilTools.isEmpty(status)&&status.equals("1")){
                        JSONObject data=result.optJSONObject("data");
                        if(data!=null){
                            JSONArray array=data.optJSONArray("lists");
                            // An absent or empty lists array leaves the timeline empty, because
                            // refreshUI is not called.
                            if(array!=null&&array.length()>0){
                                List<JoinLog> logList=new ArrayList<>();
                                for(int j=0;j<array.length();j++){
                                    JSONObject object=array.optJSONObject(j);
                                    // Entries that are not JSON objects are skipped, so the list
                                    // can be shorter than the array.
                                    if(object!=null){
                                        JoinLog log=new JoinLog(object);
                                        logList.add(log);
                                    }
                                }
                                refreshUI(logList);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 请求错误
     * @param result
     * @param where
     * @param code
     */
    @Override
    protected void onFailure(String result, int where, String code) {
        // Every failed request, whatever its code, shows the message as a toast.
        UtilTools.showToast(this,result);
    }

    /**
     * 更新Ui
     * @param logList
     */
    private void refreshUI(List<JoinLog> logList) {
        // Rows are appended without clearing first, so each successful reply adds to what is
        // already shown.
        if(logList!=null&&logList.size()>0){
            for(int i=0;i<logList.size();i++){
                final JoinLog log=logList.get(i);
                if(log!=null){
                    // Inflated with the parent but not attached, so the row gets the parent's
                    // layout params before addView adds it.
                    final View view = LayoutInflater.from(this).inflate(R.layout.express_item,underLineLinearLayout,false);
                    TextView addressTv=(TextView)view.findViewById(R.id.location_tv);
                    TextView contentTV=(TextView)view.findViewById(R.id.content_tv);
                    TextView timeTV=(TextView)view.findViewById(R.id.time_tv);
                    TextView lineUP=(TextView)view.findViewById(R.id.line_up);
                    TextView lineDown=(TextView)view.findViewById(R.id.line_down);
                    ImageView stateIMG=(ImageView)view.findViewById(R.id.state_img);

                    // 首条下方连线为红色，末条隐藏下方连线
                    if(i==logList.size()-1){
                        lineDown.setVisibility(View.INVISIBLE);
                        lineUP.setVisibility(View.VISIBLE);
                        lineUP.setBackgroundColor(getResources().getColor(R.color.line_color));
                        stateIMG.setImageResource(R.mipmap.last_point);
                    }else if(i==0){
                        lineUP.setVisibility(View.INVISIBLE);
                        lineDown.setVisibility(View.VISIBLE);
                        lineDown.setBackgroundColor(getResources().getColor(R.color.red_color));
                        stateIMG.setImageResource(R.mipmap.last_point);
                    }else{
                        lineDown.setVisibility(View.VISIBLE);
                        lineUP.setVisibility(View.VISIBLE);
                        stateIMG.setImageResource(R.mipmap.last_point);
                        lineUP.setBackgroundColor(getResources().getColor(R.color.line_color));
                        lineDown.setBackgroundColor(getResources().getColor(R.color.line_color));
                    }


                    // A missing message or time is written as an empty string, so each row shows
                    // only its own entry's text.
                    if(!UtilTools.isEmpty(log.getMsg())){
                        contentTV.setText(log.getMsg());
                    }else{
                        contentTV.setText("");
                    }
                    if(!UtilTools.isEmpty(log.getTime())){
                        timeTV.setText(log.getTime());
                    }else{
                        timeTV.setText("");
                    }
                    // Rows are added in reply order, so the first list entry sits at the top of
                    // the timeline.
                    underLineLinearLayout.addView(view);
                }
            }
        }
    }

    /**
     * 返回
     * @param view
     */
    @OnClick(R.id.img_left)
    public void back(View view){
        finish();
    }
}
