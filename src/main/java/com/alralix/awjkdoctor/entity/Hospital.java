/*
 * Holder for a hospital's id, name and doctor count, all strings. HospitalAdapter shows the name
 * and count as "name(count)".
 */
package com.alralix.awjkdoctor.entity;

public class Hospital {
	private String id;
	private String doctorNumber;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setDoctorNumber(String doctorNumber) {
		this.doctorNumber = doctorNumber;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDoctorNumber() {
		return doctorNumber;
	}
	public String getName() {
		return name;
	}
}
