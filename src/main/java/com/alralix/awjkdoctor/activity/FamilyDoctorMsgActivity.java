/*
 * Shows the message record of one private family-doctor conversation and keeps it up to date. The
 * conversation is named by msgID, userID or both, and ServerConnection fetches records with
 * getFamilyDoctorMsgRecord(userID, msgID, tailID). A null tailID replaces arrayQP entirely, and a
 * set tailID prepends older records when the user pulls to refresh. A full reload goes through
 * updateMsgRecord and has two triggers: SendMsgByFamilyDoctorActivity returning SUCCESS_SEND_MSG,
 * or a type "4" push for this msgID. Pushes are received only between onStart and onStop, the same
 * span in which the static isRun is true.
 */
package com.alralix.awjkdoctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.MsgRecordAdapter;
import com.alralix.awjkdoctor.entity.PushMsg;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

/**
 * 私人家庭医生问题聊天界面
 */
public class FamilyDoctorMsgActivity extends PublicActivity {

	/**
	 * Compared with the result code, not the request code, in onActivityResult.
	 */
	public static final int SUCCESS_SEND_MSG = 11;    //发送成功

	/**
	 * Static, so other screens can see it. It is true from onStart until onStop.
	 */
	public static boolean isRun = false;

	public Button buttonSendMsg;
	public MyListView lvMsgList;
	public MsgRecordAdapter adapter;

	/**
	 * May be empty at launch when only userID is given; the first record of a successful load
	 * replaces it.
	 */
	public String msgID;        //标识此次会话
	public String userID;

	public MyReceiver receiver = new MyReceiver();

	public ArrayList<Question> arrayQP = new ArrayList<Question>();
	/**
	 * Passed to showListViewData. It is true for reloads after a send or push and false for
	 * pull-to-refresh.
	 */
	public boolean isRest = false;
	/**
	 * Null means the next load replaces the whole record. Otherwise it holds the id of the oldest
	 * record shown.
	 */
	public String tailID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_doctor_msg);
		setTitle(getString(R.string.fdmsg_title));
		buttonSendMsg = (Button)findViewById(R.id.buttonSendMsg);
		buttonSendMsg.setOnClickListener(this);
		lvMsgList = (MyListView) findViewById(R.id.lvMsgList);
		lvMsgList.setonRefreshListener(new MyRefreshListener());
		lvMsgList.setOnItemClickListener(new MyOnItemClickListener());
		init();
	}

	private void init() {
		Intent intent = this.getIntent();
		msgID = intent.getStringExtra("msgID");
		userID = intent.getStringExtra("userID");
		// At least one of userID or msgID must be non-empty; with both missing there is nothing to
		// query.
		if ((userID==null || userID.length() == 0) 
				&& ( msgID == null || msgID.length() ==0)){
			Toast.makeText(this, "无法获取相关信息", Toast.LENGTH_SHORT).show();
			finish();
		}else {
			showWait(true);
			ServerConnection  conn = new ServerConnection(1);
			conn.execute();
		}
	}

	@Override
	public void onStart() {
		isRun = true;
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1");
		// Registered here and unregistered in onStop, so the pair stays balanced across start and
		// stop cycles.
		this.registerReceiver(receiver, iFilter);
		super.onStart();
	}

	@Override
	public void onStop() {
		isRun = false;
		this.unregisterReceiver(receiver);
		super.onStop();
	}
	
	//用于推送消息或是新消息回执更新记录
	private void updateMsgRecord(){
		// Clearing adapter makes showData build a new one. Clearing tailID makes the task replace
		// arrayQP instead of prepending to it.
		isRest = true;
		adapter = null;
		tailID = null;
		showWait(true);
		ServerConnection  conn = new ServerConnection(1);
		conn.execute();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.buttonSendMsg:
			intent.putExtra("msgID", msgID);
			intent.putExtra("userID", userID);
			intent.setClass(FamilyDoctorMsgActivity.this, SendMsgByFamilyDoctorActivity.class);
			// Request code 1. The reply is matched only by its result code below.
			startActivityForResult(intent, 1); //发送最新消息
			break;
		case R.id.bHeaderBack:  //主界面未运行时返回主界面
			// When the tab screen is not running, back from the header opens it. super.onClick
			// still runs afterwards.
			if (!MyTabActivity.isRun){  
				intent.setClass(FamilyDoctorMsgActivity.this, MyTabActivity.class);
				startActivity(intent);
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result equal to SUCCESS_SEND_MSG triggers a full reload, whatever the request code.
		switch(resultCode){
		case SUCCESS_SEND_MSG:
			updateMsgRecord();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showData() {
		if (adapter == null) {
			adapter = new MsgRecordAdapter(lvMsgList.getContext(),this,arrayQP);
		}
		// A null footer means no load-more button; older records come from pull-to-refresh.
		showListViewData(lvMsgList, adapter, null, isRest); //不需要更多数据的自动加载按钮
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		}
	}

	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Only action 10001 is handled; other actions fall through and are ignored.
			switch (bundle.getInt("action")) {  
			case 10001:  //透传消息数据
				byte[] payload = bundle.getByteArray("payload");  //透传消息
				if (payload != null){
					// Decoded with the platform's default charset.
					String data = new String(payload);
					PushMsg pm = getPushMsg(data);
					if(pm.getType().equals("4") && pm.getMsgID().equals(msgID)){ //类别为4且属于本次会话
						updateMsgRecord();
					}
				}
				break;
			}
		}
	}

	/**
	 * 下拉刷新的时候获取更多数据, tailID为arrayQP的第一个Question的ID
	 */
	class MyRefreshListener implements MyListView.OnRefreshListener{
		@Override
		public void onRefresh() {
			isRest = false;
			// The oldest record sits at index 0, so its id marks where older records should start.
			// An empty list reloads whole.
			FamilyDoctorMsgActivity.this.tailID = arrayQP.isEmpty() ? null : arrayQP.get(0).getId();
			ServerConnection  conn = new ServerConnection(1);
			conn.execute();
		}
	}

	/**
	 * 网络通信，用于获取聊天记录
	 */
	class ServerConnection extends AsyncTask<Void,Void,String[]>{

		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		/**
		 * Set only when the fetch succeeds, and read only in that case.
		 */
		private ArrayList<Question> msgs ;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// userID, msgID and tailID are all set on the UI thread before execute, and
					// the background thread reads them here.
					msgs = MyGlobal.netService.getFamilyDoctorMsgRecord(userID,msgID,tailID);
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
			// Called on success and failure alike, so the pull indicator always stops.
			lvMsgList.onRefreshComplete();
			if(isError){
				Toast.makeText(FamilyDoctorMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				switch (flag) {
				case 1:
					// Adopts the server's conversation id. This matters when the screen was opened
					// with only userID.
					if (msgs.size() > 0)
						msgID = msgs.get(0).getMsgID();
					if (tailID == null){  //tailID == null，说明clear
						arrayQP.clear();
						arrayQP.addAll(msgs);
					}else
						arrayQP.addAll(0,msgs); //其他都是在0插入
					// Example: arrayQP holds [r5, r6] and a pull returns [r3, r4], giving [r3, r4,
					// r5, r6]. The next pull then sends r3's id as tailID.
					showData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}


}
