/*
 * Gathers job-search filters and hands them as string extras to RecruitmentListActivity. The radio
 * buttons report through onCheckedChanged, which writes numeric codes into nature and sex. Two
 * option pickers fill education and salary with the id of the chosen ManagerItem while the label
 * shows its name. No request is sent from here, so onSuccess and onFailure are empty. Each search
 * press starts a new list screen and leaves this one open.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.ManagerItem;
import com.android.college.pickerview.OptionsPickerView;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * description：过滤条件
 * -----------
 */
public class FilterConditionActivity extends NetWorkActivity implements RadioButton.OnCheckedChangeListener {

    @ViewInject(R.id.educ_tv)
    private TextView educationTV;
    @ViewInject(R.id.salay_tv)
    private TextView salayTV;
    @ViewInject(R.id.full_time)
    private RadioButton fulltimeButton;
    @ViewInject(R.id.part_time)
    private RadioButton parttimeButton;
    @ViewInject(R.id.unlimited_sex)
    private RadioButton unlimitedSexButton;
    @ViewInject(R.id.male_button)
    private RadioButton maleSexButton;
    @ViewInject(R.id.female_button)
    private RadioButton femaleSexButton;
    @ViewInject(R.id.key_word)
    private EditText keyword;
    @ViewInject(R.id.workarea_tv)
    private TextView wrokareaTV;

    /**
     * Created once in onCreate, but their list, title and listener are reset on every tap that
     * opens them.
     */
    OptionsPickerView pvOptionsEdu;
    OptionsPickerView pvOptionsSalay;

    /**
     * These defaults are sent when the user changes nothing: sex 0 for no limit, nature 1 for full
     * time, education 0, and salary empty until a salary is picked.
     */
    private String sex="0";//性别【0-不限;1-男;2-女;】
    private String nature="1";//工作性质【1-全职;2-兼职;】
    private String education="0";//学历
    private String salary="";//薪资待遇


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_condition);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
        ViewUtils.inject(this);
        MyApplication.getInstance().addActivity(this);
        setText(true, "职位搜索");
        setLeftIC(true, R.mipmap.nav_icon_back);

        pvOptionsEdu = new OptionsPickerView<>(this);
        pvOptionsSalay = new OptionsPickerView<>(this);
        // One listener serves all five radio buttons; onCheckedChanged tells them apart by view
        // id.
        fulltimeButton.setOnCheckedChangeListener(this);
        parttimeButton.setOnCheckedChangeListener(this);
        unlimitedSexButton.setOnCheckedChangeListener(this);
        maleSexButton.setOnCheckedChangeListener(this);
        femaleSexButton.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onSuccess(JSONObject result, int where) {

    }

    @Override
    protected void onFailure(String result, int where, String code) {

    }

    @OnClick(R.id.filter_educ)
    public void filterEduc(View view) {
        pvOptionsEdu.setCancelable(true);
        // Rows are the names from getEducationList, so the row index options1 in the callback
        // indexes the same list.
        pvOptionsEdu.setPicker(ManagerItem.getStringList(ManagerItem.getEducationList()));
        pvOptionsEdu.setCyclic(false);
        pvOptionsEdu.setTitle("学历");
        // Preselects the row whose name matches the label now shown, so reopening starts at the
        // last choice.
        pvOptionsEdu.setSelectOptions(ManagerItem.getStringPoistion(ManagerItem.getEducationList(),educationTV.getText().toString()));
        pvOptionsEdu.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The label shows the name, while education keeps the id, which is what the search
                // sends.
                educationTV.setText(ManagerItem.getEducationList().get(options1).getName());
                education=ManagerItem.getEducationList().get(options1).getId();
            }
        });
        pvOptionsEdu.show();
    }

    @OnClick(R.id.filter_salay)
    public void filterSalay(View view) {
        pvOptionsSalay.setCancelable(true);
        // Mirrors the education picker using the salary list and label.
        pvOptionsSalay.setPicker(ManagerItem.getStringList(ManagerItem.getSalayList()));
        pvOptionsSalay.setCyclic(false);
        pvOptionsSalay.setTitle("薪资待遇");
        pvOptionsSalay.setSelectOptions(ManagerItem.getStringPoistion(ManagerItem.getSalayList(),salayTV.getText().toString()));
        pvOptionsSalay.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                salayTV.setText(ManagerItem.getSalayList().get(options1).getName());
                // salary takes the chosen item's id, replacing the empty default.
                salary=ManagerItem.getSalayList().get(options1).getId();
            }
        });
        pvOptionsSalay.show();
    }

    /**
     * Shows a toast only; workarea is later sent as whatever text the area label already holds.
     */
    @OnClick(R.id.filter_area)
    public void filterArea(View view) {
        UtilTools.showToast(this,"区域");
    }

    @OnClick(R.id.search_filter)
    public void searchFilter(View view) {
        // The keyword and work area are read as raw text at the moment of the tap, with no empty
        // check, so blank values are sent as empty strings.
        Intent intent = new Intent(this, RecruitmentListActivity.class);
        intent.putExtra("title_cre","职位搜索");
        intent.putExtra("key_word",keyword.getText().toString());
        intent.putExtra("sex",sex);
        intent.putExtra("nature",nature);
        intent.putExtra("education",education);
        intent.putExtra("salary",salary);
        intent.putExtra("workarea",wrokareaTV.getText().toString());
        startActivity(intent);
    }

    @OnClick(R.id.left_img)
    public void back(View view) {
        finish();
    }

    /**
     * Unchecking events are skipped by the isChecked test, so each field keeps the code of the
     * last checked button. For example, checking part_time sets nature to "2", and checking
     * female_button sets sex to "2".
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked){
            switch (compoundButton.getId()){
                case R.id.full_time:
                    nature="1";
                    break;
                case R.id.part_time:
                    nature="2";
                    break;
                case R.id.unlimited_sex:
                    sex="0";
                    break;
                case R.id.male_button:
                    sex="1";
                    break;
                case R.id.female_button:
                    sex="2";
                    break;
            }
        }
    }
}
