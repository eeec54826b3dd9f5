/*
 * Holds one bank record read from a JSON object. The constructor copies six string fields by key,
 * and plain getters and setters expose them.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Bank implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -7060210544450464481L;

	private String id;
	private String name;
	private String en;
	private String hot;
	private String ord;
	private String create_at;

	/**
	 * A null object leaves every field null. A missing key yields the empty string, because
	 * optString returns "" when the key is absent.
	 */
	public Bank(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setName(object.optString("name"));
			setEn(object.optString("en"));
			setHot(object.optString("hot"));
			setOrd(object.optString("ord"));
			setCreate_at(object.optString("create_at"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getOrd() {
		return ord;
	}

	public void setOrd(String ord) {
		this.ord = ord;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}
}
