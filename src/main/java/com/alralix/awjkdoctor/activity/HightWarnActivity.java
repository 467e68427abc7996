/*
 * Shows the logged-in doctor a paged list of high-blood-pressure warnings, and opens a patient's
 * blood-pressure page in WebActivity when a row is tapped. onCreate sets up a load-more footer and
 * the list, then init starts the first background fetch. Each fetch asks MyGlobal.netService for
 * page+1; on success it appends the rows to arrayL and redraws the list. The adapter wraps arrayL
 * itself, and the page counter and footer button are changed only in onPostExecute.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.HightWarnAdapter;
import com.alralix.awjkdoctor.entity.ListViewItem;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

//高血压预警关注
public class HightWarnActivity extends PublicActivity {

	private HightWarnAdapter adapter;
	private ArrayList<ListViewItem> arrayL = new ArrayList<ListViewItem>();// 高血压报警集合
	private MyListView lvWarn;// 预警关注
	/**
	 * Number of pages loaded so far. Fetches ask for page+1, and the counter rises only after a
	 * successful load, so a failed load retries the same page (0 → requests 1 → becomes 1).
	 */
	private int page = 0;

	private View lvFooterViewQ;// 底部加载更多
	private Button buttonMoreQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hight_warn);
		setTitle(getString(R.string.hw_title));

		// 底部加载更多
		lvFooterViewQ = getLayoutInflater().inflate(
				R.layout.listview_footerview, null);
		buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);
		buttonMoreQ.setOnClickListener(this);

		lvWarn = (MyListView) findViewById(R.id.lvWarn);
		lvWarn.setOnItemClickListener(new MyOnItemClickListener());
		init();
	}

	private void init() {
		// A logged-in doctor is required; without one the screen closes before any request is
		// made.
		if (MyGlobal.doctor == null) {
			finish();
		} else {
			showWait(true);
			new ServerConnection(1).execute();
		}
	}

	/** 加载数据 */
	private void showData() {
		// Created only once around arrayL, so later appends to that list are what the adapter
		// shows.
		if (adapter == null) {
			adapter = new HightWarnAdapter(lvWarn.getContext(), arrayL);
		}
		showListViewData(lvWarn, adapter, lvFooterViewQ);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:// 加载更多
			new ServerConnection(1).execute();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Click positions are one ahead of arrayL indices: position 1 reads arrayL[0].
			ListViewItem lvi = arrayL.get(position - 1);
			Intent intent = new Intent();
			// The target URL is passed through a global rather than the intent, and is built from
			// the row's user ID and the current session.
			MyGlobal.webUrl = MyGlobal.lookHightDataUrl + lvi.getUserID()
					+ "/SId/" + MyGlobal.session;
			intent.putExtra("title", "患者血压");
			intent.setClass(HightWarnActivity.this, WebActivity.class);
			startActivity(intent);
		}

	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private ArrayList<ListViewItem> more;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					more = MyGlobal.netService.getHightWarn(page + 1);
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
			// The load-more button is reset on both success and failure, so another attempt can be
			// made.
			buttonMoreQ.setText(R.string.button_getdata);
			buttonMoreQ.setEnabled(true);
			if (isError) {
				Toast.makeText(HightWarnActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (flag) {
				case 1:
					page++;
					arrayL.addAll(more);
					showData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
