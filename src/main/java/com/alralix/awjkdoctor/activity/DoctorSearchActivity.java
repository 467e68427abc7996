/*
 * Lets the user search for doctors, or nurses when the "fromType" extra is 2, and forwards the
 * results to list screens. On start one ServerConnection fetches the common-illness menu and, on
 * success, gives the grid its adapter; a failure there closes the screen. Buttons and grid cells
 * start further ServerConnection tasks by flag, each storing a returned count and opening
 * HospitalListActivity or DoctorListActivity with it, while the "more" cell opens IllListActivity.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.BaseButtonAdapter;
import com.alralix.awjkdoctor.tools.MyGlobal;

public class DoctorSearchActivity extends PublicActivity {
	
	private GridView gvButton;						// 常见病按钮
	private Button btnSearch;						// 搜索医生
	private Button buttonFindByHospital;			// 按医院查找
	private Button buttonFindByDoctor;				// 按医生查找
	
	private EditText etSearch;						// 搜索框
	
	private String currentSearchIllId;				// 当前选中的搜索疾病ID
	
	/**
	 * Id the grid's "more" cell carries; matching it opens IllListActivity instead of starting a
	 * search.
	 */
	public static final String MORE_SORT = "more";

	/**
	 * Count string returned by the last search request; written in doInBackground and passed on as
	 * the count extra.
	 */
	private String count = "0";

	/**
	 * Static, so it is shared across instances; onCreate overwrites it from the intent, defaulting
	 * to 1, and every request passes it on.
	 */
	public static int fromType = 1;					// 1 表示为医生  2 表示为护士
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_search);
		setTitle(getString(R.string.sd_titile));
		
		fromType = getIntent().getIntExtra("fromType", 1);
		
		gvButton = (GridView) findViewById(R.id.gvButton);
		
		gvButton.setOnItemClickListener(new MyOnItemClickListener());
		
		btnSearch = (Button) findViewById(R.id.btnS);
		buttonFindByHospital = (Button) findViewById(R.id.buttonFindByHospital);
		buttonFindByDoctor = (Button) findViewById(R.id.buttonFindByDoctor);
		
		btnSearch.setOnClickListener(this);
		buttonFindByHospital.setOnClickListener(this);
		buttonFindByDoctor.setOnClickListener(this);
		
		etSearch = (EditText) findViewById(R.id.etSearch);
		
		init();
	}
	
	private void init() {
		
		// Nurse mode changes only the title and one button label; the requests stay the same and
		// differ only by fromType.
		if (fromType == 2) {
			setTitle(getString(R.string.sd_nurse_title));
			buttonFindByDoctor.setText(R.string.sd_nurse_f_n);
		}
		
		new ServerConnection(1).execute();
	}

	/**
	 * 初始化
	 */
	private void initGridView() {
		gvButton.setAdapter(new BaseButtonAdapter(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 科室查询
			case R.id.buttonFindByDoctor:
				// The by-doctor button and the search button both run flag 3, searching with the
				// text in etSearch.
				new ServerConnection(3).execute();
				break;
			// 医院查询
			case R.id.buttonFindByHospital:
				new ServerConnection(2).execute();
				break;
				
			case R.id.btnS:
				new ServerConnection(3).execute();
				break;
		}
		
		super.onClick(v);
		
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes MyGlobal.arrayBaseMenu directly, so the grid's cells must follow
			// that list's order.
			currentSearchIllId = MyGlobal.arrayBaseMenu.get(position).getId();
			
			if (currentSearchIllId.equals(MORE_SORT)) {
				Intent intent = new Intent();
				intent.putExtra("aType", "1");
				intent.setClass(DoctorSearchActivity.this, IllListActivity.class);
				startActivity(intent);
			} else {
				new ServerConnection(4).execute();
			}
		}
		
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		
		/**
		 * 1 获取常见病
		 * 2 按医院查下
		 * 3 按科室查下
		 * 4 按常见病查下
		 * @param flag
		 */
		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			
			// Every request on this screen shows the wait dialog.
			showWait(true);
			
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
	 		
			try {
				
				switch (flag) {
					// 获取常见病菜单
					case 1:
						MyGlobal.netService.getSearchDoctorMenuName(fromType);
						break;
						// 按医院查找
					case 2:
						count = MyGlobal.netService.getHospitalList(etSearch.getText().toString(), fromType);
						break;
						// 按科室查找
					case 3:
						count = MyGlobal.netService.getDoctorList("1", etSearch.getText().toString(), 1, fromType);
						break;
						// 按常见病查找
					case 4:
						count = MyGlobal.netService.getDoctorList("3", currentSearchIllId, 1, fromType);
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
			 
			 if (isError) {
				Toast.makeText(DoctorSearchActivity.this, msg, Toast.LENGTH_LONG).show();
				
				// Only a failed menu load closes the screen; failed searches leave it open with
				// the toast.
				if (flag== 1) {
					// 退出
					DoctorSearchActivity.this.finish();
				}
			 } else {
			
				 Intent intent = new Intent();
				 	
					 	switch (flag) {
					 		// 初始化
					 		case 1:
					 			 initGridView();
					 			break;
					 		
					 		// 医院查询
					 		case 2:
					 			intent.putExtra("count", count);
					 			intent.setClass(DoctorSearchActivity.this, HospitalListActivity.class);
					 			startActivity(intent);
					 			break;
					 			
					 		// 科室查询
					 		case 3:
					 			// The key extra is read from etSearch again here, so
					 			// DoctorListActivity gets the field's text at the time the request
					 			// finishes.
					 			intent.putExtra("key", etSearch.getText().toString());
					 			intent.putExtra("type", "1");
					 			intent.putExtra("count", count);
					 			intent.setClass(DoctorSearchActivity.this, DoctorListActivity.class);
					 			startActivity(intent);
					 			break;
					 		
					 		// 按常见病查找
					 		case 4:
					 			// The clicked illness id goes on as the key, with type "3", the
					 			// same type sent in doInBackground.
					 			intent.putExtra("key", currentSearchIllId);
					 			intent.putExtra("type", "3");
					 			intent.putExtra("count", count);
					 			intent.setClass(DoctorSearchActivity.this, DoctorListActivity.class);
					 			startActivity(intent);
					 			break;
					 	}
					 
			 		super.onPostExecute(result);
			 	}

		} 
		
	}

}
