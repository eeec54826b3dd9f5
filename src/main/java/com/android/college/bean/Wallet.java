package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Wallet history line built from a JSON object. A null object leaves every field unset; a missing
 * key becomes an empty string (optString).
 */
public class Wallet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msg;
	private String amount;
	private String create_at;

	public Wallet(JSONObject object) {
		if (object != null) {
			setMsg(object.optString("msg"));
			setAmount(object.optString("amount"));
			setCreate_at(object.optString("create_at"));
		}
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}
}
