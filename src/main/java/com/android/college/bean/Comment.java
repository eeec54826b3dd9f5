package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Time bank comment built from a JSON object. A null object leaves every field unset; a missing key
 * becomes an empty string (optString).
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String icon;
	private String content;
	private String create_at;

	public Comment(JSONObject object) {
		if (object != null) {
			setUsername(object.optString("username"));
			setIcon(object.optString("icon"));
			setContent(object.optString("content"));
			setCreate_at(object.optString("create_at"));
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}
}
