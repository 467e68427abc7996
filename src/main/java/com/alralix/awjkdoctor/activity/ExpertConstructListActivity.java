/*
 * Pages through the committee doctors of one sub-forum and opens a doctor's detail screen. Each
 * ServerConnection run calls MyGlobal.netService by flag: 1 loads the first page, 2 loads page
 * currentPage + 1, and 3 fetches the tapped doctor's details by list position. Their return values
 * are not kept here; the list is drawn by DoctorListAdapter, which is built from the activity,
 * through PublicActivity.showListViewData with a "load more" footer. After a successful flag 3
 * run, DoctorParticularActivity opens with the position as a string extra.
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

/**
 * 委员会医生列表界面
 */
public class ExpertConstructListActivity extends PublicActivity {

	private MyListView lvExpert;
	/**
	 * Inflated with no parent and handed to showListViewData as the load-more footer. Its button
	 * drives flag 2.
	 */
	private View listViewFooterView;
	private Button buttonLoadMoreData;
	private DoctorListAdapter adapter;
	private String subID;
	/**
	 * Set before the flag 3 task starts, so the fetch and the next activity use the same index.
	 */
	private int currentPosition; //用于记录列表中点击的医生
	/**
	 * Counts pages loaded successfully and is raised only in onPostExecute, so a failed load
	 * leaves it unchanged.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_construct_list);
		setTitle(getString(R.string.ecl_title));
		listViewFooterView =getLayoutInflater().inflate(R.layout.listview_footerview, null);
		lvExpert = (MyListView) findViewById(R.id.lvExpert);
		lvExpert.setOnItemClickListener(new MyOnItemClickListener());
		buttonLoadMoreData = (Button) listViewFooterView.findViewById(R.id.loadMoreData);
		buttonLoadMoreData.setOnClickListener(this);
		init();
	}

	private void init() {
		subID = getIntent().getStringExtra("sfID");
		if (subID == null)
			finish();
		else {
			ServerConnection conn = new ServerConnection(1);
			conn.execute();
		}
	}

	public void showData() {
		if (adapter == null) {
			// The adapter is given the activity instead of a list, and is created only once.
			adapter = new DoctorListAdapter(lvExpert.getContext(),this);
		}
		showListViewData(lvExpert, adapter, listViewFooterView);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Subtracts one because the first row is a header. Example: a tap at position 3
			// becomes index 2.
			currentPosition = position -1; //第一个是headerView
			ServerConnection conn = new ServerConnection(3);
			conn.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:
			// Each press starts a new task for the next page. onPostExecute restores the button's
			// text and enables it whatever the outcome.
			ServerConnection conn = new ServerConnection(2);
			conn.execute();
			break;
		}
		super.onClick(v);
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// The returned value, if any, is ignored here.
					MyGlobal.netService.getExpertConstructList(subID);
					break;
				case 2:
					// Example: after the first load currentPage is 1, so this requests page 2.
					MyGlobal.netService.getExpertConstructList(subID,currentPage + 1);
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
			if (isError) {
				Toast.makeText(ExpertConstructListActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					// Both the first load and each later page advance currentPage by one, so it
					// always equals the number of pages shown.
					currentPage++;
					showData();
					break;
				case 2:
					currentPage++;
					showData();
					break;
				case 3:
					Intent intent = new Intent();
					// Sent as a string built by concatenation. Example: index 2 becomes "2".
					intent.putExtra("position", currentPosition + "");
					intent.setClass(ExpertConstructListActivity.this,DoctorParticularActivity.class);
					startActivity(intent);
					break;
				}
				super.onPostExecute(result);
			}
		}

	}
}
