/*
 * Asks whether to accept a patient's video consultation request. Confirming passes the same
 * incoming intent, extras included, to VideoInActivity. Cancelling, or any other dismissal, closes
 * this screen.
 */
package com.alralix.awjkdoctor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class VideoCanInActivity extends PublicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_can_in);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("收到患者的视频问诊请求，是否接受？");
		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = getIntent();
				intent.setClass(VideoCanInActivity.this, VideoInActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
		// Set after show() but still applies, so closing the dialog by any means, such as the back
		// key, also finishes the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
}
