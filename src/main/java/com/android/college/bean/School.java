package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * School built from a JSON object. A null object leaves every field unset; a missing key becomes an
 * empty string (optString).
 */
public class School implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public School(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setName(object.optString("name"));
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
}
