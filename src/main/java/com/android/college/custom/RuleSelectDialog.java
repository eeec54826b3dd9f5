package com.android.college.custom;

/**
 * Role choice for signing up: student or teacher. The app uses only its two listener types (in
 * LoginActivity); each is called with the chosen role's number.
 */
public class RuleSelectDialog {

	public interface OnClickStudent {
		void checkStdudent(int role);
	}

	public interface OnClickTeacher {
		void checkTeacher(int role);
	}
}
