/*
 * Collects the fields of a doctor registration form as entered. All values are strings, null until
 * set, and the setters store input as given without trimming or validating.
 */
package com.alralix.awjkdoctor.entity;

public class RegisterForm {
	private String dcotorTitle;
	private String doctorName;
	private String email;
	private String good;
	private String hospitalName;
	private String loginName;
	private String officeName;
	private String officePhone;
	/**
	 * password1 and password2 are held separately, so any check that they match is left to the
	 * code that reads them.
	 */
	private String password1;
	private String password2;
	public String getDcotorTitle() {
		return dcotorTitle;
	}
	public void setDcotorTitle(String dcotorTitle) {
		this.dcotorTitle = dcotorTitle;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getGood() {
		return good;
	}
	public void setGood(String good) {
		this.good = good;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getOfficeName() {
		return officeName;
	}
	public void setOfficeName(String officeName) {
		this.officeName = officeName;
	}
	public String getOfficePhone() {
		return officePhone;
	}
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}
	public String getPassword1() {
		return password1;
	}
	public void setPassword1(String password1) {
		this.password1 = password1;
	}
	public String getPassword2() {
		return password2;
	}
	public void setPassword2(String password2) {
		this.password2 = password2;
	}
}
