/*
 * Shows the doctor's patients grouped in an expandable list, loaded by ServerConnection: flag 1
 * fetches everything via getPatientNew(null), flag 2 fetches matches for the trimmed search text.
 * A full load rebuilds the adapter over groups; a search swaps groups for the result list and
 * expands each non-empty group. Tapping a patient opens WebPatientActivity through a URL placed in
 * MyGlobal.webUrl, and the footer row opens group management, whose UPDATE_UI result triggers a
 * full reload.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.MyPatientAdapter;
import com.alralix.awjkdoctor.entity.Patient;
import com.alralix.awjkdoctor.entity.PatientGroup;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;
import java.util.List;

public class MyPatientActivity extends PublicActivity {
	public static final int UPDATE_UI=11;
	private ExpandableListView elvPatient;
	/**
	 * Child clicks index this list, so after a search they resolve against the search results
	 * until a full load replaces it.
	 */
	private List<PatientGroup> groups=new ArrayList<PatientGroup>();
	private List<PatientGroup> searchGroups=new ArrayList<PatientGroup>();
	private MyPatientAdapter adapter;
	private String searchText="";
	private View elvFooterView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patient_new);
		setTitle(getString(R.string.mpn_title));// 设置头部文字
		elvFooterView=getLayoutInflater().inflate(R.layout.footer_elv_c_g, null);
		elvPatient=(ExpandableListView) findViewById(R.id.elvPatient);
		init();
	}
	/**
	 * 初始化
	 */
	private void init(){
		// The footer is added before showData or searchBack calls setAdapter, an order ListView
		// required on older platform versions.
		elvPatient.addFooterView(elvFooterView);
		elvPatient.setOnChildClickListener(new MyOnChildClickListener());
		elvPatient.setOnGroupClickListener(new MyOnGroupClickListener());
		elvPatient.setOnItemClickListener(new MyOnItemClickListener());
		
		btnS.setOnClickListener(this);
		new ServerConnection(1).execute();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the UPDATE_UI result code reloads; the request code is not checked.
		if(resultCode==UPDATE_UI){
			new ServerConnection(1).execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnS://搜索按钮
			toSearch();
			break;
		}
		super.onClick(v);
	}
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 底部“分组管理”行
			if(view==elvFooterView){
				// Only the footer view reacts here; patient rows are handled by the child
				// listener.
				Intent intent=new Intent();
				intent.setClass(MyPatientActivity.this, MyPatientGroupManageActivity.class);
				startActivityForResult(intent, 1);
			}
		}
		
	}
	class MyOnChildClickListener implements ExpandableListView.OnChildClickListener{

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			String userID=groups.get(groupPosition).getPatients().get(childPosition).getId();
			// The page address is myPatientMsgUrl, the patient id, "/SId/" and the session, e.g.
			// id 42 yields ...42/SId/ followed by the session.
			MyGlobal.webUrl=MyGlobal.myPatientMsgUrl+userID+"/SId/"+MyGlobal.session;
			
			Intent intent = new Intent();
			intent.putExtra("title", "个人信息");//动态传值
			intent.putExtra("userID", userID);//动态传值
			intent.setClass(MyPatientActivity.this, WebPatientActivity.class);//指定要打开的Activity
			startActivity(intent);
			// Returning false leaves the click marked as not handled.
			return false;
		}
		
	}
	class MyOnGroupClickListener implements ExpandableListView.OnGroupClickListener{

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning false lets the list perform its default expand or collapse.
			return false;
		}
		
	}
	/**
	 * 搜索
	 */
	private void toSearch(){
		searchText=etSearch.getText().toString().trim();
		// Blank or all-space input shows a prompt and sends no request.
		if(searchText==null||searchText.length()==0){
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}else{
			new ServerConnection(2).execute();
		}
	}
	/**
	 * 列表显示数据
	 */
	private void showData() {
		adapter = new MyPatientAdapter(this,groups);
		elvPatient.setAdapter(adapter);
	}
	/**
	 * 搜索回调
	 */
	private void searchBack(){
		groups=searchGroups;
		adapter= new MyPatientAdapter(this,groups);
		adapter.setShowGroup(true);
		elvPatient.setAdapter(adapter);
		boolean noPatient=true;
		// Expands only groups holding at least one patient; if none do, including an empty result,
		// the not-found toast is shown.
		for(int i=0;i<groups.size();i++){
			if(groups.get(i).getPatients().size()>0){
				noPatient=false;
				elvPatient.expandGroup(i);
			}
		}
		if(noPatient){
			Toast.makeText(this, "没有找到对应的患者", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 连接服务器类
	 * 
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError=true;
		private String msg="未知错误";
		private int flag=1;
		public ServerConnection(int flag){
			this.flag=flag;
		}
		@Override
		protected void onPreExecute() {
			
			//Loading...
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
				try {
					switch (flag) {
					case 1:
						// Results are assigned on the background thread and read by showData or
						// searchBack only after onPostExecute runs on the UI thread.
						groups=MyGlobal.netService.getPatientNew(null);
						break;
					case 2:
						searchGroups=MyGlobal.netService.getPatientNew(searchText);
						break;
					default:
						break;
					}
					isError=false;
				} catch (Exception e) {
					isError=true;
					msg=e.getMessage();
					e.printStackTrace();
				}
			return null;
		}


		@Override
		protected void onPostExecute(String[] result) {
			//Complete loading...
			showWait(false);
			if(isError){
				Toast.makeText(MyPatientActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				switch (flag) {
				case 1:
					showData();
					break;
				case 2:
					searchBack();
					break;
				}
				super.onPostExecute(result);
			}
		}
			
	}
}
