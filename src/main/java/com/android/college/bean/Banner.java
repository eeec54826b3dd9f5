package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Banner image built from a JSON object: focus banners use linkUrl and linkto, the other banners
 * entity_type and entity_id. A null object leaves every field unset; a missing key becomes an empty
 * string (optString).
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;

	private String thumbUrl;
	private String linkUrl;
	private String linkto;
	private String entity_type;
	private String entity_id;

	public Banner(JSONObject object) {
		if (object != null) {
			setThumbUrl(object.optString("thumbUrl"));
			setLinkUrl(object.optString("linkUrl"));
			setLinkto(object.optString("linkto"));
			setEntity_type(object.optString("entity_type"));
			setEntity_id(object.optString("entity_id"));
		}
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkto() {
		return linkto;
	}

	public void setLinkto(String linkto) {
		this.linkto = linkto;
	}

	public String getEntity_type() {
		return entity_type;
	}

	public void setEntity_type(String entity_type) {
		this.entity_type = entity_type;
	}

	public String getEntity_id() {
		return entity_id;
	}

	public void setEntity_id(String entity_id) {
		this.entity_id = entity_id;
	}
}
