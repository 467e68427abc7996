/*
 * Shows a page-numbered list of Doctor entries kept in arrayDoctor. page counts the pages already
 * loaded. Each ServerConnection asks getDoctorMsgList for page + 1, and on success appends the
 * result, bumps page and redraws through showData. Pull-to-refresh resets page to 0 and clears the
 * list before reloading. Taps open MsgRecordDoctorActivity with the row's doctor question id.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.DoctorMsgListAdapter;
import com.alralix.awjkdoctor.entity.Doctor;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

// 功能说明：消息列表
public class MsgListDoctorActivity extends PublicActivity {
	
	public MyListView lvMsg;	// 消息回复记录列表
	public DoctorMsgListAdapter adapter;	// 消息回复记录列表适配
	public View lvFooterView;
	public Button buttonMore;
	public boolean resetAdapter = false;	// 是否重设Adapter
	
	/**
	 * The same list object goes to the adapter constructor. It is cleared and appended to but
	 * never replaced.
	 */
	private ArrayList<Doctor> arrayDoctor = new ArrayList<Doctor>();
	/**
	 * After two successful loads page is 2, and the next request asks for page 3.
	 */
	private int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list_doctor);
		this.setTitle(getString(R.string.mld_title));
		
		// 加载列表底部视图
		lvFooterView = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonMore = (Button) lvFooterView.findViewById(R.id.loadMoreData);
		buttonMore.setOnClickListener(this);
		
		lvMsg = (MyListView)findViewById(R.id.lvMsg);
		lvMsg.setonRefreshListener(new MyRefreshListener());	// 刷新事件监听实现
		lvMsg.setOnItemClickListener(new MyOnItemClickListener());
		
		init();
	}
	
	private void init() {
		new ServerConnection(1).execute();
	}
	
	// 显示消息列表
	public void showData() {
		if (adapter == null) {
			adapter = new DoctorMsgListAdapter(lvMsg.getContext(), arrayDoctor);
		}
		showListViewData(lvMsg, adapter, lvFooterView, resetAdapter);
	}
	
	// 自定义监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData: {	// 加载更多
			// page is left alone, so the request continues from the last page that loaded.
			resetAdapter = false; // 不重新设定
			buttonMore.setText(R.string.loading);
			buttonMore.setEnabled(false);
			
			// 获取列表
			new ServerConnection(1).execute(); 
			break;
		}
		default:
			break;
		}

		super.onClick(v);
	}
	
	// 消息回复列表子项点击事件
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row index is position minus one, so list position 1 gives arrayDoctor index 0.
			String msgID = arrayDoctor.get(position - 1).getDoctorQid();	// 获取Message
			
			Intent intent = new Intent();
			intent.putExtra("msgID", msgID);
			intent.setClass(MsgListDoctorActivity.this, MsgRecordDoctorActivity.class);
			startActivity(intent);
		}
	}
	
	/** 刷新事件监听实现 */
	class MyRefreshListener implements MyListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Nulling the adapter and setting resetAdapter makes showData build and set a fresh
			// adapter over the emptied list before the reload.
			adapter = null;
			resetAdapter = true;
			page = 0;
			arrayDoctor.clear();	// 重新从第一页加载，清除旧数据
			showData();
			new ServerConnection(1).execute();
		}
	}
	
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;	// 执行异常
		private String msg = "未知错误";	// 提示信息
		private int flag = 1;
		private ArrayList<Doctor> more;
		
		public ServerConnection(int flag) {
			this.flag = flag;
		}
		
		@Override
		protected void onPreExecute() {
			// The wait indicator shows only while the first page loads.
			if(page == 0) {
				showWait(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1: {
					// 获取列表
					more = MyGlobal.netService.getDoctorMsgList(page + 1);
					break;
				}
				default:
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
			buttonMore.setText(R.string.button_getdata);
			buttonMore.setEnabled(true);
			lvMsg.onRefreshComplete();	// 下拉列表刷新完毕
			
			if (isError == true) {// 如果异常
				Toast.makeText(MsgListDoctorActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {	// 如果正确执行了
				switch (flag) {
				case 1: {
					// page advances only after a successful load, so a failed page is asked for
					// again next time.
					page ++;
					arrayDoctor.addAll(more);
					showData();	// 展示消息列表
					break;
				}
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
