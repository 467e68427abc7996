/*
 * Holder for one generic list row: content text, picture and link URLs, date, type and the posting
 * user. All fields start null. HightManageAdapter shows the content and loads picURL only when it
 * is non-empty.
 */
package com.alralix.awjkdoctor.entity;

public class ListViewItem {
	private String content;
	private String date;
	private String netURL;
	private String picURL;
	private String type;
	private String userID;
	private String username;
	private String id;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getNetURL() {
		return netURL;
	}
	public void setNetURL(String netURL) {
		this.netURL = netURL;
	}
	public String getPicURL() {
		return picURL;
	}
	public void setPicURL(String picURL) {
		this.picURL = picURL;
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
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setId(String id) {
		this.id = id;
	}
}
