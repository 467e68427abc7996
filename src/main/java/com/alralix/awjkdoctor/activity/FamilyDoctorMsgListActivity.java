/*
 * Lists the user's family-doctor conversations page by page and opens the chosen one. Each
 * ServerConnection run fetches page + 1 in the background. On success, onPostExecute raises page,
 * appends the results to qs and redraws through showListViewData with a load-more footer. A tapped
 * row opens FamilyDoctorMsgActivity with that question's id as msgID.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.FamilyDoctorMsgListAdapter;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

public class FamilyDoctorMsgListActivity extends PublicActivity {

	/**
	 * Only grows; each loaded page is appended and nothing clears it.
	 */
	private ArrayList<Question> qs = new ArrayList<Question>();
	/**
	 * Number of pages loaded successfully; it is 0 before the first load.
	 */
	private int page = 0;
	public FamilyDoctorMsgListAdapter adapter;
	public MyListView lvMsg;
	public Button buttonMore;
	public View lvFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_doctor_msg_list);
		setTitle(getString(R.string.fdml_title));
		lvFooterView = getLayoutInflater().inflate(R.layout.listview_footerview,null);
		buttonMore = (Button) lvFooterView.findViewById(R.id.loadMoreData);
		buttonMore.setOnClickListener(this);
		lvMsg = (MyListView)findViewById(R.id.lvMsgList);
		lvMsg.setOnItemClickListener(new MyOnItemClickListener());
		init();
	}

	private void init() {
		// The first load shows the wait indicator. Later pages show progress on the footer button
		// instead.
		showWait(true);
		ServerConnection  conn = new ServerConnection(1);
		conn.execute();
	}

	public void showQuestionRecordData() {
		if (adapter == null) {
			adapter = new FamilyDoctorMsgListAdapter(lvMsg.getContext(),qs);
		}
		showListViewData(lvMsg, adapter, lvFooterView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:
			buttonMore.setText(R.string.loading);
			// Disabled so it cannot be pressed again until onPostExecute enables it.
			buttonMore.setEnabled(false);
			ServerConnection  conn = new ServerConnection(1);
			conn.execute();    //显示更多数据
			break;
		}
		super.onClick(v);
	}

	/**
	 * 列表点击
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts one because the first row is a header. Example: position 1 maps to qs
			// index 0.
			Question q = qs.get(position - 1); //第一个是headerView
			Intent intent = new Intent();
			// Only msgID is sent. FamilyDoctorMsgActivity accepts this because it needs just one
			// of msgID or userID.
			intent.putExtra("msgID", q.getId());
			intent.setClass(FamilyDoctorMsgListActivity.this, FamilyDoctorMsgActivity.class);
			startActivity(intent);
		}
	}

	class ServerConnection extends AsyncTask<Void,Void,String[]>{

		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private ArrayList<Question> more;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// The page is fetched here and appended in onPostExecute, on the UI thread,
					// before the list is told to refresh.
					more = MyGlobal.netService.getFamilyDoctorMsgList(page + 1);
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
			// Restored on both success and failure so the user can try again.
			buttonMore.setText(R.string.button_getdata);
			buttonMore.setEnabled(true);
			if(isError){
				Toast.makeText(FamilyDoctorMsgListActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				switch (flag) {
				case 1:
					// Raised only on success, so a failed load retries the same page. Example:
					// page stays 1 after a failed request for page 2, and the next press asks for
					// page 2 again.
					page++;
					qs.addAll(more);
					showQuestionRecordData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

}
