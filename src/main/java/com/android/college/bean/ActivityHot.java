/*
 * Holds the text fields of one item. The constructor sets them from JSON, and afterwards they
 * change only through the setters. Implementing Serializable lets the object be written with Java
 * serialization.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Association news, star or activity item built from a JSON object. A null object leaves every
 * field unset; a missing key becomes an empty string (optString).
 */
public class ActivityHot implements Serializable {

	/**
	 * Fixed id for Java serialization; changing it makes earlier serialized objects unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String, whatever type the JSON value had.
	 */
	private String id;
	private String title;
	private String author;
	private String logoUrl;
	private String create_at;
	private String place;
	private String content;
	private String brief;

	/**
	 * optString turns non-string values into text, so a numeric id 42 is stored as "42".
	 */
	public ActivityHot(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setTitle(object.optString("title"));
			setAuthor(object.optString("author"));
			setLogoUrl(object.optString("logoUrl"));
			setCreate_at(object.optString("create_at"));
			setPlace(object.optString("place"));
			setContent(object.optString("content"));
			setBrief(object.optString("brief"));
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
