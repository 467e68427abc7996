/*
 * Loads a list of items from MyGlobal.netService once when the screen opens and shows it. Tapping
 * an item of type "2" opens its web address in WebActivity with the session appended. The adapter
 * is created on the first showData and notified on later calls.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.HightManageAdapter;
import com.alralix.awjkdoctor.entity.ListViewItem;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;

public class HightManageActivity extends PublicActivity {

	private ListView lvHightManage;
	private HightManageAdapter adapter;

	private ArrayList<ListViewItem> array = new ArrayList<ListViewItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hight_manage);
		setTitle(getString(R.string.hm_title));

		lvHightManage = (ListView) findViewById(R.id.lvHightManage);

		init();
	}

	private void init() {
		lvHightManage.setOnItemClickListener(new LvListener());
		new ServerConnection().execute();
	}

	private void showData() {
		if (adapter == null) {
			adapter = new HightManageAdapter(lvHightManage.getContext(), array);
			lvHightManage.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	class LvListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			ListViewItem lvi = array.get(arg2);
			// The session is appended as a path segment; for example, a base of /page and session
			// s1 give /page/SId/s1.
			String netURL = lvi.getNetURL() + "/SId/" + MyGlobal.session;
			// Only type "2" items are opened; taps on other types do nothing.
			if (lvi.getType().equals("2")) {// web
				Intent intent = new Intent();
				// The URL goes through the static MyGlobal.webUrl, not the intent; only the title
				// travels as an extra.
				MyGlobal.webUrl = netURL;
				intent.putExtra("title", lvi.getContent());
				intent.setClass(HightManageActivity.this, WebActivity.class);
				startActivity(intent);
			}
		}

	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		private boolean isError = true;
		private String msg = "未知错误";

		@Override
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				// Results are appended to the existing array, so each run adds to the list rather
				// than replacing it.
				array.addAll(MyGlobal.netService.getHightManageListData());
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
			if (isError) {
				Toast.makeText(HightManageActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				showData();
				super.onPostExecute(result);
			}
		}

	}
}
