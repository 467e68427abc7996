/*
 * Read-only view of one JSON entry, filled once by its constructor.
 */
package com.alralix.awjkdoctor.entity;

import org.json.JSONObject;

/**
 * There are no setters, so the four values never change after construction, and optString with no
 * default never yields null.
 */
public class ExpertConstruct {
	private String code;
	private String netURL;
	private String picURL;
	private String title;

	/**
	 * Keys as in NetService.paraListViewItem: code, name (the title), pic_url and url. Missing keys
	 * become "".
	 */
	public ExpertConstruct(JSONObject json) {
		code = json.optString("code");
		title = json.optString("name");
		picURL = json.optString("pic_url");
		netURL = json.optString("url");
	}
	public String getCode() {
		return code;
	}
	public String getNetURL() {
		return netURL;
	}
	public String getPicURL() {
		return picURL;
	}
	public String getTitle() {
		return title;
	}
}
