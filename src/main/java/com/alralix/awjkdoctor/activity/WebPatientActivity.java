package com.alralix.awjkdoctor.activity;

import android.os.Bundle;

/**
 * 患者的网页（个人信息、诊疗记录）：标题取自title，页面取自MyGlobal.webUrl，患者ID取自userID
 */
public class WebPatientActivity extends WebActivity {
	/** 当前患者ID **/
	public String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userID = getIntent().getStringExtra("userID");
	}
}
