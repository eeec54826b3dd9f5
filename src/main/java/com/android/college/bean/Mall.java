/*
 * Maps one mall gift record from a JSON object onto eight fields through the setters, then exposes
 * them through plain getters and setters that add no logic. The constructor is the only parsing
 * step, and later setter calls overwrite whatever the JSON supplied.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Mall gift built from a JSON object; points is the price in points (optInt, 0 when missing). A
 * null object leaves every field unset; a missing key becomes an empty string (optString).
 */
public class Mall implements Serializable {

	/**
	 * The version id is fixed, so serialized gifts stay loadable after compatible field changes;
	 * changing it makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String thumbUrl;
	private int points;
	private String college_name;
	private String description;
	private String exchangemethod;
	private String leftnum;

	public Mall(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setTitle(object.optString("title"));
			setThumbUrl(object.optString("thumbUrl"));
			// optInt also converts numeric text, so "120" becomes 120; text that is not a number
			// also yields 0.
			setPoints(object.optInt("points"));
			setCollege_name(object.optString("college_name"));
			setDescription(object.optString("description"));
			setExchangemethod(object.optString("exchangemethod"));
			// leftnum stays text, so any arithmetic on the remaining count has to parse it first.
			setLeftnum(object.optString("leftnum"));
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

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getCollege_name() {
		return college_name;
	}

	public void setCollege_name(String college_name) {
		this.college_name = college_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExchangemethod() {
		return exchangemethod;
	}

	public void setExchangemethod(String exchangemethod) {
		this.exchangemethod = exchangemethod;
	}

	public String getLeftnum() {
		return leftnum;
	}

	public void setLeftnum(String leftnum) {
		this.leftnum = leftnum;
	}
}
