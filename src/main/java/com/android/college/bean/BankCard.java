/*
 * Turns one bank-card JSON object into five String fields, copying each key through its setter in
 * the constructor. Nothing reads or checks the values, so card_no and bank_id stay exactly the
 * text that was sent.
 */
package com.android.college.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Bank card of the user built from a JSON object. A null object leaves every field unset; a missing
 * key becomes an empty string (optString).
 */
public class BankCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String bank_id;
	private String bank_name;
	private String branch_bank;
	private String card_no;

	/**
	 * Each key is read on its own, so a partial object still yields a card with the rest filled. A
	 * numeric JSON value is stored as its text, for example 6222 as "6222".
	 */
	public BankCard(JSONObject object) {
		if (object != null) {
			setName(object.optString("name"));
			setBank_id(object.optString("bank_id"));
			setBank_name(object.optString("bank_name"));
			setBranch_bank(object.optString("branch_bank"));
			setCard_no(object.optString("card_no"));
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBank_id() {
		return bank_id;
	}

	public void setBank_id(String bank_id) {
		this.bank_id = bank_id;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getBranch_bank() {
		return branch_bank;
	}

	public void setBranch_bank(String branch_bank) {
		this.branch_bank = branch_bank;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
}
