/*
 * Copies six text fields of one recruitment listing from a JSON object through its setters and
 * then serves them through plain accessors. Nothing is converted beyond optString, so a numeric
 * salary of 5000 arrives as "5000".
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Recruitment list item built from a JSON object. A null object leaves every field unset; a missing
 * key becomes an empty string (optString).
 */
public class Recruitment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String company_name;
	/**
	 * salary stays free text, so ranges or units sent by the server pass through unchanged.
	 */
	private String salary;
	private String worksarea;
	/**
	 * update_at is stored exactly as received and is not turned into a date, so any date
	 * comparison has to parse it first.
	 */
	private String update_at;

	public Recruitment(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setTitle(object.optString("title"));
			setCompany_name(object.optString("company_name"));
			setSalary(object.optString("salary"));
			setWorksarea(object.optString("worksarea"));
			setUpdate_at(object.optString("update_at"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getWorksarea() {
		return worksarea;
	}

	public void setWorksarea(String worksarea) {
		this.worksarea = worksarea;
	}

	public String getUpdate_at() {
		return update_at;
	}

	public void setUpdate_at(String update_at) {
		this.update_at = update_at;
	}
}
