/*
 * Reads one course or salon from a JSON object into fifteen String fields plus a list of
 * presenters. The constructor copies each scalar key through its setter, then walks the
 * "presenter" array and builds a Presenter from each object element. count_like, count_comment,
 * recruitment_number and course_time stay as the text sent, so callers must parse them when they
 * need numbers or dates. Each key string has to match the server's name exactly, so renaming a
 * field must keep its key unchanged.
 */
package com.android.college.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Course or salon built from a JSON object. online is "1" for an online course; is_signed is the
 * sign-up state. A null object leaves every field unset; a missing key becomes an empty string
 * (optString).
 */
public class Course implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	private String colllege_name;
	private String count_like;
	private String count_comment;
	private String course_time;
	private String course_addr;
	private String author;
	private String bannerUrl;
	private String thumbUrl;
	private String content;
	private String is_signed;
	private String recruitment_number;
	private String online;
	private List<Presenter> presenter;

	public Course(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setTitle(object.optString("title"));
			setDescription(object.optString("description"));
			setColllege_name(object.optString("colllege_name"));
			setCount_like(object.optString("count_like"));
			setCount_comment(object.optString("count_comment"));
			setCourse_time(object.optString("course_time"));
			setCourse_addr(object.optString("course_addr"));
			setAuthor(object.optString("author"));
			setBannerUrl(object.optString("bannerUrl"));
			setThumbUrl(object.optString("thumbUrl"));
			setContent(object.optString("content"));
			setIs_signed(object.optString("is_signed"));
			setRecruitment_number(object.optString("recruitment_number"));
			setOnline(object.optString("online"));
			// A missing "presenter" key or a non-array value leaves presenter null rather than an
			// empty list, so callers must check for null before iterating.
			JSONArray presenterArray = object.optJSONArray("presenter");
			if (presenterArray != null) {
				// An empty array gives an empty list, unlike a missing key. Elements that are not
				// JSON objects, such as strings, are skipped, so the list can be shorter than the
				// array: three elements with one string give two presenters.
				List<Presenter> presenterList = new ArrayList<Presenter>();
				for (int i = 0; i < presenterArray.length(); i++) {
					JSONObject itemObj = presenterArray.optJSONObject(i);
					if (itemObj != null) {
						presenterList.add(new Presenter(itemObj));
					}
				}
				setPresenter(presenterList);
			}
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getColllege_name() {
		return colllege_name;
	}

	public void setColllege_name(String colllege_name) {
		this.colllege_name = colllege_name;
	}

	public String getCount_like() {
		return count_like;
	}

	public void setCount_like(String count_like) {
		this.count_like = count_like;
	}

	public String getCount_comment() {
		return count_comment;
	}

	public void setCount_comment(String count_comment) {
		this.count_comment = count_comment;
	}

	public String getCourse_time() {
		return course_time;
	}

	public void setCourse_time(String course_time) {
		this.course_time = course_time;
	}

	public String getCourse_addr() {
		return course_addr;
	}

	public void setCourse_addr(String course_addr) {
		this.course_addr = course_addr;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIs_signed() {
		return is_signed;
	}

	public void setIs_signed(String is_signed) {
		this.is_signed = is_signed;
	}

	public String getRecruitment_number() {
		return recruitment_number;
	}

	public void setRecruitment_number(String recruitment_number) {
		this.recruitment_number = recruitment_number;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	/**
	 * Returns the same list built in the constructor, so changes a caller makes to it are seen by
	 * this Course.
	 */
	public List<Presenter> getPresenter() {
		return presenter;
	}

	public void setPresenter(List<Presenter> presenter) {
		this.presenter = presenter;
	}
}
