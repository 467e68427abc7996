/*
 * Shows the paged question list of one forum section, whose id arrives as the sfID extra, and
 * opens a question or the new-post screen from it. Every load goes through ServerConnection flag
 * 1, which fetches the current value of page. A page-1 load replaces arrayQ and forces a new
 * adapter, while later pages are appended to it. Pull-to-refresh, returning from a new post with
 * result code 1, and the first load all reset to page 1, while the footer button advances it.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.ForumListAdapter;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

public class ForumListActivity extends PublicActivity {

	private MyListView lvQList;
	private LinearLayout llButton;
	private Button buttonMoreQ;
	private View lvFooterViewQ;

	private ArrayList<Question> arrayQ = new ArrayList<Question>();
	private ForumListAdapter flAdapter;

	private int page = 1;
	private String sfID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_list);

		// The footer holding the load-more button is inflated here and handed to showListViewData
		// together with the adapter.
		lvFooterViewQ = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);
		buttonMoreQ.setOnClickListener(this);

		lvQList = (MyListView) findViewById(R.id.lvQList);
		llButton = (LinearLayout) findViewById(R.id.llButton);

		init();
	}

	private void init() {
		sfID = getIntent().getStringExtra("sfID");
		// Without a section id nothing can be loaded, so the screen closes.
		if (sfID == null) {
			finish();
		} else {
			llButton.setOnClickListener(this);
			String title = getIntent().getStringExtra("title");
			setTitle(title);
			lvQList.setonRefreshListener(new MyRefreshListener());
			lvQList.setOnItemClickListener(new MyOnItemClickListener());
			// The wait indicator is shown here because onPreExecute does not show it;
			// pull-to-refresh loads run without it.
			showWait(true);
			new ServerConnection(1).execute();
		}
	}

	public void showQuestionRecordData() {
		boolean resetAdapter = false;
		// flAdapter is nulled after each page-1 load, so this builds an adapter over the new list
		// and tells showListViewData to set it; later pages keep the existing one.
		if (flAdapter == null) {
			resetAdapter = true;
			flAdapter = new ForumListAdapter(lvQList.getContext(), arrayQ);
		}
		showListViewData(lvQList, flAdapter, lvFooterViewQ, resetAdapter);
	}

	class MyRefreshListener implements MyListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			page = 1;
			new ServerConnection(1).execute();
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent();
			// The click position is reduced by one before indexing arrayQ, so position 1 opens the
			// first question.
			intent.putExtra("qID", arrayQ.get(arg2 - 1).getId());
			intent.putExtra("sfID", sfID);
			intent.setClass(ForumListActivity.this, ForumPostContentActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			page = 1;
			showWait(true);
			new ServerConnection(1).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:
			page++;
			buttonMoreQ.setText(R.string.loading);
			buttonMoreQ.setEnabled(false);
			new ServerConnection(1).execute();
			break;
		case R.id.llButton:
			Intent intent = new Intent();
			intent.putExtra("sfID", sfID);
			intent.setClass(this, SubmitNewPostActivity.class);
			startActivityForResult(intent, 1);
			break;
		}

		super.onClick(v);
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private ArrayList<Question> retQ;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				switch (flag) {
				case 1:
					retQ = MyGlobal.netService.getForumList(sfID, page);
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
			// The footer button and the refresh state are reset whatever the outcome, so neither
			// stays stuck in loading.
			buttonMoreQ.setText(R.string.button_getdata);
			buttonMoreQ.setEnabled(true);
			lvQList.onRefreshComplete();
			if (isError) {
				Toast.makeText(ForumListActivity.this, msg, Toast.LENGTH_SHORT).show();
				// A failed page is undone so the next load-more asks for it again. For example, if
				// page 3 fails, page returns to 2 and the next click requests 3.
				if (page > 1) {
					page--;
				}
			} else {
				switch (flag) {
				case 1:
					if (page == 1) {
						flAdapter = null;
						arrayQ = retQ;
					} else {
						arrayQ.addAll(retQ);
					}
					showQuestionRecordData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

}
