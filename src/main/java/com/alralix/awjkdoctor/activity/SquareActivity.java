/*
 * Shows the question square: a paged list of questions that can be switched between the "all" and
 * "about" views, searched by keyword, pulled down to refresh, and extended with a load-more
 * footer. The fields page, key and type hold the query state. Every fetch goes through
 * ServerConnection, which asks for page + 1, and getQBack then appends or resets the list for the
 * current type. Tapping a question opens ChatActivity for it.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.SquareAdapter;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

public class SquareActivity extends PublicActivity {

	private MyListView lvList;
	private SquareAdapter adapter;
	private RadioGroup rgSquare;
	private RadioButton rbAll, rbAbout;
	private ArrayList<Question> arrayAll = new ArrayList<Question>(),
			arrayAbout = new ArrayList<Question>(),
			arrayQ = new ArrayList<Question>();
	private View lvFooterViewQ;
	private Button buttonMoreQ;
	/**
	 * The number of pages already loaded; 0 means the next result replaces the list.
	 */
	private int page = 0;
	private String key = "";
	/**
	 * 1 selects the "all" list and 2 the "about" list; the value is passed directly to
	 * getSquareQuesitonList.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square);
		setTitle(getString(R.string.square_title));

		lvList = (MyListView) findViewById(R.id.lvList);
		rgSquare = (RadioGroup) findViewById(R.id.rgSquare);
		rbAll = (RadioButton) findViewById(R.id.rbAll);
		rbAbout = (RadioButton) findViewById(R.id.rbAbout);

		lvFooterViewQ = getLayoutInflater().inflate(
				R.layout.listview_footerview, null);
		buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);
		init();
	}

	private void init() {

		btnS.setOnClickListener(this);
		buttonMoreQ.setOnClickListener(this);
		rgSquare.setOnCheckedChangeListener(new MyChange());
		lvList.setonRefreshListener(new MyOnRefreshListener());
		lvList.setOnItemClickListener(new MyOnItemClickListener());

		// ServerConnection has no onPreExecute, so each caller turns on the wait indicator itself.
		// Refresh and load-more skip it and rely on their own indicators.
		showWait(true);
		new ServerConnection(1).execute();
	}

	public void showData(boolean reset) {
		// The adapter is bound to whichever list arrayQ points to when it is created. Tab switches
		// and searches null it so that it is rebuilt over the new list.
		if (adapter == null) {
			adapter = new SquareAdapter(lvList.getContext(), arrayQ);
		}
		showListViewData(lvList, adapter, lvFooterViewQ, reset);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:
			toGetMore();
			break;

		case R.id.btnS:
			toSearch();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	private void toSearch() {
		key = etSearch.getText().toString().trim();
		if (key == null || key.length() == 0) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			// A search keeps the current type and starts from the first page with the entered key.
			adapter = null;
			page = 0;
			showWait(true);
			new ServerConnection(1).execute();
		}
	}

	private void toGetMore() {
		buttonMoreQ.setText(R.string.loading);
		buttonMoreQ.setEnabled(false);
		new ServerConnection(1).execute();
	}

	private void toGetAll() {

		// Switching tabs clears key, so an active search is dropped. The checked button gets white
		// text and the other black.
		adapter = null;
		page = 0;
		key = "";
		type = 1;
		rbAbout.setTextColor(Color.parseColor("#000000"));
		rbAll.setTextColor(Color.parseColor("#ffffff"));
		showWait(true);
		new ServerConnection(1).execute();
	}

	private void toGetAbout() {

		adapter = null;
		page = 0;
		key = "";
		type = 2;
		rbAll.setTextColor(Color.parseColor("#000000"));
		rbAbout.setTextColor(Color.parseColor("#ffffff"));
		showWait(true);
		new ServerConnection(1).execute();
	}

	/**
	 * Example: the first load has page 0 and asks for page 1; the result resets the view and page
	 * becomes 1. Load more then asks for page 2 and appends. On error this method is not called,
	 * so page is unchanged and a retry fetches the same page.
	 */
	private void getQBack(ArrayList<Question> array) {

		boolean reset = false;
		if (page == 0) {
			reset = true;
			// Both lists are cleared in place rather than replaced, so an adapter kept across a
			// refresh still holds the same list object.
			arrayAll.clear();
			arrayAbout.clear();
		}
		page++;

		if(type == 1){
			arrayAll.addAll(array);
			arrayQ = arrayAll;
		}else{
			arrayAbout.addAll(array);
			arrayQ = arrayAbout;
		}
		
		showData(reset);
	}

	class MyChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbAll:
				toGetAll();
				break;
			case R.id.rbAbout:
				toGetAbout();
				break;
			}
		}

	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// List positions here are one ahead of arrayQ, so position 1 opens the question at
			// index 0.
			Question q = arrayQ.get(arg2 - 1);

			Intent intent = new Intent();
			intent.putExtra("msgID", q.getId());
			intent.putExtra("qaType", ChatActivity.FORM_SQUARE);
			intent.setClass(SquareActivity.this,
					ChatActivity.class);
			startActivity(intent);
		}

	}

	class MyOnRefreshListener implements MyListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// A refresh keeps type, key and the adapter, and only restarts from the first page.
			page = 0;
			new ServerConnection(1).execute();
		}

	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		private ArrayList<Question> array = new ArrayList<Question>();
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
				case 1:// 取得广场问题列表
					array = MyGlobal.netService.getSquareQuesitonList(type,
							key, page + 1);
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
			// These are reset on success and on failure alike, so the refresh header and footer
			// button never stay stuck in their loading state.
			lvList.onRefreshComplete();
			buttonMoreQ.setText(R.string.button_getdata);
			buttonMoreQ.setEnabled(true);

			if (isError) {
				Toast.makeText(SquareActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (flag) {
				case 1:
					getQBack(array);
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

}
