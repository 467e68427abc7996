/*
 * Plain holder for one video entry; every field is a String stored exactly as set, with no
 * parsing, checks or defaults, so each getter returns null until its setter has run.
 */
package com.alralix.awjkdoctor.entity;

public class Video {
	private String amout;
	/**
	 * callTime, time and userAge are kept as raw strings, and any number or date format is left to
	 * the code that reads them.
	 */
	private String callTime;
	private String id;
	private String level;
	private String sex;
	private String time;
	private String userAge;
	private String userName;
	private String userPhoto;
	private String userID;
	public String getAmout() {
		return amout;
	}
	public void setAmout(String amout) {
		this.amout = amout;
	}
	public String getCallTime() {
		return callTime;
	}
	public void setCallTime(String callTime) {
		this.callTime = callTime;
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
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUserAge() {
		return userAge;
	}
	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPhoto() {
		return userPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
}
