/*
 * Reads one project-detail JSON object into nine top-level text fields and three nested holders,
 * User, Chief and Tutor, each built by its own constructor from a sub-object. The outer
 * constructor asks for each sub-object with optJSONObject and creates the holder only when one is
 * present, so when called from here the nested constructors never receive null. Every value is
 * fetched by its own key, so the order of the setter calls has no effect.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Project detail built from a JSON object, with its creator, chief and tutor. A null object leaves
 * every field unset; a missing key becomes an empty string (optString).
 */
public class ProjectDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String date;
	private User user;
	private Chief chief;
	/**
	 * Inside this file the name Tutor means the nested ProjectDetail.Tutor, which shadows the
	 * top-level Tutor class of the same package; code elsewhere must qualify the name to get this
	 * one.
	 */
	private Tutor tutor;
	private String isapplyed;
	private String budget;
	private String field;
	private String description;
	/**
	 * member is a single string, not a list like Project.getMembers, so any splitting into people
	 * is left to callers.
	 */
	private String member;
	private String background;
	private String plan;

	public ProjectDetail(JSONObject object) {
		if (object != null) {
			setTitle(object.optString("title"));
			setDate(object.optString("date"));
			// optJSONObject gives null for a missing key or a non-object value, and user then
			// stays null; the same rule applies to chief and tutor below, so each of these getters
			// may return null even for a parsed object.
			JSONObject userObj = object.optJSONObject("user");
			if (userObj != null) {
				setUser(new User(userObj));
			}
			JSONObject chiefObj = object.optJSONObject("chief");
			if (chiefObj != null) {
				setChief(new Chief(chiefObj));
			}
			JSONObject tutorObj = object.optJSONObject("tutor");
			if (tutorObj != null) {
				setTutor(new Tutor(tutorObj));
			}
			// isapplyed is kept as text; no flag value is interpreted here.
			setIsapplyed(object.optString("isapplyed"));
			setBudget(object.optString("budget"));
			setField(object.optString("field"));
			setDescription(object.optString("description"));
			setMember(object.optString("member"));
			setBackground(object.optString("background"));
			setPlan(object.optString("plan"));
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Chief getChief() {
		return chief;
	}

	public void setChief(Chief chief) {
		this.chief = chief;
	}

	public Tutor getTutor() {
		return tutor;
	}

	public void setTutor(Tutor tutor) {
		this.tutor = tutor;
	}

	public String getIsapplyed() {
		return isapplyed;
	}

	public void setIsapplyed(String isapplyed) {
		this.isapplyed = isapplyed;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getPlan() {
		return plan;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	/**
	 * Creator of the project.
	 */
	public static class User implements Serializable {

		private static final long serialVersionUID = 1L;

		private String realname;
		private String sex;
		private String college;
		private String icon;

		/**
		 * User and Tutor both read "realname" and "icon", but User also takes "sex" and "college";
		 * each field is empty text when its key is absent.
		 */
		public User(JSONObject object) {
			if (object != null) {
				setRealname(object.optString("realname"));
				setSex(object.optString("sex"));
				setCollege(object.optString("college"));
				setIcon(object.optString("icon"));
			}
		}

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getCollege() {
			return college;
		}

		public void setCollege(String college) {
			this.college = college;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	/**
	 * Chief of the project.
	 */
	public static class Chief implements Serializable {

		private static final long serialVersionUID = 1L;

		private String master_name;
		private String telphone;
		private String college;
		private String major;
		private String education;
		private String graduationtime;

		/**
		 * Chief reads keys such as "master_name" and "telphone" exactly as spelled; a sub-object
		 * that uses other names leaves those fields empty.
		 */
		public Chief(JSONObject object) {
			if (object != null) {
				setMaster_name(object.optString("master_name"));
				setTelphone(object.optString("telphone"));
				setCollege(object.optString("college"));
				setMajor(object.optString("major"));
				setEducation(object.optString("education"));
				setGraduationtime(object.optString("graduationtime"));
			}
		}

		public String getMaster_name() {
			return master_name;
		}

		public void setMaster_name(String master_name) {
			this.master_name = master_name;
		}

		public String getTelphone() {
			return telphone;
		}

		public void setTelphone(String telphone) {
			this.telphone = telphone;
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

		public String getGraduationtime() {
			return graduationtime;
		}

		public void setGraduationtime(String graduationtime) {
			this.graduationtime = graduationtime;
		}
	}

	/**
	 * Tutor who took the project.
	 */
	public static class Tutor implements Serializable {

		private static final long serialVersionUID = 1L;

		private String realname;
		private String job;
		private String icon;

		/**
		 * Reads "realname", "job" and "icon", unlike the top-level Tutor, which reads "username"
		 * and also "id" and "begoodat"; a tutor object given to the wrong class fills only the
		 * keys the two share.
		 */
		public Tutor(JSONObject object) {
			if (object != null) {
				setRealname(object.optString("realname"));
				setJob(object.optString("job"));
				setIcon(object.optString("icon"));
			}
		}

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
