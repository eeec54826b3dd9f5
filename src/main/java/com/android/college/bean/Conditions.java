package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Filter or category option: an id with the name shown for it. A null object leaves every field
 * unset; a missing key becomes an empty string (optString).
 */
public class Conditions implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public Conditions() {
	}

	public Conditions(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public Conditions(JSONObject object) {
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

	/**
	 * The drop-down menu shows an option by its toString(), so this is its name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
