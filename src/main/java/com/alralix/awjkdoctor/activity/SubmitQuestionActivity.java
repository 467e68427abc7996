/*
 * Lets the doctor write a diagnosis and submit it, with the images queued in
 * MyGlobal.arrayUploadFile, for question qID. The work runs on a background task. On success the
 * screen returns result code 1 with a "flag" extra of "2" and finishes. The header's right text
 * opens a patient record web page for the user of the first entry in
 * MyGlobal.arrayQuestionParticular.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.io.File;

public class SubmitQuestionActivity extends SubmitActivity {
	// view
	public TextView userIllRecord;

	// data
	private String content = "";
	/**
	 * Read from the "qID" intent extra and passed unchanged to subQuestion, so it stays null if
	 * the caller did not set it.
	 */
	private String qID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.sq_title));
		userIllRecord = (TextView) findViewById(R.id.tvHeaderRight);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		qID = getIntent().getStringExtra("qID");
		userIllRecord.setText(R.string.sq_record);
		userIllRecord.setVisibility(View.VISIBLE);
		userIllRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSendQ:
			toSendQ();
			break;
		case R.id.tvHeaderRight:
			// Requires MyGlobal.arrayQuestionParticular to hold at least one entry, because get(0)
			// throws on an empty list.
			String userID = MyGlobal.arrayQuestionParticular.get(0).getUserTopID();
			// The URL is myPatientRecordUrl + userID + "/SId/" + session, stored in the shared
			// MyGlobal.webUrl rather than in the intent.
			MyGlobal.webUrl = MyGlobal.myPatientRecordUrl + userID + "/SId/" + MyGlobal.session;
			Intent intent = new Intent();
			intent.putExtra("title", "我的患者");
			intent.putExtra("userID", userID);
			intent.setClass(this, WebPatientActivity.class);
			startActivity(intent);
			break;
		}
		// The base class's onClick runs after the local cases for every click, so its own handlers
		// still see these ids.
		super.onClick(v);
	}

	/**
	 * 发送健康问题更新
	 */
	private void toSendQ() {
		content = etDes.getText().toString().trim();
		// trim() makes a text of only whitespace count as empty, so nothing is sent for it.
		if (content == null || content.length() == 0) {
			Toast.makeText(this, "请填写诊断结果", Toast.LENGTH_LONG).show();
		} else {
			new ServerConnection(1).execute();
		}
	}

	/**
	 * flag selects the request, and only 1 is handled here. isError starts true and msg holds a
	 * default text, so a run that never reaches the success line still reports an error.
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					int size = MyGlobal.arrayUploadFile.size();
					File[] files = new File[size];
					for (int i = 0; i < size; i++) {
						MyUpload mu = MyGlobal.arrayUploadFile.get(i);
						String filePath = mu.getFilePath();
						// Each image is scaled into saveSDPath under a name prefixed with its list
						// index. Two source files with the same name therefore get different
						// output files.
						String newFilePath = ImgUtil
								.getZoomImage(maxSize, filePath, saveSDPath, i + "." + MyUtil.getLastFileName(new File(filePath)));
						files[i] = new File(newFilePath);
					}
					MyGlobal.netService.subQuestion(qID, content, files);
					break;
				}
				// Reached only when no exception was thrown. An unhandled flag value also counts
				// as success.
				isError = false;
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(SubmitQuestionActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				switch (flag) {
				case 1:
					Bundle bundle = new Bundle();
					bundle.putString("flag", "2");
					intent.putExtras(bundle);
					// The caller receives result code 1 and the extra "flag" = "2".
					setResult(1, intent);
					finish();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
