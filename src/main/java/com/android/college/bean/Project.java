/*
 * Turns one JSON object describing a list item into twenty-two text fields plus an optional list
 * of members, each read by its own key, so the order of the setter calls has no effect. All scalar
 * values pass through optString, so numbers such as counts arrive as text. The nested "members"
 * array is walked element by element, and each object in it becomes a ProjectMember. After
 * construction the class is a plain serializable holder whose getters and setters add no checks.
 */
package com.android.college.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Project, news, contest or forum item built from a JSON object. status "0" means recruitment has
 * ended. A null object leaves every field unset; a missing key becomes an empty string (optString).
 */
public class Project implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String author;
	private String brief;
	private String description;
	private String content;
	private String thumbUrl;
	/**
	 * The field name and the JSON key share this exact spelling; renaming one without the other
	 * leaves the value empty.
	 */
	private String colllege_name;
	/**
	 * Counts are kept as text: a JSON number 12 arrives as "12", so callers must parse before
	 * comparing or adding.
	 */
	private String count_like;
	private String count_comment;
	private String create_at;
	private String create_time;
	private String end_time;
	private String time;
	private String place;
	private String type;
	private String job_name;
	private String status;
	private String recruitment_number;
	private String is_signed;
	private String isregistered;
	private String applicants;
	/**
	 * Stays null when the JSON has no "members" array, so readers must check for null rather than
	 * assume an empty list.
	 */
	private List<ProjectMember> members;

	public Project(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setTitle(object.optString("title"));
			setAuthor(object.optString("author"));
			setBrief(object.optString("brief"));
			setDescription(object.optString("description"));
			setContent(object.optString("content"));
			setThumbUrl(object.optString("thumbUrl"));
			setColllege_name(object.optString("colllege_name"));
			setCount_like(object.optString("count_like"));
			setCount_comment(object.optString("count_comment"));
			setCreate_at(object.optString("create_at"));
			setCreate_time(object.optString("create_time"));
			setEnd_time(object.optString("end_time"));
			setTime(object.optString("time"));
			setPlace(object.optString("place"));
			setType(object.optString("type"));
			setJob_name(object.optString("job_name"));
			setStatus(object.optString("status"));
			setRecruitment_number(object.optString("recruitment_number"));
			// is_signed and isregistered are plain strings; no comparison happens here, so any
			// flag meaning is decided by callers.
			setIs_signed(object.optString("is_signed"));
			setIsregistered(object.optString("isregistered"));
			setApplicants(object.optString("applicants"));
			// optJSONArray returns null both for a missing key and for a value that is not an
			// array, such as a string.
			JSONArray membersArray = object.optJSONArray("members");
			if (membersArray != null) {
				List<ProjectMember> membersList = new ArrayList<ProjectMember>();
				// Example: an array [{...}, 5, {...}] of length 3 yields a list of 2 members,
				// because optJSONObject gives null for the non-object element at index 1 and it is
				// skipped; an empty array yields an empty list, not null.
				for (int i = 0; i < membersArray.length(); i++) {
					JSONObject itemObj = membersArray.optJSONObject(i);
					if (itemObj != null) {
						membersList.add(new ProjectMember(itemObj));
					}
				}
				// The new list is stored by reference, and getMembers hands back that same mutable
				// list.
				setMembers(membersList);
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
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

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getJob_name() {
		return job_name;
	}

	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRecruitment_number() {
		return recruitment_number;
	}

	public void setRecruitment_number(String recruitment_number) {
		this.recruitment_number = recruitment_number;
	}

	public String getIs_signed() {
		return is_signed;
	}

	public void setIs_signed(String is_signed) {
		this.is_signed = is_signed;
	}

	public String getIsregistered() {
		return isregistered;
	}

	public void setIsregistered(String isregistered) {
		this.isregistered = isregistered;
	}

	public String getApplicants() {
		return applicants;
	}

	public void setApplicants(String applicants) {
		this.applicants = applicants;
	}

	public List<ProjectMember> getMembers() {
		return members;
	}

	/**
	 * Replaces the whole list reference; passing null restores the state where no members were
	 * parsed.
	 */
	public void setMembers(List<ProjectMember> members) {
		this.members = members;
	}
}
