/*
 * Reads a parcel's company, order number and status as text from a JSON object, then turns the
 * "logs" array into a list of Logs, each holding one msg string. The list keeps the array's order
 * and skips elements that are not JSON objects. It stays null when "logs" is missing or is not an
 * array.
 */
package com.android.college.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parcel to pick up built from a JSON object, with its tracking logs. A null object leaves every
 * field unset; a missing key becomes an empty string (optString).
 */
public class GetExpress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String express_compay;
	private String order_sn;
	private String status;
	private List<Logs> logs;

	public GetExpress(JSONObject object) {
		if (object != null) {
			setExpress_compay(object.optString("express_compay"));
			setOrder_sn(object.optString("order_sn"));
			setStatus(object.optString("status"));
			JSONArray logsArray = object.optJSONArray("logs");
			if (logsArray != null) {
				List<Logs> logsList = new ArrayList<Logs>();
				// A logs array of four elements where one is a string yields three Logs, so a list
				// index need not match the array index.
				for (int i = 0; i < logsArray.length(); i++) {
					JSONObject itemObj = logsArray.optJSONObject(i);
					if (itemObj != null) {
						logsList.add(new Logs(itemObj));
					}
				}
				setLogs(logsList);
			}
		}
	}

	public String getExpress_compay() {
		return express_compay;
	}

	public void setExpress_compay(String express_compay) {
		this.express_compay = express_compay;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<Logs> getLogs() {
		return logs;
	}

	public void setLogs(List<Logs> logs) {
		this.logs = logs;
	}

	/**
	 * One tracking log line.
	 */
	public static class Logs implements Serializable {

		private static final long serialVersionUID = 1L;

		private String msg;

		/**
		 * Only "msg" is read; any other key in a log entry is dropped.
		 */
		public Logs(JSONObject object) {
			if (object != null) {
				setMsg(object.optString("msg"));
			}
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
