/*
 * Lists the logged-in doctor's conversations of one kind, chosen by the "qaType" extra, and opens
 * a chosen entry. onCreate builds the list and its footer, then init checks that a doctor is
 * present and that the kind is one of the FORM_ constants. It maps that kind to the server's type
 * code and starts a ServerConnection. Each finished load appends its page to arrayQuestion,
 * advances page and redraws through showData. The footer button repeats the same request for the
 * next page, and clicking a row opens system messages in WebActivity and every other kind in
 * ChatActivity.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.ChatMyAdapter;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

public class ChatMyActivity extends PublicActivity {
	public static final String FORM_ALL_P = "2";
	public static final String FORM_BUY_P = "5";
	public static final String FORM_C_P = "3";
	public static final String FORM_DOCTOR_DOCTOR = "4";
	// 系统消息
	public static final String FORM_SYS = "5";
	/**
	 * Grows across pages; the adapter is built once over this same list instance, and showData
	 * redraws it after each append.
	 */
	private ArrayList<Question> arrayQuestion = new ArrayList<Question>();
	private ChatMyAdapter adapter;
	public String qaType = "";
	private MyListView lvChatList;
	private Button buttonMoreQ;
	private View lvFooterViewQ;

	private String type = "";
	private String key = "";

	// 页码
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_my);
		setTitle(getString(R.string.chatmy_title));

		lvFooterViewQ = getLayoutInflater().inflate(
				R.layout.listview_footerview, null);
		buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);
		buttonMoreQ.setOnClickListener(this);
		lvChatList = (MyListView) findViewById(R.id.lvChatList);
		lvChatList.setOnItemClickListener(new MyOnItemClickListener());

		init();

	}

	/**
	 * 初始化
	 */
	private void init() {
		// Without a logged-in doctor the activity closes before reading extras or contacting the
		// server.
		if (MyGlobal.doctor == null) {
			finish();
		} else {
			Intent intent = getIntent();
			qaType = intent.getStringExtra("qaType");
			// The "gID" extra is sent unchanged as the key of every list request.
			key = intent.getStringExtra("gID");
			if (!checkType(qaType)) {
				Toast.makeText(this, "非法会话类型", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				initType();
				showWait(true);
				new ServerConnection(1).execute();
			}
		}
	}

	/**
	 * 检测会话类型,合法返回true
	 */
	private boolean checkType(String qatype) {
		return qatype.equals(FORM_ALL_P) || qatype.equals(FORM_C_P)
				|| qatype.equals(FORM_BUY_P) || qatype.equals(FORM_DOCTOR_DOCTOR) || qatype.equals(FORM_SYS);
	}

	// 会话类型转换为接口使用的类型
	private void initType() {
		// Maps the screen's kind to the code getMyChatList expects: "2" gives "1", "5" gives "2",
		// "3" gives "3" and "4" gives "4". Any other value leaves type as the empty string, but
		// checkType has already rejected such values.
		if (qaType.equals(FORM_ALL_P)) {
			type = "1";
		} else if (qaType.equals(FORM_SYS)) {
			type = "2";
		} else if (qaType.equals(FORM_C_P)) {
			type = "3";
		} else if (qaType.equals(FORM_DOCTOR_DOCTOR)) {
			type = "4";
		}
	}

	/**
	 * 显示内容
	 */
	private void showData() {
		if (adapter == null) {
			adapter = new ChatMyAdapter(lvChatList.getContext(), arrayQuestion);
		}
		// Only the system-message list gets the load-more footer; the other kinds show just the
		// first loaded page, with no footer button to request more.
		if (qaType.equals(FORM_SYS)) {
			showListViewData(lvChatList, adapter, lvFooterViewQ);
		} else {
			showListViewData(lvChatList, adapter, null);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.loadMoreData:
			// 点击按钮加载更多数据
			buttonMoreQ.setText(R.string.loading);
			buttonMoreQ.setEnabled(false);
			new ServerConnection(1).execute();
			break;
		}
		super.onClick(v);
	}

	/**
	 * 显示加载更多内容
	 */
	private void getListBack() {
		// 增加页数
		page++;
		showData();
	}

	/**
	 * 点击阅读详细消息
	 * 
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The clicked position is one ahead of the list index, so position 1 reads
			// arrayQuestion element 0.
			Question q = arrayQuestion.get(arg2 - 1);
			Intent intent = new Intent();

			if (qaType.equals(FORM_SYS)) {
				// 用webView打开系统消息
				MyGlobal.webUrl = q.getNetURL() + "/SID/" + MyGlobal.session;
				intent.putExtra("title", "系统消息");
				intent.setClass(ChatMyActivity.this, WebActivity.class);
				startActivity(intent);
			} else {
				// ChatActivity gets FORM_DOCTOR for doctor-to-doctor chats and FORM_PATIENT for
				// every other kind.
				String putType = ChatActivity.FORM_PATIENT;
				if (qaType.equals(FORM_DOCTOR_DOCTOR)) {
					putType = ChatActivity.FORM_DOCTOR;
				}
				intent.putExtra("userID", q.getUserTopID());
				intent.putExtra("qaType", putType);
				intent.putExtra("msgID", q.getId());
				intent.setClass(ChatMyActivity.this, ChatActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 联网服务
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private ArrayList<Question> more;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				switch (flag) {
				// Results are appended in onPostExecute and the server is asked for page + 1. page
				// only rises in getListBack after a success, so the first load asks for 1 and the next
				// for 2. A failure leaves page unchanged, so a retry asks for the same page again.
				case 1:
					// 获取列表
					more = MyGlobal.netService.getMyChatList(type, key, page + 1);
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
			// The wait dialog and the footer button are reset on failure as well as on success, so
			// a failed load can be retried from the footer.
			showWait(false);
			buttonMoreQ.setText(R.string.button_getdata);
			buttonMoreQ.setEnabled(true);
			if (isError) {
				Toast.makeText(ChatMyActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (flag) {
				case 1:
					arrayQuestion.addAll(more);
					getListBack();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
