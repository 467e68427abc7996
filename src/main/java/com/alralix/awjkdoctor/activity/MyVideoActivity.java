/*
 * Shows a paged video list filtered by a status of "0" or "1", chosen with radio buttons. Each
 * load calls netService.getVideoList for its effect, then showVideoListData draws the list through
 * showListViewData with a footer load-more button. Rows are opened from the shared
 * MyGlobal.arrayVideo. Paging uses tailID: load more sets it to the last video's id, while a
 * status change clears both ids, empties the shared list and sets resetAdapter. Null ids also mean
 * a first-page load, which shows the wait indicator and rebuilds the adapter.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.VideoListAdapter;
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

public class MyVideoActivity extends PublicActivity {

	private Button buttonMoreQ;
	private View lvFooterViewQ;
	private VideoListAdapter vla;
	private MyListView lvVideo;
	/**
	 * Passed to showListViewData: true after a status change, false after load more.
	 */
	private boolean resetAdapter = false;
	private String tasks = "0";
	private String status = "0";
	/**
	 * Null means load the first page; otherwise the id of the last loaded video. headID is only
	 * ever set to null in this class.
	 */
	private String tailID = null;
	private String headID = null;
	public RadioGroup rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_video);
		setTitle(getString(R.string.mv_title));

		rg = (RadioGroup) findViewById(R.id.rg);

		// If the extra is absent, tasks becomes null and status stays "0".
		tasks = getIntent().getStringExtra("tasks");
		if(tasks!=null&&tasks.equals("0")){
			status = "1";
			// Runs before the listener is attached below, so this check starts no load of its own;
			// init makes the single first request.
			rg.check(R.id.rbIs);
		}
		
		lvFooterViewQ = getLayoutInflater().inflate(
				R.layout.listview_footerview, null);
		buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);
		buttonMoreQ.setOnClickListener(this);

		rg.setOnCheckedChangeListener(new MyChange());
		lvVideo = (MyListView) findViewById(R.id.lvVideo);
		lvVideo.setOnItemClickListener(new MyOnItemClickListener());

		init();
	}

	private void init() {
		new ServerConnection(1).execute();
	}

	/**
	 * 展示视频列表
	 */
	private void showVideoListData() {
		// Created lazily; onPostExecute nulls it after first-page loads so a fresh adapter is
		// made.
		if (vla == null)
			vla = new VideoListAdapter(lvVideo.getContext());
		showListViewData(lvVideo, vla, lvFooterViewQ, resetAdapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:
			resetAdapter = false;
			int size = MyGlobal.arrayVideo.size();
			// The last loaded video's id marks where the next page starts, e.g. with 20 items it
			// reads index 19.
			tailID = MyGlobal.arrayVideo.get(size - 1).getId();
			headID = null;
			new ServerConnection(1).execute();
			break;
		}
		super.onClick(v);
	}

	class MyChange implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbNo:
				status = "0";
				tailID = null;
				headID = null;
				resetAdapter = true;
				// Clearing and redrawing before the request removes the old status's rows while
				// the new ones load.
				MyGlobal.arrayVideo.clear();
				showVideoListData();
				new ServerConnection(1).execute();
				break;
			case R.id.rbIs:
				status = "1";
				tailID = null;
				headID = null;
				resetAdapter = true;
				MyGlobal.arrayVideo.clear();
				showVideoListData();
				new ServerConnection(1).execute();
				break;
			}
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent();
			// One is subtracted from the clicked row index, so row 3 is sent as 2.
			intent.putExtra("position", arg2 - 1);
			intent.setClass(MyVideoActivity.this, VideoParticularActivity.class);
			startActivity(intent);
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
			// Only first-page loads block with the wait indicator; load more does not.
			if (headID == null && tailID == null) {
				showWait(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService.getVideoList(status, headID, tailID);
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
		protected void onPostExecute(final String[] result) {
			showWait(false);
			// The footer button is restored on both success and error.
			buttonMoreQ.setText(R.string.button_getdata);
			buttonMoreQ.setEnabled(true);
			if (isError) {
				Toast.makeText(MyVideoActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (flag) {
				case 1:
					// Both ids null marks a first-page load, so the adapter is discarded and
					// rebuilt over the new data.
					if (headID == null && tailID == null) {
						vla = null;
					}
					showVideoListData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
