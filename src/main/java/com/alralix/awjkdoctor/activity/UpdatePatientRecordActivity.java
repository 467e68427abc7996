/*
 * Edits the photos of a patient health record. On start it loads the record for qID (flag 2),
 * turns each image entry into a MyUpload in MyGlobal.arrayUploadFile and shows them in the grid.
 * On submit (flag 1) it sends the IDs of photos removed in the adapter plus the newly added local
 * images. It then finishes with WebActivity.SUCCESS_UPDATE_RECORD. A missing qID closes the screen
 * at once.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.entity.QuestionContent;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UpdatePatientRecordActivity extends SubmitActivity {
	// view
	private EditText etDes;

	// data
	private String qID;
	private List<QuestionContent> qcs = new LinkedList<QuestionContent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.upr_title));
		etDes = (EditText) findViewById(R.id.etDes);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		etDes.setVisibility(View.GONE);
		qID = getIntent().getStringExtra("qID");
		if (qID == null) {
			finish();
		} else {
			// Loading the existing record (flag 2) is the first request, and it fills the grid in
			// onPostExecute.
			new ServerConnection(2).execute();
		}
	}

	/**
	 * 初始化问题信息
	 */
	private void initQData() {
		for (int i = 0; i < qcs.size(); i++) {
			QuestionContent qc = qcs.get(i);
			// Only entries with dataType "2" become photos, and their content holds the server
			// URL. Other entries are ignored.
			if (qc.getDataType().equals("2")) {
				MyUpload mu = new MyUpload();
				mu.setServerID(qc.getId());
				mu.setServerURL(qc.getContent());
				// Appended to the shared global list. These items carry a server ID, which
				// getFiles uses to skip them on upload.
				MyGlobal.arrayUploadFile.add(mu);
			}
		}
		initGridView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSendQ:
			toSendQ();
			break;
		}
		super.onClick(v);
	}

	/**
	 * 发送健康档案
	 */
	private void toSendQ() {
		new ServerConnection(1).execute();
	}

	/**
	 * 获取要上传的图片
	 */
	private File[] getFiles() throws IOException {
		ArrayList<MyUpload> uFile = new ArrayList<MyUpload>();
		int size = MyGlobal.arrayUploadFile.size();
		for (int i = 0; i < size; i++) {
			MyUpload mu = MyGlobal.arrayUploadFile.get(i);
			// Items without a server ID are the ones added locally; items with one already exist
			// on the server.
			if (mu.getServerID() == null) {
				uFile.add(mu);
			}
		}
		size = uFile.size();
		File[] files = new File[size];
		for (int i = 0; i < size; i++) {
			MyUpload mu = uFile.get(i);
			String filePath = mu.getFilePath();
			// i counts only within the filtered list, so the new files are named 0., 1., and so on
			// in the order they were added.
			String newFilePath = ImgUtil.getZoomImage(maxSize, filePath, saveSDPath, i + "." + MyUtil.getLastFileName(new File(filePath)));
			files[i] = new File(newFilePath);
		}
		return files;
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
					String deletePhotoID = "";
					// spa stays null until initGridView runs after loading, and then an empty
					// deletePhotoID is sent.
					if (spa != null) {
						deletePhotoID = spa.getDeletePhotoID();
					}
					// getFiles runs on the background thread, so image scaling does not block the
					// UI, and its IOException reaches the catch below.
					MyGlobal.netService.updateHealthRecord(qID, deletePhotoID, getFiles());
					break;
				case 2:
					// Replaces the whole list. initQData reads it only after this task succeeds.
					qcs = MyGlobal.netService.getRecordData(qID);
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
				Toast.makeText(UpdatePatientRecordActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				switch (flag) {
				case 1:
					setResult(WebActivity.SUCCESS_UPDATE_RECORD, intent);
					finish();
					break;
				case 2:
					initQData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
