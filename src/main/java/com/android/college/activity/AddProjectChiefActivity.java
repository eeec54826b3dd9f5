/*
 * Edits one ProjectChief record and returns it to the caller. The record arrives as the
 * PROJECT_CHIEF extra and pre-fills the form. The college comes back from SelectSchoolActivity,
 * the education from an options picker and the graduation year from a year-only time picker.
 * ensureAdd checks the fields in a fixed order, writes them into the record and returns it under
 * the same key with RESULT_OK.
 */
package com.android.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.college.MyApplication;
import com.android.college.R;
import com.android.college.base.NetWorkActivity;
import com.android.college.bean.ManagerItem;
import com.android.college.bean.ProjectChief;
import com.android.college.bean.School;
import com.android.college.pickerview.CustomTimePickerView;
import com.android.college.pickerview.OptionsPickerView;
import com.android.college.utils.IdentityCardHelper;
import com.android.college.utils.StatusBarUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AddProjectChiefActivity extends NetWorkActivity {

	/**
	 * Extra key used both to receive the record in onCreate and to return it in ensureAdd.
	 */
	public static final String PROJECT_CHIEF = "item_chief";

	@ViewInject(R.id.name)
	private EditText nameET;

	@ViewInject(R.id.card_id)
	private EditText cardIdET;

	@ViewInject(R.id.phone_num)
	private EditText phoneNumET;

	@ViewInject(R.id.college)
	private TextView collegeTv;

	@ViewInject(R.id.major)
	private EditText majorTv;

	@ViewInject(R.id.education)
	private TextView educationTv;

	@ViewInject(R.id.graducaion)
	private TextView graducationTv;

	/**
	 * Request code for SelectSchoolActivity, checked in onActivityResult.
	 */
	private static final int SELECT_SCHOOL_REQUESTCODE = 40005;

	CustomTimePickerView pvTime;

	OptionsPickerView pvOptionsEdu;

	/**
	 * Null when the screen was opened without a record; ensureAdd then creates one.
	 */
	private ProjectChief projectChief;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_project_chief);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color));
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		setText(true, "项目负责人");
		setLeftIC(true, R.mipmap.nav_icon_back);
		pvOptionsEdu = new OptionsPickerView(this);
		projectChief = (ProjectChief) getIntent().getSerializableExtra(PROJECT_CHIEF);
		if (projectChief != null) {
			nameET.setText(projectChief.getName());
			cardIdET.setText(projectChief.getCardID());
			phoneNumET.setText(projectChief.getPhoneNum());
			collegeTv.setText(projectChief.getCollege());
			majorTv.setText(projectChief.getMajor());
			educationTv.setText(projectChief.getEducation());
			graducationTv.setText(projectChief.getGraducation());
		}
		pvTime = new CustomTimePickerView(this, CustomTimePickerView.Type.ONLY_YEAR, false);
		Calendar calendar = Calendar.getInstance();
		// Allows 20 years on either side of the current year: if the current year is Y, the
		// choices run from Y − 20 to Y + 20, 41 in all.
		pvTime.setRange(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.YEAR) + 20);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setTitle("选择毕业时间");
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new CustomTimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date, int noonJoin, String noonStr) {
				// The year is kept in the view as text with the 年 suffix, and that text is what
				// ensureAdd saves.
				graducationTv.setText(UtilTools.getTimeOnlyYear(date) + " 年");
			}
		});
	}

	/**
	 * This screen makes no sendConnection call, so both network callbacks are left empty.
	 */
	@Override
	protected void onSuccess(JSONObject result, int where) {

	}

	@Override
	protected void onFailure(String result, int where, String code) {

	}
	
	@OnClick(R.id.select_college)
	public void selectCollege(View view){
		Intent college = new Intent(this, SelectSchoolActivity.class);
		startActivityForResult(college, SELECT_SCHOOL_REQUESTCODE);
	}

	@OnClick(R.id.select_education)
	public void selectEducation(View view) {
		pvOptionsEdu.setCancelable(true);
		pvOptionsEdu.setPicker(ManagerItem.getStringList(ManagerItem.getEducationList()));
		pvOptionsEdu.setCyclic(false);
		pvOptionsEdu.setTitle("学历");
		// Preselects the entry whose name matches the text now shown, so reopening the picker
		// starts at the last choice.
		pvOptionsEdu.setSelectOptions(ManagerItem.getStringPoistion(ManagerItem.getEducationList(), educationTv.getText().toString()));
		pvOptionsEdu.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 indexes the same education list passed to setPicker, so the index maps
				// straight back to its name.
				educationTv.setText(ManagerItem.getEducationList().get(options1).getName());
			}
		});
		pvOptionsEdu.show();
	}

	@OnClick(R.id.select_graducation)
	public void selectGraducation(View view) {
		pvTime.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_SCHOOL_REQUESTCODE:
			// A cancelled selection, or a result without data, leaves the college text as it was.
			if(resultCode == RESULT_OK && data != null){
				// The school is read from the itemSchool extra; a null value leaves the text
				// unchanged.
				School school = (School) data.getSerializableExtra("itemSchool");
				if(school != null){
					collegeTv.setText(school.getName());
				}
			}
			break;
		}
	}

	@OnClick(R.id.ensure_add)
	public void ensureAdd(View view) {
		String name = nameET.getText().toString();
		String cardId = cardIdET.getText().toString();
		String phoneNum = phoneNumET.getText().toString();
		String college = collegeTv.getText().toString();
		String marjor = majorTv.getText().toString();
		String education = educationTv.getText().toString();
		String graducation = graducationTv.getText().toString();
		// Checks run top to bottom and stop at the first failure, showing one toast. The phone
		// number is only checked for being non-empty, while the ID number must also pass
		// IdentityCardHelper.
		if (UtilTools.isEmpty(name)) {
			UtilTools.showToast(this, "请输入姓名");
		} else if (UtilTools.isEmpty(cardId)) {
			UtilTools.showToast(this, "请输入身份证号");
		} else if (!new IdentityCardHelper().isValidatedAllIdcard(cardId)) {
			UtilTools.showToast(this, "请输入正确的身份证号");
		} else if (UtilTools.isEmpty(phoneNum)) {
			UtilTools.showToast(this, "请输入联系电话");
		} else if (UtilTools.isEmpty(college)) {
			UtilTools.showToast(this, "请选择大学");
		}else if(UtilTools.isEmpty(marjor)){
			UtilTools.showToast(this,"请输入专业");
		} else if (UtilTools.isEmpty(education)) {
			UtilTools.showToast(this, "请选择学历");
		} else if (UtilTools.isEmpty(graducation)) {
			UtilTools.showToast(this, "请选择毕业时间");
		} else {
			// A record that was passed in is updated in place; otherwise a new one is built from
			// the form.
			if(projectChief == null){
				projectChief = new ProjectChief();
			}
			projectChief.setName(name);
			projectChief.setCardID(cardId);
			projectChief.setPhoneNum(phoneNum);
			projectChief.setCollege(college);
			projectChief.setMajor(marjor);
			projectChief.setEducation(education);
			projectChief.setGraducation(graducation);
			Intent intent = new Intent();
			intent.putExtra(PROJECT_CHIEF, projectChief);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}
}
