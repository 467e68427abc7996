/*
 * Sends a message about a question to a doctor: the text from etDes and the resized picked images
 * go through MyGlobal.netService.sendMsgForDoctor. The doctorID and msgID come from the Intent.
 * The upload runs in ServerConnection on a background thread, and success sets
 * MsgRecordDoctorActivity.SUCCESS_SEND_MSG and finishes.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.io.File;

public class SendMsgForDoctorActivity extends SubmitActivity {

	public String doctorID = "", msgID = "", content = "";// doctorID：医生的ID
															// ，msgID：回复的问题的ID
															// ，content：内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.smfd_title));

		init();
	}

	private void init() {
		// The upload area is turned on before the extras are checked, so it is set even when the
		// screen is about to close.
		isShowUploadFile(true);

		Intent intent = getIntent();
		doctorID = intent.getStringExtra("doctorID");
		msgID = intent.getStringExtra("msgID");

		// It is enough for one of doctorID and msgID to be present; only when both are null or
		// empty does the screen close.
		if ((doctorID == null || doctorID.length() == 0)
				&& (msgID == null || msgID.length() == 0)) {
			Toast.makeText(this, "-_-无法获取相关信息-_-", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSendQ:
			toSendQ();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	private void toSendQ() {
		content = etDes.getText().toString().trim();

		// Trimmed input that is empty shows a prompt instead of starting the upload.
		if (content == null || content.length() == 0) {
			Toast.makeText(this, "请填内容", Toast.LENGTH_LONG).show();
		} else {
			new ServerConnection(1).execute();
		}
	}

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
					// The images are resized one by one with getZoomImage and saved in saveSDPath
					// under an index-prefixed name, such as "1." plus MyUtil.getLastFileName for
					// the second pick. This keeps the target names distinct.
					int size = MyGlobal.arrayUploadFile.size();
					File[] files = new File[size];
					for (int i = 0; i < size; i++) {
						MyUpload mu = MyGlobal.arrayUploadFile.get(i);
						String filePath = mu.getFilePath();
						String newFilePath = ImgUtil.getZoomImage(maxSize,
								filePath, saveSDPath,
								i + "." + MyUtil.getLastFileName(new File(filePath)));
						files[i] = new File(newFilePath);
					}
					MyGlobal.netService.sendMsgForDoctor(msgID, doctorID,
							content, files);
					break;
				}
				// Reached only when the send did not throw; any exception below keeps isError true
				// and stores its message.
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
				Toast.makeText(SendMsgForDoctorActivity.this, msg,
						Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					Toast.makeText(SendMsgForDoctorActivity.this, "提交成功",
							Toast.LENGTH_LONG).show();
					// On an error this is skipped, so the screen stays open with its text for
					// another try.
					setResult(MsgRecordDoctorActivity.SUCCESS_SEND_MSG);
					finish();
					break;
				}
				super.onPostExecute(result);
			}
		}

	}
}
