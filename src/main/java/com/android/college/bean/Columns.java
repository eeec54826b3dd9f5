package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Home or recruitment column built from a JSON object. A null object leaves every field unset; a
 * missing key becomes an empty string (optString).
 */
public class Columns implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String icon;

	public Columns(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setName(object.optString("name"));
			setIcon(object.optString("icon"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
