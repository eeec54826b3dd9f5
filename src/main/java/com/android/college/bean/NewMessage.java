package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Notification built from a JSON object, with its sender under "msgUser". A null object leaves
 * every field unset; a missing key becomes an empty string (optString).
 */
public class NewMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String message;
	private String time;
	private MsgUser msgUser;

	public NewMessage(JSONObject object) {
		if (object != null) {
			setId(object.optString("id"));
			setMessage(object.optString("message"));
			setTime(object.optString("time"));
			JSONObject msgUserObj = object.optJSONObject("msgUser");
			if (msgUserObj != null) {
				setMsgUser(new MsgUser(msgUserObj));
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public MsgUser getMsgUser() {
		return msgUser;
	}

	public void setMsgUser(MsgUser msgUser) {
		this.msgUser = msgUser;
	}

	/**
	 * Sender of a notification.
	 */
	public static class MsgUser implements Serializable {

		private static final long serialVersionUID = 1L;

		private String icon;

		public MsgUser(JSONObject object) {
			if (object != null) {
				setIcon(object.optString("icon"));
			}
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
