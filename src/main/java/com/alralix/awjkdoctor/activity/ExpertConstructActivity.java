/*
 * Shows the committee sections of one sub-forum and opens the right screen for each section. The
 * sub-forum id and title arrive as the "sfID" and "title" extras; without an id the activity
 * finishes and nothing is loaded. A background ServerConnection appends the sections to ecs, and a
 * tap then dispatches on the section's code: "1" opens the committee doctor list, "3" opens the
 * forum list, and any other code opens WebActivity.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.ExpertConstructAdapter;
import com.alralix.awjkdoctor.entity.ExpertConstruct;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

public class ExpertConstructActivity extends PublicActivity {

	/**
	 * Comes from the "sfID" extra and is read later by the background task and by the click
	 * handler.
	 */
	private String subID;
	private String title;
	private MyListView lvExpertConstruct;
	private ExpertConstructAdapter adapter;
	private ArrayList<ExpertConstruct> ecs = new ArrayList<ExpertConstruct>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_construct);
		lvExpertConstruct = (MyListView) findViewById(R.id.lvExpertConstruct);
		init();
	}

	private void init() {
		subID = getIntent().getStringExtra("sfID");
		title = getIntent().getStringExtra("title");
		setTitle(title+"委员会");
		// Without a sub-forum id there is nothing to load, so the screen closes without starting
		// the task.
		if (subID == null)
			finish();
		else {
			lvExpertConstruct.setOnItemClickListener(new MyOnItemClickListener());
			ServerConnection conn = new ServerConnection(1);
			conn.execute();
		}
	}
	
	/**
	 * Creates and attaches the adapter on the first call; later calls only notify it that ecs
	 * changed.
	 */
	private void showData(){
		if (adapter == null){
			adapter = new ExpertConstructAdapter(lvExpertConstruct.getContext(),ecs);
	    	lvExpertConstruct.setAdapter(adapter);
		}else
			adapter.notifyDataSetChanged();
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Example: the first data row arrives as position 1 and maps to ecs index 0.
			ExpertConstruct ec = ecs.get(position- 1); //第一个是headerView
			String code = ec.getCode();
			Intent intent = new Intent();
			// Codes "1" and "3" forward the same sub-forum id and title. Any other code is treated
			// as a web link.
			if (code.equals("1")){
				intent.putExtra("sfID", subID);
				intent.putExtra("title",title);
				intent.setClass(ExpertConstructActivity.this, ExpertConstructListActivity.class);
				startActivity(intent);
			}
			else if (code.equals("3")){
				intent.putExtra("sfID", subID);
				intent.putExtra("title",title);
				intent.setClass(ExpertConstructActivity.this, ForumListActivity.class);
				startActivity(intent);	
			}else {
				// The link travels through the static MyGlobal.webUrl rather than an intent extra,
				// while the title goes as an extra.
				MyGlobal.webUrl = ec.getNetURL();
				intent.putExtra("title", ec.getTitle());
				intent.setClass(ExpertConstructActivity.this, WebActivity.class);
				startActivity(intent);
			}
		}
	}
	
	class ServerConnection extends AsyncTask<Void,Void,String[]>{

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
					// subID was set in init before execute, so the background thread sees the id
					// the activity was opened with. Results are appended, not replacing earlier
					// ones.
					ecs.addAll(MyGlobal.netService.getExpertConstruct(subID));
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
			// On failure the toast shows the exception's message, or the default text if no
			// exception replaced it.
			if (isError) {
				Toast.makeText(ExpertConstructActivity.this, msg, Toast.LENGTH_LONG).show();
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
