/*
 * A mutable holder of five independent String values (msg, msgID, qaType, type, userID), each read
 * and written through a plain getter and setter with no check, so each stays null until its setter
 * runs.
 */
package com.alralix.awjkdoctor.entity;

public class PushMsg {
	private String msg;
	private String msgID;
	private String qaType;
	private String type;
	private String userID;
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	public String getQaType() {
		return qaType;
	}
	public void setQaType(String qaType) {
		this.qaType = qaType;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
}
