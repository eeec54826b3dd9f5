/*
 * Reads one saved express address from a JSON object into six String fields through the
 * constructor's setters. province, city and addr are kept separate, and this class builds no
 * combined address line from them.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Express address built from a JSON object. A null object leaves every field unset; a missing key
 * becomes an empty string (optString).
 */
public class ExpressAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String user_name;
	private String telphone;
	private String province;
	private String city;
	private String addr;

	/**
	 * Each key is read on its own, so a partial record still yields an object. An id that arrives
	 * as a JSON number is stored as its text, for example 15 as "15".
	 */
	public ExpressAddress(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setUser_name(object.optString("user_name"));
			setTelphone(object.optString("telphone"));
			setProvince(object.optString("province"));
			setCity(object.optString("city"));
			setAddr(object.optString("addr"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
