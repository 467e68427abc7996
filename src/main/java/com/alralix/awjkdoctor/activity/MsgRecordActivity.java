/*
 * Shows the message record of one question with a patient, fetched page by page through the inner
 * ServerConnection task. The screen needs a userID or msgID extra. A full load replaces arrayQP,
 * while pull-to-refresh asks for entries before the top one shown and puts them above it. Sending
 * a message in SendMsgActivity, or a matching push broadcast, triggers a full reload through
 * updateMsgRecord. The broadcast receiver is registered only between onStart and onStop, so pushes
 * that arrive while the screen is stopped are not seen here.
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
import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class MsgRecordActivity extends PublicActivity {

	static final public int SUCCESS_SEND_MSG = 11;

	public Button buttonSendMsg;// 发送信息

	public MyListView lvMsgList;
	public MsgRecordAdapter adapter;

	/**
	 * Static, so it reflects whether any instance of this screen is between onStart and onStop.
	 */
	public static boolean isRun = false;// 本聊天界面是否在运行的标记
	public MyReceiver receiver = new MyReceiver();// 更新聊天界面的广播

	/**
	 * Index 0 is the top entry shown; it supplies both tailID for paging and the fallback msgID.
	 */
	public ArrayList<Question> arrayQP = new ArrayList<Question>();

	/**
	 * Passed as the last argument to showListViewData; it is true after a full reload and false
	 * after a page load.
	 */
	public boolean isRest = false;// 该列表是否需要重置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_record);
		setTitle(getString(R.string.mr_title));

		buttonSendMsg = (Button) this.findViewById(R.id.buttonSendMsg);
		buttonSendMsg.setOnClickListener(this);

		lvMsgList = (MyListView) this.findViewById(R.id.lvMsgList);
		lvMsgList.setonRefreshListener(new MyRefreshListener());
		lvMsgList.setOnItemClickListener(new MyOnItemClickListener());

		init();
	}

	/**
	 * 传过来的字段必须包含userID或msgID
	 */
	public String userID = "";// 患者编号
	public String msgID = "";// 问题编号
	/**
	 * When null, the next load fetches from the start and replaces the list; any other value asks
	 * for the entries before that ID.
	 */
	public String tailID = null;// 当前最后一条信息的ID，用于分页

	private void init() {
		Intent intent = getIntent();
		// getStringExtra gives null for a missing extra, which replaces the empty-string defaults;
		// either ID alone is enough to start loading.
		userID = intent.getStringExtra("userID");
		msgID = intent.getStringExtra("msgID");
		if (!(userID == null || userID.length() == 0)
				|| !(msgID == null || msgID.length() == 0)) {
			// 拥有所选用户ID或问题信息

			(new ServerConnection(1, true)).execute();
		} else {
			Toast.makeText(MsgRecordActivity.this, "-_-无法获取相关信息-_-",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onStart() {
		isRun = true;

		IntentFilter filter = new IntentFilter();
		// The receiver is registered here and unregistered in onStop, so each start is paired with
		// one stop.
		filter.addAction("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1");
		registerReceiver(receiver, filter);
		super.onStart();
	}

	@Override
	public void onStop() {
		isRun = false;
		this.unregisterReceiver(receiver);
		super.onStop();
	}

	/**
	 * 重新加载聊天记录
	 * 
	 * @param isShowWait
	 *            是否显示大转圈圈
	 */
	private void updateMsgRecord(boolean isShowWait) {
		// Dropping the adapter makes showData build a new one, and a null tailID makes
		// onPostExecute replace arrayQP instead of inserting at the top.
		isRest = true;
		adapter = null;
		tailID = null;
		(new ServerConnection(1, isShowWait)).execute();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.buttonSendMsg:
			// 发送信息
			if (msgID == null || msgID.length() == 0) {
				if (arrayQP.size() > 0) {
					msgID = arrayQP.get(0).getMsgID();
				}
			}
			intent.setClass(this, SendMsgActivity.class);
			intent.putExtra("userID", userID);
			intent.putExtra("msgID", msgID);
			startActivityForResult(intent, 1);
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only SUCCESS_SEND_MSG reloads, and it shows the spinner; a cancel leaves the list as it
		// is.
		switch (resultCode) {
		case SUCCESS_SEND_MSG:
			// 成功发送信息
			updateMsgRecord(true);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showData() {
		// The adapter is built once over arrayQP and reused for page loads until updateMsgRecord
		// clears it.
		if (adapter == null) {
			adapter = new MsgRecordAdapter(
					lvMsgList.getContext(), this, arrayQP);
		}
		showListViewData(lvMsgList, adapter, null, isRest);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	class MyRefreshListener implements com.alralix.awjkdoctor.view.MyListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			isRest = false;
			// An empty list reloads whole.
			if ((msgID == null || msgID.length() == 0) && !arrayQP.isEmpty()) {
				msgID = arrayQP.get(0).getMsgID();
			}
			// Example: with entries of IDs 7 and 8 shown, tailID becomes 7; if the server returns
			// X and Y, they are inserted at index 0, giving X, Y, 7, 8.
			tailID = arrayQP.isEmpty() ? null : arrayQP.get(0).getId();
			(new ServerConnection(1, false)).execute();
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private ArrayList<Question> msgs = new ArrayList<Question>();
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private boolean isShowWait;

		public ServerConnection(int flag, boolean isShowWait) {
			this.flag = flag;
			this.isShowWait = isShowWait;
		}

		@Override
		protected void onPreExecute() {
			// Page loads have a non-null tailID and never show the spinner; full loads show it
			// only when asked.
			if (tailID == null && isShowWait) {
				showWait(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					msgs = MyGlobal.netService
							.getUserMsgRecord(userID, msgID, tailID);
					break;
				}
				isError = false;
			} catch (IOException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (MyException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {

				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Hiding the spinner and ending the refresh state run on both outcomes, so a failed
			// load does not leave the list stuck refreshing.
			showWait(false);
			lvMsgList.onRefreshComplete();
			if (isError) {
				// 错误事由
				Toast.makeText(MsgRecordActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				// 处理数据
				switch (flag) {
				case 1:
					// Reads the activity's tailID when the task completes; this is the same field
					// that onRefresh or updateMsgRecord set before starting the task.
					if (tailID == null) {
						arrayQP.clear();
						arrayQP.addAll(msgs);
					} else {
						arrayQP.addAll(0, msgs);
					}
					showData();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * 监听推送信息（用于更新聊天界面）
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取Bundle数据
			Bundle bundle = intent.getExtras();
			// 获取具体数据
			switch (bundle.getInt("action")) {
			// The payload bytes are turned into text with the platform default charset before
			// getPushMsg parses them.
			case 10001:// 收到消息
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					String data = new String(payload);
					PushMsg pushMsg = getPushMsg(data);
					// Only type "2" pushes for the question on screen reload the record, and they
					// do so without the spinner.
					if (pushMsg.getType().equals("2")) {
						if (pushMsg.getMsgID().equals(msgID)) {
							// 是更新所属问题的
							updateMsgRecord(false);
						}
					}
				}
				break;
			}
		}
	}

}
