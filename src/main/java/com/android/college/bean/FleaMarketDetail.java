/*
 * Reads the full record of one flea-market item from a JSON object into eleven String fields and a
 * list of image URLs. The constructor copies each scalar key through its setter, then turns the
 * "images" array into a list of strings. Prices, create_at and sex stay as the raw text sent. The
 * images getter hands out the stored list itself.
 */
package com.android.college.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Flea market item detail built from a JSON object; images is a list of image URLs. sex "1" is
 * male. A null object leaves every field unset; a missing key becomes an empty string (optString).
 */
public class FleaMarketDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String title;
	private String create_at;
	private String sale_price;
	private String origin_price;
	private String icon;
	private String sex;
	private String username;
	private String college;
	private String mobile;
	private String description;
	private List<String> images;

	public FleaMarketDetail(JSONObject object) {
		if (object != null) {
			setUser_id(object.optString("user_id"));
			setTitle(object.optString("title"));
			setCreate_at(object.optString("create_at"));
			setSale_price(object.optString("sale_price"));
			setOrigin_price(object.optString("origin_price"));
			setIcon(object.optString("icon"));
			setSex(object.optString("sex"));
			setUsername(object.optString("username"));
			setCollege(object.optString("college"));
			setMobile(object.optString("mobile"));
			setDescription(object.optString("description"));
			// When "images" is missing or is not an array, images stays null instead of becoming
			// an empty list, so callers must check for null.
			JSONArray imagesArray = object.optJSONArray("images");
			if (imagesArray != null) {
				List<String> imagesList = new ArrayList<String>();
				for (int i = 0; i < imagesArray.length(); i++) {
					// Every element is added, with a number turned into its text, so the list is
					// exactly as long as the array: three elements give three entries.
					imagesList.add(imagesArray.optString(i));
				}
				setImages(imagesList);
			}
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored list itself, so changes made through it show in this object.
	 */
	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
