package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Points history line built from a JSON object. type "1" login, "2" exchange, "3" recharge. A null
 * object leaves every field unset; a missing key becomes an empty string (optString).
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msg;
	private String number;
	private String create_at;
	private String type;

	public Point(JSONObject object) {
		if (object != null) {
			setMsg(object.optString("msg"));
			setNumber(object.optString("number"));
			setCreate_at(object.optString("create_at"));
			setType(object.optString("type"));
		}
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
