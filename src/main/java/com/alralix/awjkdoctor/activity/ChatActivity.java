/*
 * Chat screen that loads a conversation's message history page by page, sends text with pictures,
 * voice and payment messages, and reloads when a matching push broadcast arrives. Every network
 * call goes through ServerConnection, whose flag (1 load, 2 text and pictures, 3 voice, 4 and 5
 * payment) picks both the background request and the handler run afterwards on the UI thread.
 * Loaded messages are kept in arrayQP, with older pages put in front, and are shown through a
 * MsgRecordAdapter built when first needed. Voice recording is driven by onTouchEvent using the
 * activity's flag as a two-state switch, while mPollTask samples the amplitude to pick a volume
 * icon. Picture attachments sit in the shared MyGlobal.arrayUploadFile list next to one
 * add-picture placeholder entry.
 */
package com.alralix.awjkdoctor.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.MsgRecordAdapter;
import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.entity.PushMsg;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.service.SoundMeter2;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.DialogEditText;
import com.alralix.awjkdoctor.view.DialogTip;
import com.alralix.awjkdoctor.view.MyListView;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
@SuppressWarnings("deprecation")
public class ChatActivity extends UploadPhotoActivity {

	/**
	 * 模式(1:患者; 2:医生; 3:广场; )
	 */
	public static final String FORM_PATIENT = "1";
	public static final String FORM_DOCTOR = "2";
	public static final String FORM_SQUARE = "3";

	/**
	 * Static, so it is shared by all instances; true only between onStart and onStop.
	 */
	public static boolean isRun = false;

	/**
	 * Passed to showListViewData; set true only by updateMsgRecord (push or payment reload), and
	 * false for pull-to-refresh and after sending.
	 */
	public boolean isRest = false;// 是否刷新
	public MsgRecordAdapter adapter;
	public MyReceiver receiver = new MyReceiver();
	public ArrayList<Question> arrayQP = new ArrayList<Question>();
	private LinearLayout llVoiceShort, llVoiceLoading, llVoiceIng,
			llDelVoice, llShowState;
	/**
	 * Delay in milliseconds before the first amplitude sample and between later samples.
	 */
	private final static int POLL_INTERVAL = 300;
	private ImageView volume;// 录音图标
	private Handler mHandler = new Handler();

	private ImageView chatting_mode_btn;// 切换语音聊天的图标
	private TextView mBtnRcd;
	private SoundMeter2 mSensor;
	private RelativeLayout mBottom, rlUpPic;
	private Button mBtnSend, bAddPic, bBuy;
	private RelativeLayout rlBuy;
	private DialogEditText dEdit;
	private DialogTip dTip;
	private EditText etMsg;
	/**
	 * Wall-clock milliseconds; their difference in whole seconds decides whether a recording is
	 * too short to send.
	 */
	private long startVoiceT, endVoiceT;
	private TextView tvHeaderRight;
	private boolean isShosrt = false;// 判断语音时长的布尔值
	public MyListView lvMsgList;
	/**
	 * True in voice input mode; onTouchEvent ignores all recording gestures while it is false.
	 */
	private boolean btn_vocie = false;
	/**
	 * 1 means idle and 2 means recording: ACTION_DOWN starts only from 1, and ACTION_UP finishes
	 * only from 2.
	 */
	private int flag = 1;
	/**
	 * Set 500 ms after recording starts unless the clip was already too short; it gates putting
	 * the recording indicator back when the finger leaves the cancel zone.
	 */
	private boolean canShow = false;
	/**
	 * Path under external storage; every recording overwrites this one file, which
	 * ServerConnection(3) uploads and a cancel deletes.
	 */
	private String voiceName = "awjk/sound/sound.amr";
	/**
	 * Trimmed text captured by sendMsg() before the task starts, so the background request reads a
	 * fixed value.
	 */
	private String sendMsg = "";
	public String msgID = "";// 会话或咨询包ID
	public String userID = "";// 患者userID
	public String qaType = "";// 会话类型(1:患者; 2:医生; 3:广场)
	/**
	 * Number of pages loaded so far; a load requests page + 1, and 0 makes the next load replace
	 * the whole list.
	 */
	private int page = 0;// 页号
	/**
	 * Index to jump to after older messages are put in front, so the previously first message
	 * stays in view.
	 */
	private int selectPosition = 1;// 列表选中的行号

