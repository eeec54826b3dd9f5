/*
 * Parses one express order from JSON into string fields plus two nested ExpressAddress objects for
 * the sender and receiver. The id and type fields inherited from Entity are not set here.
 */
package com.android.college.bean;

import org.json.JSONObject;

public class NewExpress extends Entity {

	private String order_id;
	private String create_time;
	private String site_name;
	private String express_name;
	private String status;
	private ExpressAddress sender_addr;
	private ExpressAddress receiver_addr;

	/**
	 * A null object leaves every field null. Missing string keys become "" through optString.
	 */
	public NewExpress(JSONObject object) {
		if (object != null) {
			setOrder_id(object.optString("order_id"));
			setCreate_time(object.optString("create_time"));
			setSite_name(object.optString("site_name"));
			setExpress_name(object.optString("express_name"));
			setStatus(object.optString("status"));
			// optJSONObject returns null when the key is missing or is not an object. In that case
			// the address stays null, so callers of getSender_addr and getReceiver_addr must
			// null-check.
			JSONObject senderObj = object.optJSONObject("sender_addr");
			if (senderObj != null) {
				setSender_addr(new ExpressAddress(senderObj));
			}
			JSONObject receiverObj = object.optJSONObject("receiver_addr");
			if (receiverObj != null) {
				setReceiver_addr(new ExpressAddress(receiverObj));
			}
		}
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getSite_name() {
		return site_name;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	public String getExpress_name() {
		return express_name;
	}

	public void setExpress_name(String express_name) {
		this.express_name = express_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ExpressAddress getSender_addr() {
		return sender_addr;
	}

	public void setSender_addr(ExpressAddress sender_addr) {
		this.sender_addr = sender_addr;
	}

	public ExpressAddress getReceiver_addr() {
		return receiver_addr;
	}

	public void setReceiver_addr(ExpressAddress receiver_addr) {
		this.receiver_addr = receiver_addr;
	}

}
