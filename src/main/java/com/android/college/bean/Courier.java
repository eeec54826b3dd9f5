/*
 * Reads one courier from a JSON object into five String fields through the setters in the
 * constructor. mobile and grade are kept as the raw text sent, with no format check.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Courier built from a JSON object. A null object leaves every field unset; a missing key becomes
 * an empty string (optString).
 */
public class Courier implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String realname;
	private String grade;
	private String icon;
	private String mobile;

	/**
	 * Each key is read independently, so a record without realname still yields a Courier with the
	 * other four fields filled.
	 */
	public Courier(JSONObject object) {
		if (object != null) {
			setUser_id(object.optString("user_id"));
			setRealname(object.optString("realname"));
			setGrade(object.optString("grade"));
			setIcon(object.optString("icon"));
			setMobile(object.optString("mobile"));
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
