package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Join log line built from a JSON object. A null object leaves every field unset; a missing key
 * becomes an empty string (optString).
 */
public class JoinLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msg;
	private String time;

	public JoinLog(JSONObject object) {
		if (object != null) {
			setMsg(object.optString("msg"));
			setTime(object.optString("time"));
		}
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
