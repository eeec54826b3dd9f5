/*
 * Reads one time-bank list entry from a JSON object into six String fields, each set through its
 * setter in the constructor, and exposes them through getters. price and appointment_time stay as
 * the raw text sent, with no number or date parsing.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Time bank list item built from a JSON object. A null object leaves every field unset; a missing
 * key becomes an empty string (optString).
 */
public class BankTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String icon;
	private String username;
	private String price;
	private String appointment_time;

	/**
	 * Non-string JSON values are stored as their text, so a price of 20 becomes "20". Callers that
	 * compare or add prices must parse them first, and a missing price parses to nothing.
	 */
	public BankTime(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setTitle(object.optString("title"));
			setIcon(object.optString("icon"));
			setUsername(object.optString("username"));
			setPrice(object.optString("price"));
			setAppointment_time(object.optString("appointment_time"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAppointment_time() {
		return appointment_time;
	}

	public void setAppointment_time(String appointment_time) {
		this.appointment_time = appointment_time;
	}
}
