package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Project message built from a JSON object; the message list (SystemNotifyAdapter) shows it as the
 * NewMessage it extends. A null object leaves every field unset; a missing key becomes an empty
 * string (optString).
 */
public class Message extends NewMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msg_id;
	private String project_id;
	private String username;
	private String icon;
	private String msg;
	private String create_at;

	public Message(JSONObject object) {
		super(object);
		if (object != null) {
			setMsg_id(object.optString("msg_id"));
			setProject_id(object.optString("project_id"));
			setUsername(object.optString("username"));
			setIcon(object.optString("icon"));
			setMsg(object.optString("msg"));
			setCreate_at(object.optString("create_at"));
		}
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getProject_id() {
		return project_id;
	}

	public void setProject_id(String project_id) {
		this.project_id = project_id;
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

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}
}
