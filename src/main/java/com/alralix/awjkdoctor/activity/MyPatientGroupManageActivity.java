/*
 * Lists the patient groups returned by getGroups in a drag-sortable list and lets the user rename,
 * reorder and create groups. Loading, renaming and saving the order each run through the inner
 * ServerConnection task, selected by flag 1, 2 or 3. Dragging reorders the rows through the
 * adapter and marks the order as changed; the header button sends the order only when something
 * has moved. Each successful rename or sort sets GROUP_ADD_SUCCESS as this screen's result. A
 * GROUP_ADD_SUCCESS coming back from the create screen triggers a reload.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.GroupManageAdapter;
import com.alralix.awjkdoctor.entity.PatientGroup;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.DialogForPatientGroup;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者管理-分组管理 Activity
 *
 */
public class MyPatientGroupManageActivity extends PublicActivity {
	
	private RelativeLayout rlAddGroup;
	private DragSortListView lvGroups;
	private TextView tvHeaderRight;
	private GroupManageAdapter adapter;
	private List<PatientGroup> groups= new ArrayList<PatientGroup>();
	private DialogForPatientGroup dialog;
	/**
	 * Result code shared by the group add, patient add, patient delete and this screen to report
	 * that groups changed.
	 */
	public static final int GROUP_ADD_SUCCESS=11;
	/**
	 * Set true by any drop and never cleared here, so toSort saves only after at least one drag.
	 */
	private boolean sort=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patient_group_manage);
		setTitle(getString(R.string.mpgm_title));
		
		rlAddGroup=(RelativeLayout)findViewById(R.id.rlAddGroup);
		lvGroups=(DragSortListView)findViewById(R.id.lvGroups);
		tvHeaderRight=(TextView)findViewById(R.id.tvHeaderRight);
		
		init();
	}
	
	private void init(){
		rlAddGroup.setOnClickListener(this);
		lvGroups.setOnItemClickListener(new MyOnItemClickListener());
		lvGroups.setDropListener(new MyDropListener());
		tvHeaderRight.setText(R.string.mpgm_sort);
		tvHeaderRight.setVisibility(View.VISIBLE);
		tvHeaderRight.setOnClickListener(this);
		
		new ServerConnection(1).execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rlAddGroup:
			toAddGroup();
			break;
		case R.id.tvHeaderRight:
			toSort();
			break;
		}
		super.onClick(v);
	}
	/**
	 * 保存排序结果
	 */
	private void toSort(){
		if(!sort){//没有改变排序
			Toast.makeText(this, "无更改", Toast.LENGTH_SHORT).show();
		}else{//保存
			new ServerConnection(3).execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (resultCode==GROUP_ADD_SUCCESS) {
			// Passes the change up to this screen's own caller, then reloads the list from the
			// server.
			this.setResult(GROUP_ADD_SUCCESS);
			new ServerConnection(1).execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 跳到添加分组页面
	 */
	private void toAddGroup(){
		Intent intent=new Intent();
		intent.setClass(this, MyPatientGroupAddActivity.class);
		startActivityForResult(intent,1);
	}
	private void showData() {
		adapter=new GroupManageAdapter(this, groups);
		lvGroups.setAdapter(adapter);
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position indexes groups directly, the same list the adapter was built on.
			final PatientGroup pg=groups.get(position);
			dialog=new DialogForPatientGroup(MyPatientGroupManageActivity.this, R.style.MyDialog);
			dialog.show();
			dialog.setTitle("编辑分组");
			dialog.setMessage("请输入新的分组名称");
			dialog.setGroupName(pg.getName());
			// The listener keeps pg so the rename targets the clicked row, while the new name is
			// read from the shared dialog field.
			dialog.setPositiveButton("确定", new OkOnClickListener(pg));// 此按钮是设定带有监听器的按钮,
			dialog.setNegativeButton("取消", null);
		}
	}
	class OkOnClickListener implements com.alralix.awjkdoctor.view.DialogForPatientGroup.MyButtonClick{
		private PatientGroup pg;
		
		public OkOnClickListener(PatientGroup pg){
			this.pg=pg;
		}

		@Override
		public void click() {
			String groupName=dialog.getGroupName();
			// The unchanged check runs first; a null name from the dialog fails equals and then
			// fails the length check. For example, renaming "Group1" to "G" is rejected, while
			// "Group2" is sent.
			if(pg.getName().equals(groupName)){
				Toast.makeText(MyPatientGroupManageActivity.this, "无更改", Toast.LENGTH_SHORT).show();
			}else{
				if(groupName==null||groupName.length()<2){
					Toast.makeText(MyPatientGroupManageActivity.this, "组名最少2位", Toast.LENGTH_SHORT).show();
				}else{
					//提交修改
					new ServerConnection(2,pg,groupName).execute();
				}
			}
		}
		
	}
	
	class MyDropListener implements DragSortListView.DropListener {
	    public void drop(int from, int to) {
	    	adapter.changeItemSort(from, to);
	    	// Only the adapter's order changes here; nothing is sent to the server until toSort.
	    	sort=true;
	    }
	}
	
	private void editBack(PatientGroup pg,String groupName){
		Toast.makeText(this, "组名更改成功", Toast.LENGTH_SHORT).show();
		// After the server accepts the rename, the name is updated locally instead of reloading
		// the list, and the screen stays open.
		pg.setName(groupName);
		adapter.notifyDataSetChanged();
		this.setResult(GROUP_ADD_SUCCESS);
	}
	private void sortBack(){
		Toast.makeText(this, "排序完成", Toast.LENGTH_SHORT).show();
		this.setResult(GROUP_ADD_SUCCESS);
		// Unlike a rename, a saved order closes the screen.
		this.finish();
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		/**
		 * pg and groupName are set only by the three-argument constructor and used only for flag
		 * 2.
		 */
		private PatientGroup pg;
		private String groupName;

		public ServerConnection(int flag) {
			this.flag = flag;
		}
		public ServerConnection(int flag,PatientGroup pg,String groupName) {
			this.flag = flag;
			this.pg=pg;
			this.groupName=groupName;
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
					groups=MyGlobal.netService.getGroups();
					break;
				case 2:
					MyGlobal.netService.changeGroupName(pg.getId(), groupName);
					break;
				case 3:
					// Sends groups, the list handed to the adapter in showData, so the submitted
					// order is whatever order that list holds.
					MyGlobal.netService.groupSort(groups);
					break;
				}
				// Cleared only when the call returns normally; otherwise the exception's msg is
				// toasted and no success step runs.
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
				Toast.makeText(MyPatientGroupManageActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					showData();
					break;
				case 2:
					editBack(pg,groupName);
					break;
				case 3:
					sortBack();
					break;
				}
				super.onPostExecute(result);
			}
		}

	}

}
