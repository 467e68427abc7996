/*
 * Builds an order from a server response, taking every field from its nested Data object in one
 * step.
 */
package com.alralix.awjkdoctor.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	private String doctorName;
	private String insertTime;
	private String payTime;
	private String showMsg;
	private String stauts;

	/**
	 * Reads the order from the response's Data object: doctor_name, show_msg, insert_time and
	 * pay_time (second timestamps, see MyUtil.pareToDate) and status ("1" unpaid). Missing keys
	 * inside Data become "".
	 */
	public Order(JSONObject json) throws JSONException {
		// getJSONObject throws JSONException when Data is absent or not an object, so construction
		// fails instead of leaving the fields null.
		JSONObject data = json.getJSONObject("Data");
		doctorName = data.optString("doctor_name");
		showMsg = data.optString("show_msg");
		insertTime = data.optString("insert_time");
		payTime = data.optString("pay_time");
		// There are no setters, so the values are fixed after construction and, through optString,
		// never null.
		stauts = data.optString("status");
	}
	public String getDoctorName() {
		return doctorName;
	}
	public String getInsertTime() {
		return insertTime;
	}
	public String getPayTime() {
		return payTime;
	}
	public String getShowMsg() {
		return showMsg;
	}
	public String getStauts() {
		return stauts;
	}
}
