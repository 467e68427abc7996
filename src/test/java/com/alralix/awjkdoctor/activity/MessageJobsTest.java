package com.alralix.awjkdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alralix.awjkdoctor.AppRun;
import com.alralix.awjkdoctor.adapter.MsgListAdapter;
import com.alralix.awjkdoctor.entity.QuestionContent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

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
		// Exact 480 by 40000 pixels makes the ListView tall enough to build a child view for every
		// row in these tests (a little over twenty), not just a phone screen's worth. Without
		// that, texts would miss the lower rows.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		// A ListView attaches its row views only during layout, so measure alone would leave texts
		// reading stale or missing rows.
		lv.layout(0, 0, 480, 40000);
		return AppRun.texts(lv);
	}

	private static void waitShows(ListView lv, String text) {
		// shown re-lays the list out on every poll, so rows added later by background loads are
		// picked up.
		AppRun.waitFor(() -> shown(lv).contains(text));
	}

	private static <T extends Activity> T listScreen(Class<T> screen) {
		return listScreen(screen, null);
	}

	private static <T extends Activity> T listScreen(Class<T> screen, Intent intent) {
		// setup runs the full create, start and resume sequence, so the screen's first server load
		// starts here. A null intent is used for screens that need no extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps a list's row and opens the record screen it starts. */
	private static <T extends Activity> T openRow(Activity list, ListView lv, int position, Class<T> record) {
		// Because shown laid everything out from row 0, the child index equals the adapter
		// position, header rows included.
		lv.performItemClick(lv.getChildAt(position), position, 0);
		// The list only queues the record screen's intent, so it is taken from the shadow and
		// built here with the same extras the list put in it.
		return Robolectric.buildActivity(record, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static String loaded(Activity a, ListView lv) {
		// rlWait is the screen's wait layer; once it is hidden, the first load has finished and
		// the rows can be read.
		AppRun.waitFor(() -> a.findViewById(R.id.rlWait).getVisibility() != View.VISIBLE);
		return shown(lv);
	}

	/** The other side of a thread ("user:id" or "doctor:id") writes a text message (as its app would). */
	private void writes(String qaId, String from, String text) throws Exception {
		JSONObject t = server.find("threads", "qa_id", qaId);
		// One sequence value serves as both the message id and its single content item's
		// qa_data_id.
		String id = server.seq("msg");
		// The message goes straight into the thread's stored messages array, so an open screen
		// shows it only after it fetches again (pull or push).
		t.getJSONArray("messages").put(new JSONObject().put("id", id).put("from", from).put("insert_time", StandInServer.now())
				.put("info", new JSONArray().put(new JSONObject().put("qa_data_id", id).put("data_type", "1").put("qa_content", text))));
	}

	private static byte[] read(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			// Turning IOException into AssertionError lets callers use read without a throws
			// clause; a missing file fails the test at once.
			throw new AssertionError(e);
		}
	}

	/** Pulls the list down far enough to release into a refresh. */
	private static void pull(ListView lv) {
		// The three events go to onTouchEvent directly with increasing times 0, 10 and 20. The
		// 1490-pixel drag from y 10 to y 1500 is held on release, which is the "far enough" that
		// triggers a refresh.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	/** A new unanswered patient message thread on the server. */
	private void newPatientThread(String doctorId, String userId) throws Exception {
		server.add("threads", new JSONObject().put("qa_id", server.nextId("threads", "qa_id")).put("kind", "user_msg")
				.put("doctor_id", doctorId).put("user_id", userId).put("title", "留言").put("insert_time", StandInServer.now())
				.put("status", "1").put("messages", new JSONArray()));
	}

	private static void push(Context app, String type, String qaId) {
		// The payload is a JSON object with the message type and the thread's dialogue_id, sent as
		// bytes. The tests use type "2" for patient threads and "4" for family threads.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1").putExtra("action", 10001)
				.putExtra("payload", ("{\"type\":\"" + type + "\",\"dialogue_id\":\"" + qaId + "\"}").getBytes()));
	}

	/**
	 * Opens the reply screen the record starts, sends text (and a gallery picture when given) and
	 * hands result 11 back to the record.
	 */
	private static <T extends Activity> void reply(Activity record, Class<T> screen, String text, String picture) throws IOException {
		// The record screen's send button only starts the reply screen; its class is checked
		// before building it.
		record.findViewById(R.id.buttonSendMsg).performClick();
		Intent in = shadowOf(record).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		T send = Robolectric.buildActivity(screen, in).setup().get();
		((EditText) send.findViewById(R.id.etDes)).setText(text);
		if (picture != null) {
			// Both buttons are tapped in turn to reach the gallery pick, which the screen starts
			// for a result.
			send.findViewById(R.id.buttonSelectPic).performClick();
			send.findViewById(R.id.buttonPic).performClick();
			// The for-result intent is kept so receiveResult below carries the request code the
			// screen expects in onActivityResult.
			Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, new File(picture).getName());
			// A MediaStore row is inserted and its DATA path queried, so the real picture bytes
			// sit at the path the send screen will resolve from the returned uri.
			Uri uri = send.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			try (Cursor c = send.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				c.moveToFirst();
				File f = new File(c.getString(0));
				// The path Robolectric reports may be in a directory that does not exist yet;
				// without mkdirs the write would fail.
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), read(picture));
			}
			shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		}
		send.findViewById(R.id.buttonSendQ).performClick();
		// The send screen finishes only after it has sent, so waiting on isFinishing also waits
		// for the upload.
		AppRun.waitFor(send::isFinishing);
		assertEquals(11, shadowOf(send).getResultCode());
		// Robolectric does not pass results between separately built activities, so result 11 is
		// given to the record by hand; its reply then appears in the awaited list.
		shadowOf(record).receiveResult(in, 11, null);
	}

	@Test
	public void j27_patientMessages_tabs_record_reply_push() throws Exception {
		// Twenty new unanswered threads for doctor 1 fill the first page, which pushes the
		// expected patient's thread onto the second page.
		for (int i = 0; i < 20; i++)
			newPatientThread("1", "3");
		MsgListActivity list = listScreen(MsgListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lvQuestion);
		// Only the first page is loaded, so the patient expected later must not be there yet.
		assertTrue(!loaded(list, lv).contains("刘患者"));
		list.findViewById(R.id.rbIs).performClick();
		String replied = loaded(list, lv);
		// The replied tab shows a different set of threads.
		assertTrue(replied.contains("陈患者") && !replied.contains("刘患者"));
		list.findViewById(R.id.rbNo).performClick();
		loaded(list, lv);
		// buttonMore stays disabled while the next page loads, so waiting for it to be enabled
		// again waits for that page.
		list.buttonMore.performClick();
		AppRun.waitFor(list.buttonMore::isEnabled);
		// The expected patient is now the last row, just above the "更多" footer.
		assertTrue(shown(lv).endsWith("刘患者\n更多\n"));

		// Twenty new messages in thread 9 fill the record's first page, so the thread's older
		// seeded message is only reached by pulling.
		for (int i = 1; i <= 20; i++)
			writes("9", "user:2", "第" + i + "条");
		// Position 21 is a second-page row, past the twenty seeded threads.
		MsgRecordActivity record = openRow(list, lv, 21, MsgRecordActivity.class);
		ListView msgs = (ListView) record.findViewById(R.id.lvMsgList);
		waitShows(msgs, "第20条");
		assertTrue(!shown(msgs).contains("王医生，我什么时候复查"));
		// In a record screen, a pull loads older messages.
		pull(msgs);
		waitShows(msgs, "王医生，我什么时候复查");
		reply(record, SendMsgActivity.class, "下周三上午来复查", null);
		waitShows(msgs, "下周三上午来复查");

		writes("9", "user:2", "好的，谢谢");
		// Type "2" with dialogue_id 9 makes the open record fetch again, bringing in the message
		// just written.
		push(app, "2", "9");
		waitShows(msgs, "好的，谢谢");
	}

	/** Twenty more threads of the kind, doctor 1 on one side (as doctor_id or the field): a second page. */
	private void secondPage(String kind, String doctorId, String field, String id) throws Exception {
		for (int i = 0; i < 20; i++)
			server.add("threads", new JSONObject().put("qa_id", server.nextId("threads", "qa_id")).put("kind", kind)
					.put("doctor_id", doctorId).put(field, id)
					.put("title", "第" + i + "次").put("insert_time", StandInServer.now()));
	}

	private static void more(Activity list, ListView lv) {
		// moreInBackground is given the list and its loadMoreData footer to fetch the next page.
		AppRun.moreInBackground(lv, list.findViewById(R.id.loadMoreData));
		// The wrapped adapter counts data rows only: 21 means the twenty seeded threads plus one
		// existing thread, with headers and footers left out.
		AppRun.waitFor(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 21);
	}

	@Test
	public void j28_doctorMessages_record_replyWithPicture() throws Exception {
		// doctor_id "2" with peer_id "1" puts doctor 1 on the peer side of each thread.
		secondPage("doctor", "2", "peer_id", "1");
		MsgListDoctorActivity list = listScreen(MsgListDoctorActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lvMsg);
		assertTrue(loaded(list, lv).contains("李医生"));
		more(list, lv);
		MsgRecordDoctorActivity record = openRow(list, lv, 21, MsgRecordDoctorActivity.class);
		ListView msgs = (ListView) record.findViewById(R.id.lvMsgList);
		waitShows(msgs, "有个高血压病例想请您会诊");
		// This reply also attaches the given picture through the gallery path in reply.
		reply(record, SendMsgForDoctorActivity.class, "可以，请把检查结果发来", "stubs/server/files/q1.png");
		waitShows(msgs, "可以，请把检查结果发来");
		// The newest entry's second content item is the picture; data type "2" marks it as one.
		QuestionContent pic = (QuestionContent) record.arrayQP.get(record.arrayQP.size() - 1).getContents().get(1);
		assertEquals("2", pic.getDataType());
	}

	@Test
	public void j29_familyDoctor_record_reply_push_backHome() throws Exception {
		secondPage("family", "1", "user_id", "3");
		FamilyDoctorMsgListActivity list = listScreen(FamilyDoctorMsgListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lvMsgList);
		assertTrue(loaded(list, lv).contains("杨患者"));
		more(list, lv);
		FamilyDoctorMsgActivity record = openRow(list, lv, 21, FamilyDoctorMsgActivity.class);
		ListView msgs = (ListView) record.findViewById(R.id.lvMsgList);
		waitShows(msgs, "老人咳嗽一周了");
		reply(record, SendMsgByFamilyDoctorActivity.class, "多喝水，明天来门诊", null);
		waitShows(msgs, "多喝水，明天来门诊");

		writes("11", "user:3", "好的，明天上午去");
		// Type "4" is the push for a family-doctor thread.
		push(app, "4", "11");
		waitShows(msgs, "好的，明天上午去");

		record.findViewById(R.id.bHeaderBack).performClick();
		// The header back button opens the home tab screen and finishes the record instead of just
		// returning.
		assertEquals(MyTabActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
		assertTrue(record.isFinishing());
	}

	/** A record screen opened on a side with no messages yet, loaded. */
	private static ListView emptyRecord(Class<? extends Activity> screen, String extra, String id) {
		// extra is userID or doctorID, naming a side that has no thread yet.
		ListView msgs = (ListView) listScreen(screen, new Intent().putExtra(extra, id)).findViewById(R.id.lvMsgList);
		// The adapter is set once the empty load completes, so a non-null adapter means loaded
		// even with no rows.
		AppRun.waitFor(() -> msgs.getAdapter() != null);
		return msgs;
	}

	/** Then that side writes first: a pull of the empty record loads it whole. */
	private void pullShows(ListView msgs, JSONObject thread, String from, String text) throws Exception {
		if (thread.optString("qa_id").isEmpty())
			server.add("threads", thread.put("qa_id", server.nextId("threads", "qa_id")).put("doctor_id", "1").put("messages", new JSONArray()));
		writes(thread.getString("qa_id"), from, text);
		pull(msgs);
		waitShows(msgs, text);
	}

	@Test
	public void j27_j28_j29_pullingAnEmptyRecordLoadsIt() throws Exception {
		ListView msgs = emptyRecord(MsgRecordActivity.class, "userID", "3");
		pullShows(msgs, new JSONObject().put("kind", "user_msg").put("user_id", "3"), "user:3", "医生您好");
		msgs = emptyRecord(MsgRecordDoctorActivity.class, "doctorID", "4");
		pullShows(msgs, server.find("threads", "peer_id", "4"), "doctor:4", "王医生好");
		msgs = emptyRecord(FamilyDoctorMsgActivity.class, "userID", "2");
		pullShows(msgs, new JSONObject().put("kind", "family").put("user_id", "2"), "user:2", "孩子发烧了");
	}

	/** Pulling an empty list loads it whole; a later pull shows the new rows on top. */
	@Test
	public void j27_pullToRefresh_emptyThenNewRowsOnTop() throws Exception {
		// doctor2 starts with no patient threads, as the next assertion checks.
		AppRun.login(app, "doctor2", "pass2");
		MsgListActivity list = listScreen(MsgListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lvQuestion);
		assertTrue(!loaded(list, lv).contains("患者"));
		newPatientThread("2", "4");
		pull(lv);
		// After the pull, the "刷新" header is followed by the one new row.
		assertTrue(loaded(list, lv).endsWith("刷新\n周患者\n"));
		newPatientThread("2", "1");
		newPatientThread("2", "3");
		// The old rows' text is still shown during a refresh, so the test waits for a new adapter
		// instance rather than for text.
		MsgListAdapter before = list.adapter;
		pull(lv);
		AppRun.waitFor(() -> list.adapter != before);
		// Rows are listed newest first, so the two new threads come above the earlier one.
		assertTrue(shown(lv).endsWith("刷新\n杨患者\n陈患者\n周患者\n"));
	}
}
