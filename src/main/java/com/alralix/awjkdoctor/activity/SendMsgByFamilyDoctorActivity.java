/*
 * Lets a family doctor reply to a message: the typed text and the resized picked images go to
 * MyGlobal.netService.sendMsgByFamilyDoctor. The msgID and userID come from the Intent, and the
 * upload area is shown only when at least one of them is present. ServerConnection does the upload
 * on a background thread and passes its outcome to onPostExecute through isError and msg.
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

public class SendMsgByFamilyDoctorActivity extends SubmitActivity {

	public String msgID = "", userID = "", content = "";// userID：发送用户的ID
														// ，msgID：回复的问题的ID
														// ，
														// content：内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.sm_title));

		init();
	}

	private void init() {

		Intent intent = getIntent();
		msgID = intent.getStringExtra("msgID");
		userID = intent.getStringExtra("userID");

		// The screen closes only when both IDs are missing; with either one present it stays open
		// and shows the upload area.
		if ((userID == null || userID.length() == 0)
				&& (msgID == null || msgID.length() == 0)) {
			Toast.makeText(this, "-_-无法获取相关信息-_-", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			isShowUploadFile(true);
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

		// The text is trimmed, so whitespace-only input is rejected before any network work
		// starts.
		if (content == null || content.length() == 0) {
			Toast.makeText(this, "请填内容", Toast.LENGTH_LONG).show();
		} else {
			new ServerConnection(1).execute();
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		/**
		 * Stays true unless the send in the switch completes without throwing.
		 */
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
					// Each image in MyGlobal.arrayUploadFile is scaled to maxSize and saved under
					// saveSDPath. Its name starts with its index, so the first pick is saved as
					// "0." followed by MyUtil.getLastFileName of its path.
					for (int i = 0; i < size; i++) {
						MyUpload mu = MyGlobal.arrayUploadFile.get(i);
						String filePath = mu.getFilePath();
						String newFilePath = ImgUtil.getZoomImage(maxSize,
								filePath, saveSDPath,
								i + "." + MyUtil.getLastFileName(new File(filePath)));
						files[i] = new File(newFilePath);
					}
					MyGlobal.netService.sendMsgByFamilyDoctor(msgID, userID,
							content, files);
					break;
				}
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
				Toast.makeText(SendMsgByFamilyDoctorActivity.this, msg,
						Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					Toast.makeText(SendMsgByFamilyDoctorActivity.this, "提交成功",
							Toast.LENGTH_LONG).show();
					// Set only after a successful send, so the calling screen gets this code only
					// when the message went out.
					setResult(FamilyDoctorMsgActivity.SUCCESS_SEND_MSG);
					finish();
					break;
				}
				super.onPostExecute(result);
			}
		}

	}
}
