/*
 * Shows one video consultation taken from MyGlobal.arrayVideo at the "position" extra and fills
 * read-only fields with it. It then fetches the consultation's details in the background and shows
 * its question list through VideoQuestionAdapter. The reply button opens QuestionActivity with
 * retType 2 and the same position. When that screen returns SUCCESS_RET, the fetch runs again.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.VideoQuestionAdapter;
import com.alralix.awjkdoctor.entity.Video;
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

public class VideoParticularActivity extends PublicActivity {
	/**
	 * Result code that makes onActivityResult reload the details.
	 */
	public static final int SUCCESS_RET = 10;

	// view
	private ImageView ivPatientPhoto;
	private ImageView ivLevel;

	private MyListView lvQuestionVideo;
	private VideoQuestionAdapter vqa;
	private Button buttonRet;

	// data
	private Video v;
	/**
	 * Defaults to 0 when the extra is missing, and indexes MyGlobal.arrayVideo, so it must be
	 * within that list's bounds.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_particular);
		setTitle(getString(R.string.vp_title));
		position = getIntent().getIntExtra("position", 0);
		ivPatientPhoto = (ImageView) findViewById(R.id.ivUserPhoto);
		ivLevel = (ImageView) findViewById(R.id.ivLevel);
		ivPatientPhoto.setOnClickListener(this);
		lvQuestionVideo = (MyListView) findViewById(R.id.lvQuestionVideo);
		buttonRet = (Button) findViewById(R.id.buttonRet);
		buttonRet.setOnClickListener(this);
		init();
	}

	private void init() {
		v = MyGlobal.arrayVideo.get(position);
		if (v.getUserPhoto() != null) {
			// A non-null return is a ready image and is applied at once. Otherwise the image is
			// left to the ImageCallBackImpl bound to ivPatientPhoto.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(v.getUserPhoto(), new ImageCallBackImpl(ivPatientPhoto));
			if (cachedImage != null) {
				ivPatientPhoto.setBackgroundDrawable(null);
				ivPatientPhoto.setImageDrawable(cachedImage);
			}
		}
		// getLevel must return a numeric string, or Integer.valueOf throws NumberFormatException
		// and onCreate fails.
		int level = Integer.valueOf(v.getLevel());
		setLevelId(ivLevel, level);
		EditText etPatientName = (EditText) findViewById(R.id.etPatientName);
		EditText etPatientSex = (EditText) findViewById(R.id.etPatientSex);
		EditText etPatientAge = (EditText) findViewById(R.id.etPatientAge);
		EditText etTime = (EditText) findViewById(R.id.etTime);
		EditText etCallTime = (EditText) findViewById(R.id.etCallTime);
		EditText etPrice = (EditText) findViewById(R.id.etPrice);
		etPatientName.setText(v.getUserName());
		etPatientSex.setText(v.getSex());
		etPatientAge.setText(v.getUserAge());
		etTime.setText(v.getTime());
		etCallTime.setText(v.getCallTime());
		// The amount is shown with a "元" suffix, for example 50 becomes "50元".
		etPrice.setText(v.getAmout() + "元");

		new ServerConnection(1).execute();
	}

	/**
	 * 显示视频问诊问题
	 */
	private void showVideoQuestionData() {
		if (vqa == null) {
			// Created once and reused, so a reload after SUCCESS_RET only shows the list again.
			vqa = new VideoQuestionAdapter(lvQuestionVideo.getContext(), this);
		}
		showListViewData(lvQuestionVideo, vqa, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonRet:
			Intent intent = new Intent();
			intent.putExtra("title", "诊断回复");
			intent.putExtra("retType", 2);
			intent.putExtra("position", position);
			intent.setClass(this, QuestionActivity.class);
			startActivityForResult(intent, 0);
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored, so any child returning SUCCESS_RET triggers a reload. Other
		// result codes do nothing.
		switch (resultCode) {
		case SUCCESS_RET:
			new ServerConnection(1).execute();
			break;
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
					// The return value of getVideoParticular is not kept by this task.
					MyGlobal.netService.getVideoParticular(v.getId());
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
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(VideoParticularActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					// Runs on the UI thread, so the list view can be updated here.
					showVideoQuestionData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
