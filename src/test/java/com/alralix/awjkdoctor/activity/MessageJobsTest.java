package com.alralix.awjkdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alralix.awjkdoctor.AppRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** J27 to J29: the message lists, their records and replies, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	private StandInServer server;
	private Context app;

	@Before
	public void login() throws Exception {
		server = AppRun.freshServer();
		app = RuntimeEnvironment.getApplication();
		AppRun.login(app, "doctor1", "pass1");
	}

	/** What a list shows, laid out. */
	private static String shown(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return AppRun.texts(lv);
	}

	private static void waitShows(ListView lv, String text) {
		AppRun.waitFor(() -> shown(lv).contains(text));
	}

	/** The patient of a thread writes a text message (as the patient's app would). */
	private void patientWrites(String qaId, String userId, String text) throws Exception {
		JSONObject t = server.find("threads", "qa_id", qaId);
		String id = server.seq("msg");
		t.getJSONArray("messages").put(new JSONObject().put("id", id).put("from", "user:" + userId).put("insert_time", StandInServer.now())
				.put("info", new JSONArray().put(new JSONObject().put("qa_data_id", id).put("data_type", "1").put("qa_content", text))));
	}

	private static void push(Context app, String type, String qaId) {
		app.sendBroadcast(new Intent("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1").putExtra("action", 10001)
				.putExtra("payload", ("{\"type\":\"" + type + "\",\"dialogue_id\":\"" + qaId + "\"}").getBytes()));
	}

	/** Opens the reply screen the record starts, sends text and hands result 11 back to the record. */
	private static <T extends Activity> void reply(Activity record, Class<T> screen, String text) {
		record.findViewById(R.id.buttonSendMsg).performClick();
		Intent in = shadowOf(record).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), in.getComponent().getClassName());
		T send = Robolectric.buildActivity(screen, in).setup().get();
		((EditText) send.findViewById(R.id.etDes)).setText(text);
		send.findViewById(R.id.buttonSendQ).performClick();
		AppRun.waitFor(send::isFinishing);
		assertEquals(11, shadowOf(send).getResultCode());
		shadowOf(record).receiveResult(in, 11, null);
	}

	@Test
	public void j27_patientMessages_tabs_record_reply_push() throws Exception {
		MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lvQuestion);
		waitShows(lv, "刘患者");
		list.findViewById(R.id.rbIs).performClick();
		waitShows(lv, "陈患者");
		assertTrue(!shown(lv).contains("刘患者"));
		list.findViewById(R.id.rbNo).performClick();
		waitShows(lv, "刘患者");

		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		MsgRecordActivity record = Robolectric.buildActivity(MsgRecordActivity.class, open).setup().get();
		ListView msgs = (ListView) record.findViewById(R.id.lvMsgList);
		waitShows(msgs, "王医生，我什么时候复查");
		reply(record, SendMsgActivity.class, "下周三上午来复查");
		waitShows(msgs, "下周三上午来复查");

		patientWrites("9", "2", "好的，谢谢");
		push(app, "2", "9");
		waitShows(msgs, "好的，谢谢");
	}
}
