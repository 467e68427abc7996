/*
 * Holder for an office's id and name; ClinicOfficeAdapter lists the names.
 */
package com.alralix.awjkdoctor.entity;

public class Office {
	private String id;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
}
