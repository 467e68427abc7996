/*
 * Shows a question list filtered by type "1" or "2", chosen with the radio group, whose rows live
 * in the shared MyGlobal.arrayQuestion. The getMsgList return value is ignored, and rows are read
 * back from that list. headID and tailID pick the request: both null for a full load, headID alone
 * for pull-to-refresh, tailID alone for load-more. Each ServerConnection redraws through
 * showQuestionRecordData, and taps open MsgRecordActivity with the row's id.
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

import com.alralix.awjkdoctor.adapter.MsgListAdapter;
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

// 功能说明：问题列表

public class MsgListActivity extends PublicActivity {
	
	/**
	 * A "0" from the intent selects type "2". A missing or other value keeps type "1".
	 */
	private String tasks = "0";	// 传递过来的tasks数字
	public MyListView lvMsg;	// 消息回复记录列表
	public MsgListAdapter adapter;	// 消息回复记录列表适配
	public RadioGroup rg;
	public View lvFooterView;
	public Button buttonMore;
	public boolean resetAdapter = false;	// 是否重设Adapter
	
	public String type = "1";	// 需要查询的类型
	public String headID = null;	// 记录ID：最上面开始递增获取取的记录开始记录ID
	public String tailID = null;	// 记录ID：向后递减获取的记录的开始记录ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);
		this.setTitle(getString(R.string.ml_title));
		rg = (RadioGroup)findViewById(R.id.rg);
		
		tasks = this.getIntent().getStringExtra("tasks");
		if (tasks != null && tasks.equals("0")) {
			type = "2";
			// Checked before the listener is attached below, so it triggers no extra fetch, and
			// init makes the single first load.
			rg.check(R.id.rbIs);
		}
		
		// 加载列表底部视图
		lvFooterView = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonMore = (Button) lvFooterView.findViewById(R.id.loadMoreData);
		// Clicks go to this activity's onClick, which handles loadMoreData.
		buttonMore.setOnClickListener(this);
		
		rg.setOnCheckedChangeListener(new MyChange());
		
		lvMsg = (MyListView)findViewById(R.id.lvQuestion);
		lvMsg.setonRefreshListener(new MyRefreshListener());	// 刷新事件监听实现
		lvMsg.setOnItemClickListener(new MyOnItemClickListener());
		
		init();
	}
	
	private void init() {
		// 获取问题列表
		new ServerConnection(1).execute();
	}
	
	// 显示提问记录
	public void showQuestionRecordData() {
		// Built lazily. onPostExecute nulls it so that a full load or refresh gets a fresh adapter
		// here.
		if (adapter == null) {
			adapter = new MsgListAdapter(lvMsg.getContext());
		}
		showListViewData(lvMsg, adapter, lvFooterView, resetAdapter);
	}
	
	// 自定义监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData: {	// 加载更多
			resetAdapter = false; // 不重新设定
			buttonMore.setText(R.string.loading);
			buttonMore.setEnabled(false);
			
			// Paging continues from the last loaded row: with 20 rows, tailID is the id at index
			// 19.
			int size = MyGlobal.arrayQuestion.size(); // 数组大小
			// Cleared so the request pages backward from tailID only.
			headID = null;
			tailID = MyGlobal.arrayQuestion.get(size - 1).getId(); // 最后一条数据的Id
			
			// 获取问题列表
			new ServerConnection(1).execute(); 
			break;
		}
		default:
			break;
		}

		// Runs for every view after the local switch.
		super.onClick(v);
	}

	class MyChange implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			// Both buttons follow the same order: clear the cursors, switch type, empty the shared
			// list and redraw it empty, then fetch a full load.
			case R.id.rbNo:
				headID = null;
				tailID = null;
				type = "1";
				resetAdapter = true;	// 重新设置Adapter
				MyGlobal.arrayQuestion.clear();
				showQuestionRecordData();
				new ServerConnection(1).execute();
				break;

			case R.id.rbIs:
				headID = null;
				tailID = null;
				type = "2";
				resetAdapter = true;	// 重新设置Adapter
				MyGlobal.arrayQuestion.clear();
				showQuestionRecordData();
				new ServerConnection(1).execute();
				break;
			}
		}
	} 
	
	// 消息回复列表子项点击事件
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row index is position minus one, so list position 1 gives arrayQuestion index 0.
			String msgID = MyGlobal.arrayQuestion.get(position - 1).getId();	// 获取Message
			
			Intent intent = new Intent();
			intent.putExtra("msgID", msgID);
			intent.setClass(MsgListActivity.this, MsgRecordActivity.class);
			startActivity(intent);
		}
	}
	
	/** 刷新事件监听实现 */
	class MyRefreshListener implements MyListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Pull-to-refresh asks only for rows newer than the first one; an empty list reloads whole.
			headID = MyGlobal.arrayQuestion.isEmpty() ? null : MyGlobal.arrayQuestion.get(0).getId(); // 第一条数据的Id
			tailID = null;
			new ServerConnection(1).execute();
		}
	}
	
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;	// 执行异常
		private String msg = "未知错误";	// 提示信息
		private int flag = 1;
		
		public ServerConnection(int flag) {
			this.flag = flag;
		}
		
		@Override
		protected void onPreExecute() {
			// The wait indicator shows only for a full load. Refresh and load-more show progress
			// through the pull header and the footer button instead.
			if(headID == null && tailID == null) {
				showWait(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1: {
					// 获取问题列表
					MyGlobal.netService.getMsgList(type, headID, tailID);
					break;
				}
				default:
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
			// The footer button is restored on every outcome, so a failed load-more can be
			// retried.
			buttonMore.setText(R.string.button_getdata);
			buttonMore.setEnabled(true);
			lvMsg.onRefreshComplete();	// 下拉列表刷新完毕
			
			if (isError == true) {// 如果异常
				Toast.makeText(MsgListActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {	// 如果正确执行了
				switch (flag) {
				case 1: {
					// A full reload or rows put on top need a new adapter (it keeps built rows by
					// position), which showQuestionRecordData then sets on the list.
					if(tailID == null) {
						adapter = null;
						resetAdapter = true;
					}
					showQuestionRecordData();	// 展示问题列表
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
