/*
 * Copies five text fields of one tutor list entry from a JSON object and exposes them through
 * plain accessors. Within this package it shares its simple name with ProjectDetail.Tutor, which
 * reads different keys ("realname" instead of "username"), so code that parses a tutor object must
 * pick the right class.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Tutor list item built from a JSON object. A null object leaves every field unset; a missing key
 * becomes an empty string (optString).
 */
public class Tutor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is text even when the JSON holds a number, so 42 becomes "42".
	 */
	private String id;
	private String username;
	private String job;
	private String begoodat;
	private String icon;

	public Tutor(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setUsername(object.optString("username"));
			setJob(object.optString("job"));
			setBegoodat(object.optString("begoodat"));
			setIcon(object.optString("icon"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getBegoodat() {
		return begoodat;
	}

	public void setBegoodat(String begoodat) {
		this.begoodat = begoodat;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
