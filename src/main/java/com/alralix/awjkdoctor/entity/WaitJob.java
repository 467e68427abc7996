/*
 * Holds one pending-job entry read from a JSON object, with a getter and setter for each field.
 */
package com.alralix.awjkdoctor.entity;

import org.json.JSONObject;

public class WaitJob {
	//等待任务类型
	private String type;
	private String gName;
	private String gID;
	//待处理信息数
	private String tasks;
	public WaitJob(){
		
	}
	/**
	 * Reads the keys type, name, key and point; optString gives an empty string for a missing key
	 * instead of throwing.
	 */
	public WaitJob(JSONObject jsonObject){
		type=jsonObject.optString("type");
		gName=jsonObject.optString("name");
		gID=jsonObject.optString("key");
		tasks=jsonObject.optString("point");
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getgName() {
		return gName;
	}
	public void setgName(String gName) {
		this.gName = gName;
	}
	public String getgID() {
		return gID;
	}
	public void setgID(String gID) {
		this.gID = gID;
	}
	public String getTasks() {
		return tasks;
	}
	public void setTasks(String tasks) {
		this.tasks = tasks;
	}
	
}
