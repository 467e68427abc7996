/*
 * Lists the hospitals from a search; when one is tapped, it fetches that hospital's first page of
 * doctors and then opens DoctorListActivity for it. The title shows the count passed in by the
 * caller unless that count is "0". The list is filled by a HospitalAdapter built from the context
 * alone. The tapped index is kept in currentPosition, and the background task reads it in both
 * doInBackground and onPostExecute to look up the same entry in MyGlobal.arrayHospital.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.HospitalAdapter;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

/**
 * 搜索中心医院类别
 */
public class HospitalListActivity extends PublicActivity {

	private MyListView lvHospitalList;
	private HospitalAdapter hAdapter;
	private String count = "0";
	private int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_list);
		setTitle(getString(R.string.h_title));

		count = getIntent().getStringExtra("count");

		lvHospitalList = (MyListView) findViewById(R.id.lvHospitalList);
		lvHospitalList.setOnItemClickListener(new MyOnItemClickListener());

		init();
	}

	private void init() {
		initCount();
		showHospitalData();
	}

	private void initCount() {
		if (!count.equals("0")) {
			setTitle(getString(R.string.h_title) + "(" + count + ")");
		}
	}

	private void showHospitalData() {
		hAdapter = new HospitalAdapter(lvHospitalList.getContext());
		showListViewData(lvHospitalList, hAdapter, null);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are one ahead of MyGlobal.arrayHospital indices: tapping position 1
			// selects entry 0.
			currentPosition = position - 1;
			new ServerConnection().execute();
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
		protected String[] doInBackground(Void... params) {
			try {
				// Type "4" with the hospital ID requests page 1. The return value is not kept;
				// only success or failure decides whether the next screen opens.
				MyGlobal.netService.getDoctorList("4", MyGlobal.arrayHospital
						.get(currentPosition).getId(), 1,
						DoctorSearchActivity.fromType);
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
				Toast.makeText(HospitalListActivity.this, msg,
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("key",
						MyGlobal.arrayHospital.get(currentPosition).getId());
				// Same type "4" and hospital key as the request just made.
				intent.putExtra("type", "4");
				intent.setClass(HospitalListActivity.this,
						DoctorListActivity.class);
				startActivity(intent);
				super.onPostExecute(result);
			}
		}
	}

}
