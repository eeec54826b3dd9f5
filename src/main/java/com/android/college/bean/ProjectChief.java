/*
 * Plain serializable holder for seven text fields about a project chief, filled one by one through
 * its setters. Unlike the JSON-backed beans it has no parsing constructor, so a new instance
 * starts with every field null until a setter is called.
 */
package com.android.college.bean;

import java.io.Serializable;

/**
 * Project chief entered by the user while releasing a project.
 */
public class ProjectChief implements Serializable {

	/**
	 * The version id is fixed, which keeps serialized instances loadable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String phoneNum;
	private String cardID;
	private String college;
	private String major;
	private String education;
	private String graducation;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getCardID() {
		return cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getGraducation() {
		return graducation;
	}

	public void setGraducation(String graducation) {
		this.graducation = graducation;
	}
}
