/*
 * A question thread: header fields such as title, asker, date, payment details and flags, plus an
 * ordered list of QuestionContent parts. Parts are appended with addContents in the order they are
 * added.
 */
package com.alralix.awjkdoctor.entity;

import java.util.ArrayList;
import java.util.List;

public class Question {
	private String categoryCodeName;
	/**
	 * Starts as an empty list, so getContents never returns null and addContents needs no setup.
	 * There is no setter, so callers all share this one list.
	 */
	private List<QuestionContent> contents = new ArrayList<QuestionContent>();
	private String date;
	private String id;
	private String level;
	private String msgID;
	private String netURL;
	private String qaPay;
	private String qaPayType;
	/**
	 * redFlag, qaPay and qaPayType are strings whose values are not checked here.
	 */
	private String redFlag;
	private String title;
	private String type;
	private String userPhotoUrl;
	private String userTopID;
	private String username;
	public String getCategoryCodeName() {
		return categoryCodeName;
	}
	public void setCategoryCodeName(String categoryCodeName) {
		this.categoryCodeName = categoryCodeName;
	}
	/**
	 * Returns the live list, so changes a caller makes to it show up in this Question.
	 */
	public List<QuestionContent> getContents() {
		return contents;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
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
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	public String getNetURL() {
		return netURL;
	}
	public void setNetURL(String netURL) {
		this.netURL = netURL;
	}
	public String getQaPay() {
		return qaPay;
	}
	public void setQaPay(String qaPay) {
		this.qaPay = qaPay;
	}
	public String getQaPayType() {
		return qaPayType;
	}
	public void setQaPayType(String qaPayType) {
		this.qaPayType = qaPayType;
	}
	public String getRedFlag() {
		return redFlag;
	}
	public void setRedFlag(String redFlag) {
		this.redFlag = redFlag;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}
	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}
	public String getUserTopID() {
		return userTopID;
	}
	public void setUserTopID(String userTopID) {
		this.userTopID = userTopID;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * Appends at the end, keeping the order of addition; duplicates are not checked.
	 */
	public void addContents(QuestionContent qc) {
		contents.add(qc);
	}
}
