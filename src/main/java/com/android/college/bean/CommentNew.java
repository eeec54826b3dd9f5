/*
 * Reads one comment from a JSON object: user_id, content and create_time are stored as text, and
 * the nested "user" object becomes a User holding the author's nickname and icon. The author is
 * built only when "user" is a JSON object. So getUser returns null when that key is missing or
 * holds something else, while user_id is still filled.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Comment built from a JSON object, with its author under "user". A null object leaves every field
 * unset; a missing key becomes an empty string (optString).
 */
public class CommentNew implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private User user;
	private String content;
	private String create_time;

	public CommentNew(JSONObject object) {
		if (object != null) {
			setUser_id(object.optString("user_id"));
			// optJSONObject returns null for a missing key or a non-object value. The check below
			// turns that into an unset user rather than a User with empty fields.
			JSONObject userObj = object.optJSONObject("user");
			if (userObj != null) {
				setUser(new User(userObj));
			}
			setContent(object.optString("content"));
			setCreate_time(object.optString("create_time"));
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * Author of a comment.
	 */
	public static class User implements Serializable {

		private static final long serialVersionUID = 1L;

		private String nickname;
		private String icon;

		/**
		 * Reads only nickname and icon; any other key in the author object is dropped.
		 */
		public User(JSONObject object) {
			if (object != null) {
				setNickname(object.optString("nickname"));
				setIcon(object.optString("icon"));
			}
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
