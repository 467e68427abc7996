/*
 * Plain holder for one article's fields, of which ArticleAdapter shows title, author and date.
 */
package com.alralix.awjkdoctor.entity;

/**
 * Every field is a String, date and size included, so callers format or parse them themselves.
 * Fields left unset stay null. collectionFlag and downloadFlag are strings too, and their values
 * are not checked here.
 */
public class Article {
	private String author;
	private String backName;
	private String collectionFlag;
	private String content;
	private String date;
	private String downloadFlag;
	private String id;
	private String path;
	private String size;
	private String title;
	private String type;
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getBackName() {
		return backName;
	}
	public void setBackName(String backName) {
		this.backName = backName;
	}
	public String getCollectionFlag() {
		return collectionFlag;
	}
	public void setCollectionFlag(String collectionFlag) {
		this.collectionFlag = collectionFlag;
	}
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
	public String getDownloadFlag() {
		return downloadFlag;
	}
	public void setDownloadFlag(String downloadFlag) {
		this.downloadFlag = downloadFlag;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
}
