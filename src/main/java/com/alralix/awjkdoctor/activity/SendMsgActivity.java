/*
 * Lets a user's question be answered: the typed text and any picked images are sent through
 * MyGlobal.netService.sendMsgForUser. The userID and msgID come from the launching Intent. The
 * upload runs in ServerConnection off the main thread and reports back through the task's isError
 * and msg fields. Only a successful send sets SUCCESS_SEND_MSG as the result and closes the
 * screen.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class SendMsgActivity extends SubmitActivity {

	public String userID = "", msgID = "", content = "";// userID：发送用户的ID
														// ，msgID：回复的问题的ID
														// ，content：内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.sm_title));

		init();
	}

	private void init() {
		Intent intent = getIntent();
		userID = intent.getStringExtra("userID");
		msgID = intent.getStringExtra("msgID");

		// Either ID on its own is enough; the screen closes only when both are null or empty.
		if ((userID == null || userID.length() == 0)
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
		// The parent class still receives every click, including the send button, after it is
		// handled here.
		super.onClick(v);
	}

	private void toSendQ() {
		content = etDes.getText().toString().trim();

		// Because the text is trimmed first, input made only of spaces counts as empty, and no
		// request is started.
		if (content == null || content.length() == 0) {
			Toast.makeText(this, "请填内容", Toast.LENGTH_LONG).show();
		} else {
			new ServerConnection(1).execute();
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		/**
		 * Starts as true, so the task reports an error unless the whole switch finishes without
		 * throwing.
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
					// Each picked image is resized by ImgUtil.getZoomImage into saveSDPath, and
					// its list index is put in front of the name. The third pick becomes "2." plus
					// MyUtil.getLastFileName of its path, so two picks with the same name still
					// get different targets.
					for (int i = 0; i < size; i++) {
						MyUpload mu = MyGlobal.arrayUploadFile.get(i);
						String filePath = mu.getFilePath();
						String newFilePath = ImgUtil.getZoomImage(maxSize,
								filePath, saveSDPath,
								i + "." + MyUtil.getLastFileName(new File(filePath)));
						files[i] = new File(newFilePath);
					}
					MyGlobal.netService.sendMsgForUser(msgID, userID, content,
							files);
					break;
				}
				isError = false;
			} catch (IOException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (MyException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			// The result is always null; onPostExecute reads isError and msg instead.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(SendMsgActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				switch (flag) {
				case 1:
					Toast.makeText(SendMsgActivity.this, "提交成功",
							Toast.LENGTH_LONG).show();
					// This is reached only on success. On an error the screen stays open with the
					// typed text, so the send can be tried again.
					setResult(MsgRecordActivity.SUCCESS_SEND_MSG);
					finish();
					break;
				}
				super.onPostExecute(result);
			}
		}

	}

}
