/*
 * Patient profile, built either empty and then filled by setters, or directly from a JSON object.
 * It implements Serializable so that a whole Patient can be written with Java serialization.
 */
package com.alralix.awjkdoctor.entity;

import com.alralix.awjkdoctor.tools.MyGlobal;
import java.io.Serializable;
import org.json.JSONObject;

public class Patient implements Serializable {
	/**
	 * A fixed version id keeps serialized Patients readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String age;
	private String id;
	private String level;
	private String name;
	private String picUrl;
	private String sex;

	/**
	 * Leaves every field null, unlike the JSON constructor, where missing values start as "".
	 */
	public Patient() {
	}

	/**
	 * Keys as in NetService.getPatient: user_id, name, age, class, pic_url (prefixed with
	 * MyGlobal.getPicUrl) and sex. Missing keys become "".
	 */
	public Patient(JSONObject json) {
		id = json.optString("user_id");
		name = json.optString("name");
		age = json.optString("age");
		level = json.optString("class");
		// The prefix is always added, so with no pic_url the result is MyGlobal.getPicUrl alone,
		// never an empty string.
		picUrl = MyGlobal.getPicUrl + json.optString("pic_url");
		sex = json.optString("sex");
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
}
