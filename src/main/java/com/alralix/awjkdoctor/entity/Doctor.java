/*
 * Mutable holder for a doctor's profile, account and call details, filled field by field through
 * setters and read by adapters such as DoctorMsgListAdapter. Every value is a String, counts and
 * prices included, while check and showPosition are booleans that start false. getInfo reads the
 * same field as getExperience, so setExperience changes both.
 */
package com.alralix.awjkdoctor.entity;

/**
 * There is no constructor logic: a new Doctor has every String field null until its setter runs.
 */
public class Doctor {
	/**
	 * Prices are strings, so any arithmetic needs parsing first and must cope with null.
	 */
	private String bespokePrice;
	private String bespokeTime;
	private String diploma;
	private String doctorId;
	private String doctorNative;
	private String doctorQid;
	private String experience;
	private String good;
	/**
	 * hospital and hospitalAddress are free text set separately; nothing here ties them to a
	 * Hospital entry's id.
	 */
	private String hospital;
	private String hospitalAddress;
	private String mobile1;
	private String mobile2;
	/**
	 * name is the text DoctorMsgListAdapter shows in each row; null shows as an empty row.
	 */
	private String name;
	private String office;
	private String outTime;
	/**
	 * A null or empty photoUrl makes DoctorMsgListAdapter skip the image load and keep its default
	 * photo.
	 */
	private String photoUrl;
	private String positionName;
	/**
	 * questionTimes, scoreTimes and videoCallTimes are counts held as strings; their setters do
	 * not check that they are numeric.
	 */
	private String questionTimes;
	private String scoreTimes;
	private String sex;
	private String spareSeat;
	private String subID;
	private String subPass;
	private String titleName;
	private String videoCallTimes;
	private String videoPrice;
	/**
	 * voipID and voipPass, like subID and subPass, are separate strings set independently, so one
	 * of a pair can be set without the other.
	 */
	private String voipID;
	private String voipPass;
	/**
	 * Selection flag read by isCheck; as a primitive it stays false until setCheck(true).
	 */
	private boolean check;
	/**
	 * Like check, false by default and changed only by setShowPosition.
	 */
	private boolean showPosition;
	private String loginName;
	private String loginPassword;
	private String positionID;
	public String getBespokePrice() {
		return bespokePrice;
	}
	public String getBespokeTime() {
		return bespokeTime;
	}
	public void setBespokeTime(String bespokeTime) {
		this.bespokeTime = bespokeTime;
	}
	public String getDiploma() {
		return diploma;
	}
	public String getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public String getDoctorNative() {
		return doctorNative;
	}
	public String getDoctorQid() {
		return doctorQid;
	}
	public void setDoctorQid(String doctorQid) {
		this.doctorQid = doctorQid;
	}
	public String getExperience() {
		return experience;
	}
	public void setExperience(String experience) {
		this.experience = experience;
	}
	public String getGood() {
		return good;
	}
	public void setGood(String good) {
		this.good = good;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getHospitalAddress() {
		return hospitalAddress;
	}
	public void setHospitalAddress(String hospitalAddress) {
		this.hospitalAddress = hospitalAddress;
	}
	public String getMobile1() {
		return mobile1;
	}
	public String getMobile2() {
		return mobile2;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOffice() {
		return office;
	}
	public void setOffice(String office) {
		this.office = office;
	}
	public String getOutTime() {
		return outTime;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getPositionName() {
		return positionName;
	}
	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}
	public String getQuestionTimes() {
		return questionTimes;
	}
	public void setQuestionTimes(String questionTimes) {
		this.questionTimes = questionTimes;
	}
	public String getScoreTimes() {
		return scoreTimes;
	}
	public void setScoreTimes(String scoreTimes) {
		this.scoreTimes = scoreTimes;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSpareSeat() {
		return spareSeat;
	}
	public String getSubID() {
		return subID;
	}
	public void setSubID(String subID) {
		this.subID = subID;
	}
	public String getSubPass() {
		return subPass;
	}
	public void setSubPass(String subPass) {
		this.subPass = subPass;
	}
	public String getTitleName() {
		return titleName;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	public String getVideoCallTimes() {
		return videoCallTimes;
	}
	public void setVideoCallTimes(String videoCallTimes) {
		this.videoCallTimes = videoCallTimes;
	}
	public String getVideoPrice() {
		return videoPrice;
	}
	public void setVideoPrice(String videoPrice) {
		this.videoPrice = videoPrice;
	}
	public String getVoipID() {
		return voipID;
	}
	public void setVoipID(String voipID) {
		this.voipID = voipID;
	}
	public String getVoipPass() {
		return voipPass;
	}
	public void setVoipPass(String voipPass) {
		this.voipPass = voipPass;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public boolean isShowPosition() {
		return showPosition;
	}
	public void setShowPosition(boolean showPosition) {
		this.showPosition = showPosition;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}
	public void setPositionID(String positionID) {
		this.positionID = positionID;
	}
	/**
	 * The introduction: NetService stores intro with setExperience, so this reads the same field.
	 */
	public String getInfo() {
		return experience;
	}
}
