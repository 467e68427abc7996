/*
 * Holder for the result of an app update check: download URL, update text and two flag strings.
 * The flags are kept as raw strings, so deciding what their values mean is left to callers. Unset
 * fields stay null.
 */
package com.alralix.awjkdoctor.entity;

public class MyApp {
	private String downloadURL;
	private String newFlag;
	private String updateContent;
	private String updateFlag;
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	public String getNewFlag() {
		return newFlag;
	}
	public void setNewFlag(String newFlag) {
		this.newFlag = newFlag;
	}
	public String getUpdateContent() {
		return updateContent;
	}
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
	public String getUpdateFlag() {
		return updateFlag;
	}
	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}
}
