/*
 * Shows a paged list of questions for type "1" or "2", picked with a radio group, with
 * pull-to-refresh for newer items and a footer button for older ones. Every fetch goes through
 * ServerConnection, which calls MyGlobal.netService.getQuestionList with type, headID and tailID.
 * The paging ids are read from MyGlobal.arrayQuestion, which is cleared here when the type
 * changes.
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

import com.alralix.awjkdoctor.adapter.QuestionListAdapter;
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.io.IOException;

import org.json.JSONException;

/**
 * 问题列表
 */
public class QuestionListActivity extends PublicActivity{

	public QuestionListAdapter qAdapter;
	public MyListView lvQuestion;
	/**
	 * Passed to showListViewData; set true on a type change or refresh and false for load-more.
	 */
	public boolean resetAdapter = false;
	public View lvFooterViewQ;// 加载更多
	public Button buttonMoreQ;
	public RadioGroup rgQL;
	private String tasks="0";
	//初始时为1
	public String type = "1";
	// 返回的数据只包括headID之后
	public String headID = null;
	// 返回的数据只包括tailID之前
	public String tailID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		this.setTitle(getString(R.string.mq_title));
		rgQL=(RadioGroup)findViewById(R.id.rgQL);
		Intent in=getIntent();
		// The tab is checked before the change listener is attached, so this switch to type 2
		// starts no extra fetch; init's single fetch uses the new type.
		tasks=in.getStringExtra("tasks");
		if(tasks!=null&&tasks.equals("0")){
			type = "2";
			rgQL.check(R.id.rbIsManage);
		}
		
		lvFooterViewQ = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);
		buttonMoreQ.setOnClickListener(this);
		rgQL.setOnCheckedChangeListener(new MyChange());
		lvQuestion=(MyListView)findViewById(R.id.lvQuestion);
		lvQuestion.setonRefreshListener(new MyRefreshListener());
		lvQuestion.setOnItemClickListener(new MyOnItemClickListener());
		init();
	}

	private void init() {
		new ServerConnection(1).execute();
	}
	
	/**
	 * 显示问题列表数据
	 * */
	public void showQuestionRecordData() {
		if (qAdapter == null) {
			qAdapter = new QuestionListAdapter(lvQuestion.getContext());
		}
		showListViewData(lvQuestion, qAdapter, lvFooterViewQ,
				resetAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:
			resetAdapter = false;
			buttonMoreQ.setText(R.string.loading);
			buttonMoreQ.setEnabled(false);
			int size = MyGlobal.arrayQuestion.size();
			headID = null;
			// Load-more asks only for rows older than the last one shown, e.g. with 20 rows tailID
			// is the id of row 19.
			tailID = MyGlobal.arrayQuestion.get(size - 1).getId();
			new ServerConnection(1).execute();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	class MyChange implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId){
			case R.id.rbNoManage:
				headID = null;
				tailID = null;
				type = "1";
				resetAdapter = true;
				// The list is emptied and redrawn before the fetch, so rows of the old type are
				// not shown while the new ones load.
				MyGlobal.arrayQuestion.clear();
				showQuestionRecordData();
				new ServerConnection(1).execute();
				break;
			case R.id.rbIsManage:
				headID = null;
				tailID = null;
				type = "2";
				resetAdapter = true;
				MyGlobal.arrayQuestion.clear();
				showQuestionRecordData();
				new ServerConnection(1).execute();
				break;
			}
		}
	}
	
	class MyRefreshListener implements MyListView.OnRefreshListener{
		@Override
		public void onRefresh() {
			// Refresh asks only for rows newer than the first loaded one; an empty list reloads whole.
			// The adapter keeps its rows by position, so a new one is built.
			headID=MyGlobal.arrayQuestion.isEmpty() ? null : MyGlobal.arrayQuestion.get(0).getId();
			tailID=null;
			resetAdapter = true;
			qAdapter = null;
			new ServerConnection(1).execute();
		}
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//实现界面跳转
			Intent intent=new Intent();
			intent.putExtra("position", position-1);
			intent.setClass(QuestionListActivity.this, QuestionParticularActivity.class);
			startActivity(intent);
		}
	}
	
	// ////////////////////////////AsyncTask
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
        //1:连接网络getQuestionList;
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			// Only a full reload shows the wait dialog; refresh and load-more have their own
			// header and button feedback.
			if (headID == null && tailID == null) {
				showWait(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService.getQuestionList(type, headID,
							tailID);
					break;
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
			// The button and the refresh header are reset on success and on error, so neither
			// stays in its loading state.
			buttonMoreQ.setText(R.string.button_getdata);
			buttonMoreQ.setEnabled(true);
			lvQuestion.onRefreshComplete();
			if (isError) {
				Toast.makeText(QuestionListActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					// A full reload drops the adapter so showQuestionRecordData builds a fresh
					// one.
					if (headID == null && tailID == null) {
						qAdapter = null;
					}
					showQuestionRecordData();
					break;
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
