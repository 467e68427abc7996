/*
 * A named group of patients read from JSON, with its patient list attached later through
 * setPatients.
 */
package com.alralix.awjkdoctor.entity;

import java.util.List;
import org.json.JSONObject;

public class PatientGroup {
	private String check;
	private String id;
	private String name;
	/**
	 * Null until setPatients runs; getPatients returns that same list object.
	 */
	private List<Patient> patients;
	private String type;

	/**
	 * Keys groupId, groupName, type and check; missing keys become "". The patients (groupInfo)
	 * are set by the caller.
	 */
	public PatientGroup(JSONObject json) {
		id = json.optString("groupId");
		name = json.optString("groupName");
		type = json.optString("type");
		// check is held as a string here, unlike the boolean check in Doctor.
		check = json.optString("check");
	}
	public String getCheck() {
		return check;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<Patient> getPatients() {
		return patients;
	}
	public void setPatients(List<Patient> patients) {
		this.patients = patients;
	}
	public String getType() {
		return type;
	}
}
