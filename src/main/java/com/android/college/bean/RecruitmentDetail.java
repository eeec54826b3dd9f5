/*
 * Flattens one recruitment-detail JSON object into nineteen text fields. The position and company
 * data all come from one flat level of the object, with no nested sub-object as in ProjectDetail.
 * Each key is read independently through optString, so a headcount of 3 is kept as "3". After
 * construction the class is a serializable holder whose getters and setters add no checks.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Recruitment detail (position and company) built from a JSON object. A null object leaves every
 * field unset; a missing key becomes an empty string (optString).
 */
public class RecruitmentDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String salary;
	private String sex;
	private String education;
	private String workinglife;
	/**
	 * number is text, so arithmetic on it requires parsing; a missing key gives empty text, which
	 * Integer.parseInt would reject with a NumberFormatException.
	 */
	private String number;
	private String worksarea;
	private String officer;
	/**
	 * telphone is read under that exact key, the same one ProjectDetail.Chief uses; a key spelled
	 * differently leaves it empty.
	 */
	private String telphone;
	private String update_at;
	private String description;
	/**
	 * company_id and the company fields after it sit on the same level as the position fields; the
	 * constructor does not look for a nested company object, so a response that nests them leaves
	 * all of these empty.
	 */
	private String company_id;
	private String company_name;
	private String businesslicense;
	private String industry;
	private String scale;
	private String property;
	private String address;
	private String introduction;

	/**
	 * Each setter call is independent, so adding a field needs only the field, one line here and
	 * its accessors; the order of these lines carries no meaning.
	 */
	public RecruitmentDetail(JSONObject object) {
		if (object != null) {
			setTitle(object.optString("title"));
			setSalary(object.optString("salary"));
			setSex(object.optString("sex"));
			setEducation(object.optString("education"));
			setWorkinglife(object.optString("workinglife"));
			setNumber(object.optString("number"));
			setWorksarea(object.optString("worksarea"));
			setOfficer(object.optString("officer"));
			setTelphone(object.optString("telphone"));
			setUpdate_at(object.optString("update_at"));
			setDescription(object.optString("description"));
			setCompany_id(object.optString("company_id"));
			setCompany_name(object.optString("company_name"));
			setBusinesslicense(object.optString("businesslicense"));
			setIndustry(object.optString("industry"));
			setScale(object.optString("scale"));
			setProperty(object.optString("property"));
			setAddress(object.optString("address"));
			setIntroduction(object.optString("introduction"));
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getWorkinglife() {
		return workinglife;
	}

	public void setWorkinglife(String workinglife) {
		this.workinglife = workinglife;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getWorksarea() {
		return worksarea;
	}

	public void setWorksarea(String worksarea) {
		this.worksarea = worksarea;
	}

	public String getOfficer() {
		return officer;
	}

	public void setOfficer(String officer) {
		this.officer = officer;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getUpdate_at() {
		return update_at;
	}

	public void setUpdate_at(String update_at) {
		this.update_at = update_at;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getBusinesslicense() {
		return businesslicense;
	}

	public void setBusinesslicense(String businesslicense) {
		this.businesslicense = businesslicense;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
