/*
 * Shows a paged list of doctors for the search "key" and "type" extras and opens a chosen doctor's
 * details. The adapter is built with this activity, and the list data are fetched through
 * MyGlobal.netService, whose return values are not kept here. ServerConnection flags 1 and 2
 * reload or extend the list, and flag 3 fetches one doctor by position before
 * DoctorParticularActivity starts.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.DoctorListAdapter;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

public class DoctorListActivity extends PublicActivity implements
		View.OnClickListener {
	private MyListView lvDoctorList;
	private DoctorListAdapter adapter;
	private String key, type;
	private Button buttonLoadMoreData;
	private View listViewFooterView;
	/**
	 * Holds the page being requested rather than the pages already loaded: it is raised before a
	 * load-more request and set back to 1 on refresh.
	 */
	private int currentPage = 1;
	private int currentPosition;
	private boolean isReset = true;
	private String count = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list);
		setTitle(getString(R.string.dl_doctor_list));
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		type = intent.getStringExtra("type");
		count = intent.getStringExtra("count");
		listViewFooterView = getLayoutInflater().inflate(
				R.layout.listview_footerview, null);
		lvDoctorList = (MyListView) findViewById(R.id.lvDoctorList);
		lvDoctorList.setonRefreshListener(new MyOnRefreshListener());
		lvDoctorList.setOnItemClickListener(new MyOnItemClickListener());

		buttonLoadMoreData = (Button) listViewFooterView
				.findViewById(R.id.loadMoreData);
		buttonLoadMoreData.setOnClickListener(this);

		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		initCount();
		showData();
	}

	/**
	 * 初始总数
	 */
	private void initCount() {
		// A count of "5" makes the title the list title followed by "(5)"; a missing or "0" count
		// keeps the plain title set in onCreate.
		if (count != null && !count.equals("0")) {
			StringBuilder sb = new StringBuilder(
					getString(R.string.dl_doctor_list));
			sb.append("(").append(count).append(")");
			setTitle(sb.toString());
		}
	}

	/**
	 * 填充列表数据
	 */
	public void showData() {
		if (adapter == null) {
			adapter = new DoctorListAdapter(lvDoctorList.getContext(), this);
		}
		showListViewData(lvDoctorList, adapter, listViewFooterView, isReset);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:
			// The page is advanced before the request is sent, and onPostExecute steps it back if
			// that request fails.
			currentPage++;
			// 加载下一页
			new ServerConnection(2).execute();
			break;
		}
		super.onClick(v);
	}

	/**
	 * 刷新
	 * 
	 */
	class MyOnRefreshListener implements MyListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			currentPage = 1;
			isReset = true;
			new ServerConnection(1).execute();
		}

	}

	/**
	 * 点击事件方法
	 * 
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The stored index is one less than the clicked position. It is passed to
			// getOneDoctorParticular and, as a string, to DoctorParticularActivity.
			currentPosition = arg2 - 1;
			new ServerConnection(3).execute();
		}
	}

	/**
	 * 联网服务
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
			// Only load-more changes the footer button, and only the detail fetch shows the wait
			// dialog; a refresh relies on the list's own pull indicator.
			if (flag == 2) {
				buttonLoadMoreData.setText(R.string.loading);
				buttonLoadMoreData.setEnabled(false);
			} else if (flag == 3) {
				showWait(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService.getDoctorList(type, key, currentPage,
							DoctorSearchActivity.fromType);
					break;
				case 2:
					// 获取列表
					MyGlobal.netService.getDoctorList(type, key, currentPage,
							DoctorSearchActivity.fromType);
					break;
				case 3:
					MyGlobal.netService.getOneDoctorParticular(currentPosition);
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
			buttonLoadMoreData.setText(R.string.button_getdata);
			buttonLoadMoreData.setEnabled(true);
			lvDoctorList.onRefreshComplete();
			if (isError) {
				// A failed load-more undoes the early increment. For example, if page 3 fails,
				// currentPage returns to 2 and the next tap asks for 3 again; page 1 is never
				// lowered.
				if (flag == 2 && currentPage > 1) {
					currentPage--;
				}
				Toast.makeText(DoctorListActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				// A detail fetch opens the detail screen without redrawing the list; list loads
				// redraw through showData.
				if (flag == 3) {
					Intent intent = new Intent();
					intent.putExtra("position", currentPosition + "");
					intent.setClass(DoctorListActivity.this,
							DoctorParticularActivity.class);
					startActivity(intent);
				} else {
					showData();
					super.onPostExecute(result);
				}
			}
		}
	}
}