	/**
	 * 结束录音的任务
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * 判断分贝大小并赋值图标
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			// Reschedules itself, so sampling continues until stop() removes the callback.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		setTitle(getString(R.string.chat_title));

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initView must run first because init's canLookMsg uses tvHeaderRight. FORM_SQUARE.equals
		// in initSquareView also works when init finished early with no qaType.
		initView();
		init();
		initSquareView();
	}

	private void initView() {
		bBuy = (Button) findViewById(R.id.bBuy);
		rlBuy = (RelativeLayout) findViewById(R.id.rlBuy);
		tvHeaderRight = (TextView) findViewById(R.id.tvHeaderRight);
		lvMsgList = (MyListView) findViewById(R.id.lvChat);
		lvMsgList.setonRefreshListener(new MyRefreshListener());

		rlUpPic = (RelativeLayout) findViewById(R.id.rlUpPic);
		bAddPic = (Button) findViewById(R.id.bAddPic);
		bAddPic.setOnClickListener(this);

		llDelVoice = (LinearLayout) findViewById(R.id.llDelVoice);
		llShowState = (LinearLayout) findViewById(R.id.llShowState);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		mBtnSend.setOnClickListener(this);
		mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
		chatting_mode_btn = (ImageView) findViewById(R.id.ivPopUp);
		volume = (ImageView) findViewById(R.id.volume);
		llVoiceIng = (LinearLayout) findViewById(R.id.llVoiceIng);
		llVoiceLoading = (LinearLayout) findViewById(R.id.llVoiceLoading);
		llVoiceShort = (LinearLayout) findViewById(R.id.llVoiceShort);
		mSensor = new SoundMeter2();
		etMsg = (EditText) findViewById(R.id.et_sendmessage);

		bBuy.setOnClickListener(this);
		// gvSelectPic comes from UploadPhotoActivity; taps on its tiles open the photo picker.
		gvSelectPic.setOnItemClickListener(new MyOnItemClickListener());
		chatting_mode_btn.setOnClickListener(new VTChangeListenner());
		mBtnRcd.setOnTouchListener(new MyOnTouchListener());
	}

	private void init() {
		// Clears pictures left over from an earlier chat so they are not sent with this one.
		MyGlobal.arrayUploadFile.clear();
		Intent i = getIntent();
		msgID = i.getStringExtra("msgID");
		userID = i.getStringExtra("userID");
		qaType = i.getStringExtra("qaType");

		if (qaType == null || qaType.length() == 0) {
			Toast.makeText(this, "无法获取会话类型", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		// Either msgID or userID is enough, because both are passed to getChatMsg.
		if ((msgID == null || msgID.length() == 0)
				&& (userID == null || userID.length() == 0)) {
			Toast.makeText(this, "无法获取会话ID", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}

		canLookMsg();
		showWait(true);
		new ServerConnection(1).execute();// 获取会话详情
	}

	/**
	 * 初始化广场样式
	 */
	private void initSquareView() {
		if (FORM_SQUARE.equals(qaType)) {
			bAddPic.setVisibility(View.GONE);
			chatting_mode_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化购买提问样式
	 */
	private void initBuyView() {
		// The buy bar appears only in patient mode when the first message's pay type is not "3";
		// nothing here hides it again.
		if (arrayQP.size() == 0) {
			return;
		}
		Question q = arrayQP.get(0);
		boolean priceFlag = true;

		if (q.getQaPayType().equals("3")) {
			priceFlag = false;
		}

		if (qaType.equals(FORM_PATIENT) && priceFlag) {
			rlBuy.setVisibility(View.VISIBLE);
		}
	}

	private void canLookMsg() {
		if (qaType.equals(FORM_PATIENT)) {
			tvHeaderRight.setVisibility(View.VISIBLE);
			tvHeaderRight.setText(R.string.chat_look);
			tvHeaderRight.setOnClickListener(this);
		}
	}

	@Override
	public void onStart() {
		isRun = true;
		IntentFilter filter = new IntentFilter();
		// Listens only while the screen is visible, since onStop unregisters the receiver.
		filter.addAction("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1");
		this.registerReceiver(receiver, filter);
		super.onStart();
	}

	@Override
	public void onStop() {
		isRun = false;
		this.unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		stop();
		if (adapter != null) {
			adapter.stopVoice();
		}
		super.onDestroy();
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Only action 10001 is handled; the payload bytes are decoded with the default charset
			// and parsed by getPushMsg.
			switch (bundle.getInt("action")) {

			case 10001:// 收到透传消息
				byte[] payload = bundle
						.getByteArray("payload");

				if (payload != null) {
					String data = new String(payload);
					PushMsg pm = getPushMsg(data);

					// Reloads only for type "7" pushes about this same conversation ID and
					// conversation type.
					if (pm.getType().equals("7")) {
						if (pm.getMsgID().equals(msgID)) {
							if (pm.getQaType().equals(qaType)) {
								updateMsgRecord();
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Full reload: dropping the adapter makes showData build a new one, and page 0 makes
	 * getChatMsgBack replace arrayQP.
	 */
	private void updateMsgRecord() {
		isRest = true;
		adapter = null;
		page = 0;
		new ServerConnection(1).execute();// 刷新会话详情
	}

	/**
	 * Page is not reset, so pull-to-refresh fetches the next older page and puts it in front.
	 */
	class MyRefreshListener implements MyListView.OnRefreshListener {
		public void onRefresh() {
			isRest = false;
			new ServerConnection(1).execute();// 刷新会话详情
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private String type = "";
		private String price = "0";
		private ArrayList<Question> msgs;

		public ServerConnection(int flag) {
			super();
			this.flag = flag;

			// Send type codes differ from the load codes below: doctor "3", patient "1", square
			// "2".
			if (qaType.equals(FORM_DOCTOR)) {
				type = "3";
			} else if (qaType.equals(FORM_PATIENT)) {
				type = "1";
			} else if (qaType.equals(FORM_SQUARE)) {
				type = "2";
			}
		}

		public ServerConnection(int flag, String price) {
			this(flag);
			this.price = price;
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				switch (flag) {
				case 1:
					// Load codes: doctor "1", square "3", anything else (patient) "2".
					String cType = "2";

					if (qaType.equals(FORM_DOCTOR)) {
						cType = "1";
					} else if (qaType.equals(FORM_SQUARE)) {
						cType = "3";
					}

					msgs = MyGlobal.netService.getChatMsg(cType,
							msgID, userID, page + 1);
					break;

				case 2:
					// The placeholder entry is not counted: 3 entries (2 pictures and the
					// placeholder) give 2 files, and 1 entry gives an empty array. Each picture is
					// scaled by ImgUtil.scal before upload.
					int size = MyGlobal.arrayUploadFile.size() - 1;
					if (size < 0) {
						size = 0;
					}

					MyUpload mu;
					File[] files = new File[size];

					for (int i = 0; i < size; i++) {
						mu = MyGlobal.arrayUploadFile.get(i);
						if (!mu.isAddPic()) {
							String filePath = mu.getFilePath();
							files[i] = ImgUtil.scal(filePath);
						}
					}
					
					msgs = MyGlobal.netService.sendChatMsg(
							type, msgID, userID, sendMsg, files, null);
					break;

				case 3:
					File voice = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ voiceName);
					msgs = MyGlobal.netService.sendChatMsg(
							type, msgID, userID, "", null, voice);
					break;

				case 4:
					MyGlobal.netService.sendPayMsg(
							"1", msgID, price);
					break;

				case 5:
					MyGlobal.netService.sendPayMsg(
							"2", msgID, price);
					break;
				}
				// Any exception becomes a toast with its message; results go through msgs, so the
				// returned array is always null.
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
			// The wait dialog and the list's refresh header are cleared for every flag, whether or
			// not the call failed.
			showWait(false);
			lvMsgList.onRefreshComplete();

			if (isError) {
				Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					getChatMsgBack(msgs);
					break;

				case 2:
					isRest = false;
					sendMsgBack(msgs);
					break;

				case 3:
					isRest = false;
					sendVoiceBack(msgs);
					break;

				case 4:
					sendPayMsgBack();
					break;

				case 5:
					sendPayMsgBack();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Toggles the picture panel; the placeholder is added only when the list is empty, so the grid
	 * always has an add-picture tile.
	 */
	private void toShowPic() {
		if (rlUpPic.getVisibility() == View.VISIBLE) {
			rlUpPic.setVisibility(View.GONE);
		} else {
			rlUpPic.setVisibility(View.VISIBLE);

			int size = MyGlobal.arrayUploadFile.size();
			if (size == 0) {
				MyUpload mu = new MyUpload();
				mu.setAddPic(true);
				MyGlobal.arrayUploadFile.add(mu);

				initGridView();
			}
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			MyUpload mu = MyGlobal.arrayUploadFile.get(position);
			int size = MyGlobal.arrayUploadFile.size();

			if (mu.isAddPic()) {
				// The size includes the placeholder entry itself.
				if (size > maxPic) {
					Toast.makeText(ChatActivity.this, "图片张数过多", Toast.LENGTH_SHORT).show();
				} else {
					toGetPhoto();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendMsg();
			break;

		case R.id.bAddPic:
			toShowPic();
			break;

		case R.id.bBuy:
			sendBuyMsg();
			break;

		case R.id.tvHeaderRight:
			showUserMsg();
			break;
		}
		// Lets UploadPhotoActivity handle its own views after the cases here.
		super.onClick(v);
	}

	private void sendBuyMsg() {
		if (arrayQP.size() == 0) {
			Toast.makeText(this, "不符合收费条件", Toast.LENGTH_SHORT).show();
		} else {
			Question q = arrayQP.get(0);

			// The payment targets the first message's ID, so msgID is overwritten here. Pay type
			// "1" asks for an amount filled in with qaPay; any other type asks to confirm
			// deducting one paid consultation.
			msgID = q.getMsgID();
			if (q.getQaPayType().equals("1")) {
				dEdit = new DialogEditText(ChatActivity.this);
				dEdit.setTitle("提示");
				dEdit.setText("请输入收费金额");
				dEdit.setEditText(q.getQaPay());
				dEdit.setOkButton("确认", new DialogEditOkListener());
			} else {
				dTip = new DialogTip(ChatActivity.this);
				dTip.setText("该用户已购买多次咨询服务，本次咨询扣除一次？");
				dTip.setOkButton("确认", new DialogTipOkListener());
			}
		}
	}

	private void showUserMsg() {
		if (userID == null || userID.length() == 0) {
			Toast.makeText(this, "无法获取患者ID", Toast.LENGTH_SHORT).show();
			return;
		}

		// The patient page address is stored in MyGlobal.webUrl before WebPatientActivity starts.
		MyGlobal.webUrl = MyGlobal.myPatientMsgUrl + userID + "/SId/"
				+ MyGlobal.session;
		Intent i = new Intent();
		i.putExtra("title", "患者资料");
		i.putExtra("userID", userID);
		i.setClass(ChatActivity.this, WebPatientActivity.class);
		startActivity(i);
	}

	/**
	 * 语音录制界面修改
	 */
	private void voiceEndUI() {
		llShowState.setVisibility(View.GONE);
		llVoiceIng.setVisibility(View.GONE);
		llDelVoice.setVisibility(View.GONE);
		llVoiceLoading.setVisibility(View.GONE);
		llVoiceShort.setVisibility(View.GONE);
		canShow = false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Recording works from the activity's own touch handler, comparing raw event coordinates
		// with the record button's position in the window.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}

		if (btn_vocie) {
			System.out.println("1");
			int[] location = new int[2];
			mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			// Cancel zone: for a button at y=1000, del_Y is 940, so release at y=930 deletes the
			// clip and release at y=950 sends it.
			int del_Y = btn_rc_Y - 60 ;
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;
				}
				System.out.println("2");
				// A press counts only below and right of the button's top-left corner.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					System.out.println("3");
					llShowState.setVisibility(View.VISIBLE);
					llVoiceLoading.setVisibility(View.VISIBLE);

					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								llVoiceLoading.setVisibility(View.GONE);
								llVoiceIng.setVisibility(View.VISIBLE);
								canShow = true;
							}
						}
					}, 500);

					startVoiceT = System.currentTimeMillis();
					start(voiceName);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成
				mBtnRcd.setText(R.string.chat_voice1);
				mBtnRcd.setBackgroundResource(R.drawable.chat_n);
				voiceEndUI();
				System.out.println("4");
				if (event.getY() <= del_Y) {
					stop();
					flag = 1;
					File file = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ voiceName);
					if (file.exists()) {
						file.delete();
					}
				} else {
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Whole seconds, so 900 ms becomes 0 and is rejected as too short. The short
					// notice stays for 300 ms before recording stops, and returning early skips
					// the indicator update below.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < 1) {
						isShosrt = true;
						llShowState.setVisibility(View.VISIBLE);
						llVoiceLoading.setVisibility(View.GONE);
						llVoiceShort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								stop();
								voiceEndUI();
								isShosrt = false;
							}
						}, 300);
						return false;
					}

					stop();
					sendVoice();
				}
			}
			// While recording, a finger at or above del_Y swaps the recording indicator for the
			// delete hint.
			if (event.getY() <= del_Y && flag == 2) {
				llVoiceIng.setVisibility(View.GONE);
				llDelVoice.setVisibility(View.VISIBLE);
			} else {
				if (canShow) {
					llVoiceIng.setVisibility(View.VISIBLE);
					llDelVoice.setVisibility(View.GONE);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Also called from onDestroy when nothing is recording; it resets the icon to the lowest
	 * level.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * 发送消息
	 */
	private void sendMsg() {
		sendMsg = etMsg.getText().toString().trim();
		int size = MyGlobal.arrayUploadFile.size();

		// Fewer than 2 entries means only the placeholder is there, so text is required when no
		// picture is chosen.
		if (size < 2 && (sendMsg == null || sendMsg.length() == 0)) {
			Toast.makeText(this, "无内容可发送", Toast.LENGTH_SHORT).show();
		} else {
			showWait(true);
			new ServerConnection(2).execute();
		}
	}

	/**
	 * 发送语音
	 */
	private void sendVoice() {
		showWait(true);
		new ServerConnection(3).execute();
	}

	private void updateDisplay(double signalEMA) {

		// Truncates the amplitude, with two values for each icon and 12 or more using the top one;
		// for example 5.7 becomes 5 and shows amp3.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	class MyOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only changes the button's look on touch; returning false leaves the event
			// unconsumed.
			mBtnRcd.setText(R.string.chat_voice2);
			mBtnRcd.setBackgroundResource(R.drawable.chat_p);
			return false;
		}
	}

	class VTChangeListenner implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Switching to voice also hides the text bar and the picture panel.
			if (btn_vocie) {
				mBtnRcd.setVisibility(View.GONE);
				mBottom.setVisibility(View.VISIBLE);
				btn_vocie = false;
				chatting_mode_btn
						.setImageResource(R.drawable.chatting_setmode_msg_btn);
			} else {
				mBtnRcd.setVisibility(View.VISIBLE);
				mBottom.setVisibility(View.GONE);
				rlUpPic.setVisibility(View.GONE);
				chatting_mode_btn
						.setImageResource(R.drawable.chatting_setmode_voice_btn);
				btn_vocie = true;
			}
		}
	}

	private void showData(boolean select) {
		if (adapter == null) {
			// The adapter wraps arrayQP itself, so later changes to the list show up on the next
			// showListViewData call.
			adapter = new MsgRecordAdapter(lvMsgList.getContext(),ChatActivity.this, arrayQP);
		}
		showListViewData(lvMsgList, adapter, null, isRest);
		if (select) {
			lvMsgList.setSelection(selectPosition);
		}
	}

	/**
	 * 获取会话详情(返回)
	 */
	private void getChatMsgBack(ArrayList<Question> msgs) {
		// The first load moves page from 0 to 1 and replaces the list. A later pull moves it from
		// 1 to 2; with 20 old and 20 new messages, selectPosition becomes 20.
		page++;
		if (page == 1) {
			arrayQP.clear();
			arrayQP.addAll(msgs);
			showData(false);
		} else {
			int oldSize = arrayQP.size();
			arrayQP.addAll(0, msgs);
			int newSize = arrayQP.size();

			selectPosition = newSize - oldSize;
			showData(true);
		}

		initBuyView();
	}

	/**
	 * 发送文字消息(返回)
	 */
	private void sendMsgBack(ArrayList<Question> msgs) {
		// After a text send, the upload list is reset to just the placeholder and the grid is
		// redrawn, then the reply is appended as for voice.
		etMsg.setText("");
		MyGlobal.arrayUploadFile.clear();

		MyUpload mu = new MyUpload();
		mu.setAddPic(true);
		MyGlobal.arrayUploadFile.add(mu);
		initGridView();

		sendVoiceBack(msgs);
	}

	/**
	 * 发送语音消息(返回)
	 */
	private void sendVoiceBack(ArrayList<Question> msgs) {
		// Messages returned by the server are added at the end of the list.
		arrayQP.addAll(msgs);
		showData(false);
	}

	/**
	 * 发送支付消息(返回)
	 */
	private void sendPayMsgBack() {
		// After a payment, the whole conversation is reloaded from page 1.
		updateMsgRecord();
	}

	class DialogEditOkListener implements DialogEditText.MyButtonClick {
		public void click() {
			String p = dEdit.getEditText().toString().trim();
			// The amount must parse as a float greater than 0; it is sent as the float's text, so
			// "12" is sent as "12.0".
			if (p == null || p.length() == 0) {
				Toast.makeText(ChatActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
			} else {
				float price = 0;
				try {
					price = Float.valueOf(p);
				} catch (Exception e) {
					Toast.makeText(ChatActivity.this,
							"请输入正确的金额[EXCEPTION]" + price, Toast.LENGTH_SHORT).show();
					return;
				}

				if (price <= 0) {
					Toast.makeText(ChatActivity.this,
							"请输入正确的金额[FLOAT]:" + price, Toast.LENGTH_SHORT).show();
				} else {
					showWait(true);
					new ServerConnection(4, price + "").execute();
				}
			}
		}
	}

	class DialogTipOkListener implements DialogTip.MyButtonClick {
		public void click() {
			showWait(true);
			new ServerConnection(5, "0").execute();
		}
	}
}
