package com.alralix.awjkdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.webkit.WebView;

import com.alralix.awjkdoctor.AppRun;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * J30 to J34: experts, forum and doctor screens from the home menu's "专家会诊", logged in as
 * doctor1, against the server stand-in; and the faults mended in IllListActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertJobsTest {
	private StandInServer server;
	private static Intent started;

	@Before
	public void server() throws Exception {
		server = AppRun.freshServer();
		AppRun.login(RuntimeEnvironment.getApplication(), "doctor1", "pass1");
	}

	@Test
	public void j30_subForumsCommitteeEntriesDoctorsForumAndWebPage() throws Exception {
		JSONArray ids = addDoctors(21, "103");
		server.add("committee_members", new JSONObject().put("forum", "201").put("position_code", "3")
				.put("position_name", "通讯委员").put("doctor_ids", ids));
		ExpertConstructActivity entries = committee();
		assertEquals("心血管专委会委员会", text(entries, R.id.tvHeaderCenterTitle));
		ListView lv = entries.findViewById(R.id.lvExpertConstruct);
		click(lv, 1);
		ExpertConstructListActivity members = next(entries, ExpertConstructListActivity.class);
		ListView ml = members.findViewById(R.id.lvExpert);
		AppRun.waitFor(() -> ml.getAdapter() != null && ml.getAdapter().getCount() == 22);
		String shown = AppRun.texts(ml);
		assertTrue(shown, shown.contains("主任委员\n张医生") && shown.contains("委员\n王医生"));
		members.findViewById(R.id.loadMoreData).performClick();
		AppRun.waitFor(() -> ml.getAdapter().getCount() == 26);
		click(lv, 2);
		assertEquals("201", next(entries, ForumListActivity.class).getIntent().getStringExtra("sfID"));
		click(lv, 3);
		WebActivity web = next(entries, WebActivity.class);
		assertEquals(server.domain() + "web/index/Association/Intro/code/201",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void j31_forumThreadsReplyAndNewPostWithPicture() throws Exception {
		for (int i = 0; i < 20; i++)
			server.add("threads", new JSONObject().put("qa_id", server.nextId("threads", "qa_id")).put("kind", "bbs")
					.put("category_code", "201").put("doctor_id", "3").put("title", "旧帖" + i).put("insert_time", "1714000000"));
		ExpertConstructActivity entries = committee();
		click(entries.findViewById(R.id.lvExpertConstruct), 2);
		ForumListActivity forum = next(entries, ForumListActivity.class);
		ListView ql = forum.findViewById(R.id.lvQList);
		AppRun.waitFor(() -> ql.getAdapter() != null && ql.getAdapter().getCount() == 22);
		forum.findViewById(R.id.loadMoreData).performClick();
		AppRun.waitFor(() -> ql.getAdapter().getCount() == 23);
		pull(ql);
		AppRun.waitFor(() -> ql.getAdapter().getCount() == 22);
		forum.findViewById(R.id.loadMoreData).performClick();
		AppRun.waitFor(() -> ql.getAdapter().getCount() == 23);

		click(ql, 21);
		ForumPostContentActivity thread = next(forum, ForumPostContentActivity.class);
		ListView tl = thread.findViewById(R.id.lvQuestionParticular);
		AppRun.waitFor(() -> tl.getAdapter() != null && tl.getAdapter().getCount() == 3);
		assertTrue(AppRun.texts(tl).contains("大家怎么看新指南"));
		thread.findViewById(R.id.buttonRes).performClick();
		SubmitPostActivity reply = next(thread, SubmitPostActivity.class);
		Intent asked = started;
		((EditText) reply.findViewById(R.id.etDes)).setText("I agree");
		reply.findViewById(R.id.buttonSendQ).performClick();
		AppRun.waitFor(reply::isFinishing);
		shadowOf(thread).receiveResult(asked, shadowOf(reply).getResultCode(),
				shadowOf(reply).getResultIntent());
		AppRun.waitFor(() -> tl.getAdapter().getCount() == 4 && AppRun.texts(tl).contains("I agree"));

		forum.findViewById(R.id.llButton).performClick();
		SubmitNewPostActivity post = next(forum, SubmitNewPostActivity.class);
		AppRun.waitFor(() -> text(post, R.id.tvForumName).equals("心血管专委会"));
		((EditText) post.findViewById(R.id.etTitle)).setText("New guideline");
		((EditText) post.findViewById(R.id.etDes)).setText("Read it");
		post.findViewById(R.id.buttonSelectPic).performClick();
		post.findViewById(R.id.buttonPic).performClick();
		Uri pic = Uri.parse("content://gallery/pics/7");
		shadowOf(post.getContentResolver()).setCursor(pic, new BaseCursor() {
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return "stubs/server/files/q1.png";
			}
		});
		shadowOf(post.getContentResolver()).registerInputStream(pic, new FileInputStream("stubs/server/files/q1.png"));
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(pic));
		assertEquals(1, ((AdapterView<?>) post.findViewById(R.id.gvSelectPic)).getAdapter().getCount());
		post.findViewById(R.id.tvForumName).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		post.findViewById(R.id.buttonSendQ).performClick();
		ForumListActivity other = next(post, ForumListActivity.class);
		assertEquals("消化专委会", text(other, R.id.tvHeaderCenterTitle));
		ListView ol = other.findViewById(R.id.lvQList);
		AppRun.waitFor(() -> ol.getAdapter() != null && AppRun.texts(ol).contains("New guideline\n王医生"));
		JSONObject t = server.find("threads", "title", "New guideline");
		assertEquals("202", t.getString("category_code"));
		JSONArray info = t.getJSONArray("messages").getJSONObject(0).getJSONArray("info");
		assertEquals("Read it", info.getJSONObject(0).getString("qa_content"));
		assertEquals("2", info.getJSONObject(1).getString("data_type"));
	}

	/** Adds n checked doctors of one disease category at hospital 2; their ids. */
	private JSONArray addDoctors(int n, String category) throws Exception {
		JSONArray ids = new JSONArray();
		for (int i = 0; i < n; i++) {
			String id = server.nextId("doctors", "doctor_id");
			server.add("doctors", new JSONObject().put("doctor_id", id).put("name", "医生" + id).put("hospital_id", "2")
					.put("categories", new JSONArray().put(category)));
			ids.put(id);
		}
		return ids;
	}

	/** Home menu "专家会诊" → the sub-forums → the first one's committee entries, loaded. */
	private static ExpertConstructActivity committee() {
		ExpertActivity experts = experts();
		ListView lv = experts.findViewById(R.id.lvExpert);
		AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertTrue(AppRun.texts(lv).contains("心血管专委会\n消化专委会"));
		click(lv, 0);
		ExpertConstructActivity entries = next(experts, ExpertConstructActivity.class);
		ListView el = entries.findViewById(R.id.lvExpertConstruct);
		AppRun.waitFor(() -> el.getAdapter() != null && el.getAdapter().getCount() == 4);
		assertTrue(AppRun.texts(el).contains("委员名单\n专家论坛\n专委会简介"));
		return entries;
	}

	private static ExpertActivity experts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> gv = main.findViewById(R.id.gvMenu);
		AppRun.waitFor(() -> gv.getChildCount() == 6);
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		for (int i = 0; i < gv.getChildCount(); i++)
			if (AppRun.texts(gv.getChildAt(i)).contains("专家会诊"))
				click(gv, i);
		return next(main, ExpertActivity.class);
	}

	private static void click(AdapterView<?> v, int position) {
		v.performItemClick(null, position, position);
	}

	/** The next screen the activity starts (waiting for its background work), created from its intent. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private static String text(Activity a, int id) {
		return AppRun.texts(a.findViewById(id)).trim();
	}

	/** Pulls the list's refresh header down (the list first scrolls to its top) and lets go. */
	private static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 500; y <= 2500; y += 500)
			lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2500, 0));
	}
}
