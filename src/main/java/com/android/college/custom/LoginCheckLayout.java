/*
 * Lets the user pick the student or teacher role. Clicking either frame first notifies that
 * frame's optional listener, then restyles both frames so only the clicked one looks selected, and
 * stores the role in checked, which getChecked returns. During construction, defaultViewCheck
 * simulates a click on the student frame, so the student role is selected before any listener can
 * be registered.
 */
package com.android.college.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.college.R;
import com.android.college.base.Constant;

public class LoginCheckLayout extends LinearLayout {
	
	private FrameLayout studentLayout,teacherLayout;
	private TextView studentTV,teacherTV;
	private ImageView studentImg,teacherImg;
	private OnCheckedTeacher checkedTeacher;
	private OnCheckedStudent checkedStudent;
	/**
	 * Starts as the student role, matching the click simulated in initView.
	 */
	private String checked = Constant.STUDENT;

	public LoginCheckLayout(Context context) {
		super(context);
		initView(context);
	}

	public LoginCheckLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoginCheckLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public LoginCheckLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}
	
	private void initView(Context mContext) {
		// The layout is inflated with no parent, so explicit LayoutParams (full width, wrap
		// height) are set before addView.
		View view = LayoutInflater.from(mContext).inflate(R.layout.login_check,null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		addView(view);
		studentLayout = (FrameLayout) view.findViewById(R.id.student_layout);
		studentTV = (TextView) view.findViewById(R.id.student_tv);
		studentImg = (ImageView) view.findViewById(R.id.student_img);
		
		teacherLayout = (FrameLayout) view.findViewById(R.id.teacher_layout);
		teacherTV = (TextView) view.findViewById(R.id.teacher_tv);
		teacherImg = (ImageView) view.findViewById(R.id.teacher_img);
		studentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the restyle, so inside the callback getChecked still
				// returns the previous role.
				if (checkedStudent != null) {
					checkedStudent.checkStdudent();
				}
				studentView();
			}
		});
		teacherLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkedTeacher != null) {
					checkedTeacher.checkTeacher();
				}
				teacherView();
			}
		});
		defaultViewCheck();
	}
	
	public void defaultViewCheck() {
		// performClick runs the student click listener. From the constructor the callbacks are
		// still null, so only the styling runs; called later, it also fires checkStdudent.
		studentLayout.performClick();
	}
	
	/**
	 * Resets both options to the unselected look (grey text, hidden image, plain background).
	 * teacherView and studentView call this first, so only one option ends up marked.
	 */
	private void defaultView() {
		studentLayout.setBackgroundResource(R.drawable.login_backg);
		studentTV.setTextColor(Color.parseColor("#999999"));
		studentImg.setVisibility(View.INVISIBLE);
		
		teacherLayout.setBackgroundResource(R.drawable.login_backg);
		teacherTV.setTextColor(Color.parseColor("#999999"));
		teacherImg.setVisibility(View.INVISIBLE);
	}
	
	private void teacherView() {
		defaultView();
		teacherLayout.setBackgroundResource(R.drawable.login_checked_backg);
		teacherTV.setTextColor(Color.parseColor("#00beaf"));
		teacherImg.setVisibility(View.VISIBLE);
		checked = Constant.TEACHER;
	}
	
	private void studentView() {
		defaultView();
		studentLayout.setBackgroundResource(R.drawable.login_checked_backg);
		studentTV.setTextColor(Color.parseColor("#00beaf"));
		studentImg.setVisibility(View.VISIBLE);
		checked = Constant.STUDENT;
	}
	
	public interface OnCheckedTeacher {
		void checkTeacher();
	}
	
	public interface OnCheckedStudent {
		void checkStdudent();
	}
	
	public String getChecked() {
		return checked;
	}
	
	/**
	 * Only one listener per role is kept; a later call replaces the earlier listener.
	 */
	public void setOnCheckTeacther(OnCheckedTeacher checkedTeacher) {
		this.checkedTeacher = checkedTeacher;
	}
	
	public void setOnCheckStudent(OnCheckedStudent checkedStudent) {
		this.checkedStudent = checkedStudent;
	}
}
