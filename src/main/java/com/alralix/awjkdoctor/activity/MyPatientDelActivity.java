/*
 * Lets the user pick patients to remove from the group whose ID arrives in the "groupID" intent
 * extra. The screen follows the same load, search and submit flow as the add screen, but calls
 * getPatientCanDel and delPatientByGroup. The inner ServerConnection task chooses its request and
 * its follow-up UI step by flag. It shares the groups, searchGroups and patientID fields with the
 * activity. A successful delete returns GROUP_ADD_SUCCESS and closes the screen.
 */
package com.alralix.awjkdoctor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.MyPatientAdapter;
import com.alralix.awjkdoctor.entity.PatientGroup;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 患者管理-删除列表中的患者 Activity
 *
 */
public class MyPatientDelActivity extends PublicActivity {
	
	private Button bSub;
	private ExpandableListView elvPatient;
	private MyPatientAdapter adapter;
	private List<PatientGroup> groups= new ArrayList<PatientGroup>();
	private List<PatientGroup> searchGroups= new ArrayList<PatientGroup>();
	private String groupID;
	private List<String> patientID;
	private String searchText="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patient_del);
		setTitle(getString(R.string.mpdel_title));

		elvPatient=(ExpandableListView)findViewById(R.id.elvPatient);
		bSub=(Button)findViewById(R.id.bSub);

		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		//得到上个页面的groupID
		groupID=this.getIntent().getStringExtra("groupID");
		// With no group ID, neither button gets a listener and no list is requested.
		if(groupID==null||groupID.length()==0){
			Toast.makeText(this, "无法获取分组ID", Toast.LENGTH_SHORT).show();
		}else{
			bSub.setOnClickListener(this);//绑定监听器
			btnS.setOnClickListener(this);
			
			//加载列表
			new ServerConnection(1).execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bSub:
			toSub();
			break;
		case R.id.btnS:
			toSearch();
			break;
		}
		super.onClick(v);
	}
	/**
	 * 执行搜索
	 */
	private void toSearch(){
		searchText=etSearch.getText().toString().trim();//得到搜索内容
		// The text has already been trimmed, so a search made of only spaces is rejected here.
		if(searchText==null||searchText.length()==0){
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}else{
			//获取搜索结果
			new ServerConnection(3).execute();
		}
	}
	/**
	 * 提交删除
	 */
	private void toSub(){
		// The check map is filled by the adapter from showData; until the first load succeeds
		// nothing is checked. Keys are patient IDs; only entries set to true are sent.
		Map<String, Boolean> check = adapter == null ? new HashMap<String, Boolean>() : adapter.getCheck();//得到选择列表
		patientID=new LinkedList<String>();
		for(String s:check.keySet()){//将选中的添加到列表
			if(check.get(s)){
				patientID.add(s);
			}
		}
		if(patientID.size()==0){//是否没有选择患者
			Toast.makeText(this, "没有选择患者", Toast.LENGTH_SHORT).show();
		}else{
			new ServerConnection(2).execute();
		}
	}
	/**
	 * 显示可删除患者数据
	 */
	private void showData(){
		// Rebuilt for every load and search, so earlier checkbox choices do not carry over.
		adapter=new MyPatientAdapter(this, groups);
		adapter.setShowDelCheck(true);
		adapter.setShowADButton(false);//不显示边框按钮
		elvPatient.setAdapter(adapter);
		elvPatient.expandGroup(0);//展开第一个组
	}
	/**
	 * 搜索后的数据处理
	 */
	private void searchBack(){
		// After a search, only the matching patients stay listed and can be selected for deletion.
		groups=searchGroups;
		showData();
		boolean noPatient=true;
		// The toast shows when there are no groups at all, or when every group is empty; one
		// non-empty group suppresses it.
		for(int i=0;i<groups.size();i++){
			if(groups.get(i).getPatients().size()>0){
				noPatient=false;
			}
		}
		if(noPatient){
			Toast.makeText(this, "没有找到对应的患者", Toast.LENGTH_SHORT).show();
		}
	}

	private void delBack() {
		// The delete path reuses GROUP_ADD_SUCCESS, the one result code the group manager checks
		// before it reloads.
		this.setResult(MyPatientGroupManageActivity.GROUP_ADD_SUCCESS);
		this.finish();
		
	}
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * Stays true if the service call throws, so msg from the exception is shown and none of
		 * the success steps run.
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
		protected String[] doInBackground(Void... arg0) {
			try {
				switch (flag) {
				case 1:
					groups=MyGlobal.netService.getPatientCanDel(groupID, null);
					break;
				case 2:
					// patientID was built by toSub on the UI thread just before this task started.
					MyGlobal.netService.delPatientByGroup(groupID, patientID);
					break;
				case 3:
					searchGroups=MyGlobal.netService.getPatientCanDel(groupID, searchText);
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
				Toast.makeText(MyPatientDelActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					showData();
					break;
				case 2:
					delBack();
					break;
				case 3:
					searchBack();
					break;
				}
				super.onPostExecute(result);
			}
		}

	}

}
