package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Express pick-up request built from a JSON object. status "0" waits for the courier, "1" is taken
 * and "2" is cancelled. A null object leaves every field unset; a missing key becomes an empty
 * string (optString).
 */
public class Express implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String realname;
	private String telphone;
	private String address;
	private String fetchtime;
	private String status;

	public Express(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setRealname(object.optString("realname"));
			setTelphone(object.optString("telphone"));
			setAddress(object.optString("address"));
			setFetchtime(object.optString("fetchtime"));
			setStatus(object.optString("status"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFetchtime() {
		return fetchtime;
	}

	public void setFetchtime(String fetchtime) {
		this.fetchtime = fetchtime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
