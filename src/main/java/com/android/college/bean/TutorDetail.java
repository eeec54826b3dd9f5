/*
 * Builds one tutor profile from a JSON object, copying eight text fields with optString and one
 * count with optInt, then acts as a serializable holder with plain accessors. Every key is read on
 * its own, so the setter order does not matter.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Tutor detail built from a JSON object; cnt is the number of projects taken (optInt). A null
 * object leaves every field unset; a missing key becomes an empty string (optString).
 */
public class TutorDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String realname;
	private String job;
	private String company;
	/**
	 * telphone and email are stored as received; no format check happens here.
	 */
	private String telphone;
	private String email;
	/**
	 * A missing or non-numeric "cnt" yields 0, so a 0 cannot tell no projects apart from an absent
	 * value; numeric text such as "7" becomes 7.
	 */
	private int cnt;
	private String skillful;
	private String tutorbackground;
	private String icon;

	public TutorDetail(JSONObject object) {
		if (object != null) {
			setRealname(object.optString("realname"));
			setJob(object.optString("job"));
			setCompany(object.optString("company"));
			setTelphone(object.optString("telphone"));
			setEmail(object.optString("email"));
			// optInt truncates fractional values toward zero, so 3.9 or "3.9" becomes 3.
			setCnt(object.optInt("cnt"));
			setSkillful(object.optString("skillful"));
			setTutorbackground(object.optString("tutorbackground"));
			setIcon(object.optString("icon"));
		}
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public String getSkillful() {
		return skillful;
	}

	public void setSkillful(String skillful) {
		this.skillful = skillful;
	}

	public String getTutorbackground() {
		return tutorbackground;
	}

	public void setTutorbackground(String tutorbackground) {
		this.tutorbackground = tutorbackground;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
