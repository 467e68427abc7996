/*
 * Shows the expert sub-forums loaded from the network and routes the user onward from them. init
 * starts a background ServerConnection that appends the server's sub-forums to the shared list sf,
 * then onPostExecute either builds the adapter or refreshes it. Tapping a row opens
 * ExpertConstructActivity with that sub-forum's id and name, and the private button opens
 * DoctorSearchActivity.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.SubForumAdapter;
import com.alralix.awjkdoctor.entity.SubForum;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;

public class ExpertActivity extends PublicActivity {
	
	private ListView lvExpert;
	private Button buttonPrivate;
	private SubForumAdapter adapter;
	/**
	 * Filled by the background task and handed to the adapter on first display. Later loads append
	 * to it rather than replacing its contents.
	 */
	private ArrayList<SubForum> sf = new ArrayList<SubForum>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert);
		setTitle(getString(R.string.expert_title));
		lvExpert = (ListView) findViewById(R.id.lvExpert);
		buttonPrivate = (Button) findViewById(R.id.buttonPrivate);
		init();
	}

	private void init() {
		lvExpert.setOnItemClickListener(new MyOnItemClickListener());
		// The activity itself is the click listener, so presses go to onClick below.
		buttonPrivate.setOnClickListener(this);

		// Flag 1 is the only case the task handles; it loads the sub-forum list.
		ServerConnection conn = new ServerConnection(1);
		conn.execute();
	}
	
	/**
	 * The first call creates the adapter and attaches it to the list. Later calls only notify it
	 * that sf has changed.
	 */
	public void showData(){
		if (adapter == null) {
			adapter = new SubForumAdapter(lvExpert.getContext(),sf);
			lvExpert.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position is used as the index directly because this list has no header row to skip.
			SubForum subF = sf.get(position);
			Intent intent = new Intent();
			intent.putExtra("sfID", subF.getId());
			intent.putExtra("title",subF.getName());
			intent.setClass(ExpertActivity.this, ExpertConstructActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonPrivate:
			Intent intent = new Intent();
			intent.setClass(this, DoctorSearchActivity.class);
			startActivity(intent);
			break;
		}
		// Runs for every click, including ones the switch did not handle.
		super.onClick(v);
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		/**
		 * Starts true and becomes false only if the whole switch finishes without an exception.
		 * The toast then shows msg, which is replaced by the exception's message.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// Runs off the UI thread. Entries are appended, so running the task a second
					// time would add the same sub-forums again.
					sf.addAll(MyGlobal.netService.getSubForum());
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
			// On error only the toast is shown and showData is skipped, so the list keeps whatever
			// it showed before.
			if (isError) {
				Toast.makeText(ExpertActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					showData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

}
