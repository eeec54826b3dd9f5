package com.android.college.bean;

import com.android.college.pickerview.listener.IPickerViewData;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Express site built from a JSON object; the site picker shows its site_name. A null object leaves
 * every field unset; a missing key becomes an empty string (optString).
 */
public class ExpressSite implements Serializable, IPickerViewData {

	private static final long serialVersionUID = 1L;

	private String id;
	private String site_name;

	public ExpressSite(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setSite_name(object.optString("site_name"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSite_name() {
		return site_name;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	@Override
	public String getPickerViewText() {
		return site_name;
	}
}
