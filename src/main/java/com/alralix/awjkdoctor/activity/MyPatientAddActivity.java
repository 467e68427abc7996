/*
 * Lets the user pick patients to add to the patient group whose ID arrives in the "groupID" intent
 * extra. init loads the patients that can be added. The search button reloads that list filtered
 * by the trimmed search text, and the submit button sends the checked patient IDs. Every server
 * call runs through the inner ServerConnection task: its flag selects the request in
 * doInBackground and the matching UI step in onPostExecute. Background results land in the shared
 * groups, searchGroups and patientID fields. After a successful add the screen returns
 * GROUP_ADD_SUCCESS and closes.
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
 * 患者管理-添加添加分组里的患者 Activity
 *
 */
public class MyPatientAddActivity extends PublicActivity {
	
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
		setContentView(R.layout.activity_my_patient_add);
		setTitle(getString(R.string.mpa_title));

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
		// Without a group ID no listener is bound and nothing is loaded, so only the toast
		// appears.
		if(groupID==null||groupID.length()==0){
			Toast.makeText(this, "无法获取分组ID", Toast.LENGTH_SHORT).show();
		}else{
			bSub.setOnClickListener(this);//绑定监听器
			btnS.setOnClickListener(this);
			
			//加载可添加患者列表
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
		if(searchText==null||searchText.length()==0){
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}else{
			//获取搜索结果
			new ServerConnection(3).execute();;
		}
	}
	/**
	 * 提交添加
	 */
	private void toSub(){
		// adapter is assigned only in showData, after the first load succeeds; until then nothing
		// is checked. The check map is keyed by patient ID, and only entries mapped to true are
		// submitted.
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
	 * 显示可添加患者数据
	 */
	private void showData(){
		// A new adapter is built on every load or search, so checks made on the previous list are
		// lost with the old adapter.
		adapter=new MyPatientAdapter(this, groups);
		adapter.setShowAddCheck(true);
		elvPatient.setAdapter(adapter);
		elvPatient.expandGroup(0);//展开第一个组
	}
	/**
	 * 添加成功
	 */
	private void addBack(){
		// GROUP_ADD_SUCCESS is the result code that MyPatientGroupManageActivity.onActivityResult
		// treats as a cue to reload its groups.
		this.setResult(MyPatientGroupManageActivity.GROUP_ADD_SUCCESS);
		this.finish();
	}
	/**
	 * 搜索后的数据处理
	 */
	private void searchBack(){
		// The search result replaces the full list, so later checks and submits apply only to the
		// searched patients.
		groups=searchGroups;
		showData();
		// noPatient stays true when the list is empty or every group has zero patients; for
		// example, group sizes 0 and 0 give the toast, while sizes 0 and 3 do not.
		boolean noPatient=true;
		for(int i=0;i<groups.size();i++){
			if(groups.get(i).getPatients().size()>0){
				noPatient=false;
			}
		}
		if(noPatient){
			Toast.makeText(this, "没有找到对应的患者", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * flag 1 loads the addable list, 2 submits patientID and 3 runs the search; any other value
	 * sends no request and still counts as success.
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * isError starts true and is cleared only after the switch finishes without throwing, so
		 * onPostExecute toasts msg for any exception.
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
					// Written on the background thread and read by showData in onPostExecute on
					// the UI thread.
					groups=MyGlobal.netService.getPatientCanAdd(groupID, null);
					break;
				case 2:
					MyGlobal.netService.addPatientToGroup(groupID, patientID);
					break;
				case 3:
					searchGroups=MyGlobal.netService.getPatientCanAdd(groupID, searchText);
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
				Toast.makeText(MyPatientAddActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					showData();
					break;
				case 2:
					addBack();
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
