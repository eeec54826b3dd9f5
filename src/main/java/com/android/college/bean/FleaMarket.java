/*
 * Reads one flea-market list entry from a JSON object into five String fields through the
 * constructor's setters. sale_price and origin_price stay as the text sent, so showing or
 * comparing them as numbers is left to the caller.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Flea market list item built from a JSON object. A null object leaves every field unset; a missing
 * key becomes an empty string (optString).
 */
public class FleaMarket implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String thumbUrl;
	private String sale_price;
	private String origin_price;

	/**
	 * A missing price key gives an empty string rather than zero, so Double.parseDouble on it
	 * would throw. Numeric JSON values arrive as text, for example 9.5 as "9.5".
	 */
	public FleaMarket(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setTitle(object.optString("title"));
			setThumbUrl(object.optString("thumbUrl"));
			setSale_price(object.optString("sale_price"));
			setOrigin_price(object.optString("origin_price"));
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

	public String getSale_price() {
		return sale_price;
	}

	public void setSale_price(String sale_price) {
		this.sale_price = sale_price;
	}

	public String getOrigin_price() {
		return origin_price;
	}

	public void setOrigin_price(String origin_price) {
		this.origin_price = origin_price;
	}
}
