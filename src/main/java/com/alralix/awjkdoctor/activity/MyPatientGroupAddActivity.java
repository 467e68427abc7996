/*
 * Creates a new patient group from the name typed into etGroupName. sub validates the trimmed
 * name. ServerConnection then sends it to createPatientGroup on a background thread and keeps the
 * returned ID in groupID. subBack swaps the input panel for a success panel. From that panel, the
 * add-patient row opens MyPatientAddActivity for the new group and closes this screen.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.tools.MyGlobal;

/**
 * 患者管理-添加分组 Activity
 *
 */
public class MyPatientGroupAddActivity extends PublicActivity {
	
	private TextView tvTip;
	private EditText etGroupName;
	private Button bSub;
	private RelativeLayout rlAddGroup;
	private RelativeLayout rlAddGroupSuccess;
	private RelativeLayout rlAddPatient;
	/**
	 * Null until createPatientGroup returns; toAddPatient passes whatever value it holds at that
	 * moment.
	 */
	private String groupID;
	private String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patient_group_add);
		setTitle(getString(R.string.mpga_title));
		
		tvTip=(TextView)findViewById(R.id.tvTip);
		etGroupName=(EditText)findViewById(R.id.etGroupName);
		bSub=(Button)findViewById(R.id.bSub);
		rlAddGroup=(RelativeLayout)findViewById(R.id.rlAddGroup);
		rlAddGroupSuccess=(RelativeLayout)findViewById(R.id.rlAddGroupSuccess);
		rlAddPatient=(RelativeLayout)findViewById(R.id.rlAddPatient);
		
		init();
	}
	
	private void init(){
		bSub.setOnClickListener(this);//绑定监听器
		rlAddPatient.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bSub:
			sub();
			break;
		case R.id.rlAddPatient:
			toAddPatient();
			break;
		}
		super.onClick(v);
	}
	/**
	 * 跳到添加患者页面
	 */
	private void toAddPatient() {
		Intent intent=new Intent();
		intent.putExtra("groupID", groupID);
		intent.setClass(this, MyPatientAddActivity.class);
		startActivity(intent);
		// subBack has already set GROUP_ADD_SUCCESS, so finishing here delivers that result to the
		// screen that opened this one. MyPatientAddActivity is started without a request code, so
		// its own result is not delivered back.
		finish();
	}
	/**
	 * 添加
	 */
	private void sub() {
		//编辑框内容
		groupName=etGroupName.getText().toString().trim();
		// The check counts characters of any kind after trimming: "A" is rejected, "AB" passes.
		if(groupName==null||groupName.length()<2){
			Toast.makeText(this, "组名不能少于2个汉字", Toast.LENGTH_SHORT).show();
		}else{
			new ServerConnection(1).execute();
		}
	}
	/**
	 * 添加完成后
	 */
	private void subBack(){
		// The result is set but the screen stays open to show the success panel; the caller
		// receives it only when this activity finishes.
		this.setResult(MyPatientGroupManageActivity.GROUP_ADD_SUCCESS);
		tvTip.setText("“"+groupName+"”"+this.getString(R.string.mpga_success));
		rlAddGroup.setVisibility(View.GONE);
		rlAddGroupSuccess.setVisibility(View.VISIBLE);
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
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
					// This is the only request; the returned ID is kept for toAddPatient.
					groupID=MyGlobal.netService.createPatientGroup(groupName);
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
				Toast.makeText(MyPatientGroupAddActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					subBack();
					break;
				}
				super.onPostExecute(result);
			}
		}

	}

}
