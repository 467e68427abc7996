/*
 * Shows illness categories in a grid and handles a tap according to the aType extra: "1" fetches
 * the doctors for that illness and opens DoctorListActivity, while "2" opens QuestionListActivity
 * directly with no request. On creation a flag-2 task loads the illness list and, on success, sets
 * an OfficeAdapter built from the context alone. The tapped Ill is stored in the ill field, which
 * the flag-1 task then reads in both its background and UI steps. rlWait is visible for the whole
 * time any task runs.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.OfficeAdapter;
import com.alralix.awjkdoctor.entity.Ill;
import com.alralix.awjkdoctor.tools.MyGlobal;

/** 获取疾病类别 */
public class IllListActivity extends PublicActivity {

	private Ill ill;
	private String aType = "1";
	private String count = "0";

	private GridView gvButton;
	private RelativeLayout rlWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ill_list);
		setTitle(getString(R.string.ill_title));

		// Replaces the "1" default with the caller's value; with any value other than "1" or "2",
		// a tap only stores the tapped illness.
		aType = getIntent().getStringExtra("aType");

		gvButton = (GridView) findViewById(R.id.gvButton);
		gvButton.setOnItemClickListener(new MyOnItemClickListener());
		rlWait = (RelativeLayout) findViewById(R.id.rlWait);

		init();
	}

	/** 初始化 */
	public void init() {
		new ServerConnection(2).execute();
	}

	/** 刷新数据显示 */
	public void showData() {
		gvButton.setAdapter(new OfficeAdapter(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
		super.onClick(v);
	}

	/** gridview单击事件 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid positions index MyGlobal.arrayIll directly, with no offset.
			ill = MyGlobal.arrayIll.get(position);

			if (aType.equals("1")) {
				new ServerConnection(1).execute();
			} else if (aType.equals("2")) {
				Intent intent = new Intent();
				intent.putExtra("title", ill.getName());
				intent.putExtra("type", "2");
				intent.putExtra("keyID", ill.getId());
				intent.setClass(IllListActivity.this, QuestionListActivity.class);
				startActivity(intent);
			}

		}

	}

	/** 网络连接服务类 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/** 是否连接错误 */
		private boolean isError = true;
		/** 错误信息 */
		private String msg = "未知错误";

		/** 标志：1获取疾病下医生列表；2获取所有疾病列表；*/
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			rlWait.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:// 获取疾病下医生列表
					// Type "3" requests page 1 of doctors for the illness; the returned string is
					// kept in count and forwarded to DoctorListActivity.
					count = MyGlobal.netService.getDoctorList("3", ill.getId(), 1,
							DoctorSearchActivity.fromType);
					break;
				case 2:// 获取疾病列表
					// Only the success or failure of this call matters here; its return value is
					// not kept.
					MyGlobal.netService
							.getIllList(DoctorSearchActivity.fromType);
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
			rlWait.setVisibility(View.GONE);
			if (isError) {
				Toast.makeText(IllListActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {// 成功后
				Intent intent = new Intent();
				switch (flag) {
				case 1:// 获取病种下的医生列表
					intent.putExtra("count", count);
					intent.putExtra("key", ill.getId());
					intent.putExtra("type", "3");
					intent.setClass(IllListActivity.this,
							DoctorListActivity.class);
					startActivity(intent);
					break;
				case 2:// 获取疾病列表
					showData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

}
