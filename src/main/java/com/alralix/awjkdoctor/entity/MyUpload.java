/*
 * Pairs a local image, as a Bitmap and file path, with the id and URL it has on the server, plus
 * an addPic flag. The Bitmap is held by reference until setBmp replaces it, and addPic starts
 * false.
 */
package com.alralix.awjkdoctor.entity;

import android.graphics.Bitmap;

public class MyUpload {
	private Bitmap bmp;
	private String filePath;
	private String serverID;
	private String serverURL;
	private boolean addPic;
	public Bitmap getBmp() {
		return bmp;
	}
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getServerID() {
		return serverID;
	}
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	public String getServerURL() {
		return serverURL;
	}
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}
	public boolean isAddPic() {
		return addPic;
	}
	public void setAddPic(boolean addPic) {
		this.addPic = addPic;
	}
}
