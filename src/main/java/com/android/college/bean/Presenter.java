package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Presenter of a course built from a JSON object. A null object leaves every field unset; a missing
 * key becomes an empty string (optString).
 */
public class Presenter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String title;
	private String iconUrl;

	public Presenter(JSONObject object) {
		if (object != null) {
			setName(object.optString("name"));
			setTitle(object.optString("title"));
			setIconUrl(object.optString("iconUrl"));
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
