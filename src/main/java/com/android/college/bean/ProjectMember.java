package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Project member built from a JSON object. A null object leaves every field unset; a missing key
 * becomes an empty string (optString).
 */
public class ProjectMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String job;
	private String icon;

	public ProjectMember(JSONObject object) {
		if (object != null) {
			setName(object.optString("name"));
			setJob(object.optString("job"));
			setIcon(object.optString("icon"));
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
