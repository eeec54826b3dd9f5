/*
 * Reads the full record of one time-bank item from a JSON object into fifteen String fields,
 * assigning each through its setter in the constructor. Every field keeps the raw text of its key.
 * The coded fields sex, noon and stat stay strings, so callers compare them with equals rather
 * than as numbers. The field stat is filled from the key "state"; that is the one place where a
 * field name and its JSON key differ.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Time bank item detail built from a JSON object. sex is "1"/"2", noon "1"/"2"/"3" and stat "0" to
 * "4". A null object leaves every field unset; a missing key becomes an empty string (optString).
 */
public class BankTimeDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String title;
	private String icon;
	private String price;
	private String sex;
	private String noon;
	private String appointment_time;
	private String area;
	private String number;
	private String payway;
	private String tasks;
	private String brief;
	private String stat;
	private String content;

	/**
	 * optString turns a number into its text, so a JSON sex of 1 arrives as "1" and still matches
	 * the string codes. A key set to JSON null arrives as the text "null", not as an empty string.
	 */
	public BankTimeDetail(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setUsername(object.optString("username"));
			setTitle(object.optString("title"));
			setIcon(object.optString("icon"));
			setPrice(object.optString("price"));
			setSex(object.optString("sex"));
			setNoon(object.optString("noon"));
			setAppointment_time(object.optString("appointment_time"));
			setArea(object.optString("area"));
			setNumber(object.optString("number"));
			setPayway(object.optString("payway"));
			setTasks(object.optString("tasks"));
			setBrief(object.optString("brief"));
			// The reply's own "stat" is its success flag; the item's state comes as "state".
			setStat(object.optString("state"));
			setContent(object.optString("content"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNoon() {
		return noon;
	}

	public void setNoon(String noon) {
		this.noon = noon;
	}

	public String getAppointment_time() {
		return appointment_time;
	}

	public void setAppointment_time(String appointment_time) {
		this.appointment_time = appointment_time;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPayway() {
		return payway;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}

	public String getTasks() {
		return tasks;
	}

	public void setTasks(String tasks) {
		this.tasks = tasks;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	/**
	 * Returns the value read from "state". A missing "state" key leaves it empty even when the
	 * object also carries a "stat" key.
	 */
	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
