/*
 * Exercises the expert, forum and doctor-search screens, starting from MainActivity's menu,
 * against a server from AppRun.freshServer with doctor1 logged in. The helpers chain screens:
 * experts finds the "专家会诊" cell, committee and doctorSearch go one step further, and detail
 * searches by name and opens the single result. next waits for the background work to start a
 * screen, stores that intent in the static started field, checks its class and builds the screen
 * with setup(), which includes layout. List counts here are raw adapter counts that include header
 * and footer views, and click positions count the header too. pull fakes a slow drag so the
 * refresh header triggers a reload of the first page.
 */
package com.alralix.awjkdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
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
 * doctor1, against the server stand-in; and the disease list (IllListActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertJobsTest {
	private StandInServer server;
	/**
	 * Written by every next call. j31 reads it straight after opening the reply screen, before any
	 * later next overwrites it, so it can pass it to receiveResult.
	 */
	private static Intent started;

	/**
	 * A fresh server and login per test keep the added doctors, threads and follows from leaking
	 * between tests.
	 */
	@Before
	public void server() throws Exception {
		server = AppRun.freshServer();
		AppRun.login(RuntimeEnvironment.getApplication(), "doctor1", "pass1");
	}

	@Test
	public void j30_subForumsCommitteeEntriesDoctorsForumAndWebPage() throws Exception {
		// The 21 new doctor ids become the members of a committee position in forum 201.
		JSONArray ids = addDoctors(21, "103");
		server.add("committee_members", new JSONObject().put("forum", "201").put("position_code", "3")
				.put("position_name", "通讯委员").put("doctor_ids", ids));
		ExpertConstructActivity entries = committee();
		assertEquals("心血管专委会委员会", text(entries, R.id.tvHeaderCenterTitle));
		ListView lv = entries.findViewById(R.id.lvExpertConstruct);
		click(lv, 1);
		ExpertConstructListActivity members = next(entries, ExpertConstructListActivity.class);
		ListView ml = members.findViewById(R.id.lvExpert);
		// 22 counts the first page with its header and footer views, and more brings the count to
		// 26.
		AppRun.waitFor(() -> ml.getAdapter() != null && ml.getAdapter().getCount() == 22);
		String shown = AppRun.texts(ml);
		assertTrue(shown, shown.contains("主任委员\n张医生") && shown.contains("委员\n王医生"));
		members.findViewById(R.id.loadMoreData).performClick();
		AppRun.waitFor(() -> ml.getAdapter().getCount() == 26);
		// The entries screen is still alive, so its list can be clicked again. Positions 1 to 3
		// are the three entries after the header at 0.
		click(lv, 2);
		assertEquals("201", next(entries, ForumListActivity.class).getIntent().getStringExtra("sfID"));
		click(lv, 3);
		WebActivity web = next(entries, WebActivity.class);
		// The intro page URL is the server's domain, the intro path, and the forum code 201.
		assertEquals(server.domain() + "web/index/Association/Intro/code/201",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void j31_forumThreadsReplyAndNewPostWithPicture() throws Exception {
		// nextId gives each added thread a fresh qa_id, so these 20 threads do not collide with
		// threads that already exist.
		for (int i = 0; i < 20; i++)
			server.add("threads", new JSONObject().put("qa_id", server.nextId("threads", "qa_id")).put("kind", "bbs")
					.put("category_code", "201").put("doctor_id", "3").put("title", "旧帖" + i).put("insert_time", "1714000000"));
		ExpertConstructActivity entries = committee();
		click(entries.findViewById(R.id.lvExpertConstruct), 2);
		ForumListActivity forum = next(entries, ForumListActivity.class);
		ListView ql = forum.findViewById(R.id.lvQList);
		// 22 is a page of 20 with header and footer. 23 after more means page two brought one more
		// thread.
		AppRun.waitFor(() -> ql.getAdapter() != null && ql.getAdapter().getCount() == 22);
		AppRun.moreInBackground(ql, forum.findViewById(R.id.loadMoreData));
		AppRun.waitFor(() -> ql.getAdapter().getCount() == 23);
		click(ql, 21);
		ForumPostContentActivity thread = next(forum, ForumPostContentActivity.class);
		ListView tl = thread.findViewById(R.id.lvQuestionParticular);
		AppRun.waitFor(() -> tl.getAdapter() != null && tl.getAdapter().getCount() == 3);
		assertTrue(AppRun.texts(tl).contains("李医生"));
		assertTrue(AppRun.texts(tl).contains("大家怎么看新指南的目标值"));
		thread.findViewById(R.id.buttonRes).performClick();
		SubmitPostActivity reply = next(thread, SubmitPostActivity.class);
		// Taken now, because the next calls after this one replace started.
		Intent asked = started;
		((EditText) reply.findViewById(R.id.etDes)).setText("I agree");
		reply.findViewById(R.id.buttonSendQ).performClick();
		AppRun.waitFor(reply::isFinishing);
		shadowOf(thread).receiveResult(asked, shadowOf(reply).getResultCode(),
				shadowOf(reply).getResultIntent());
		AppRun.waitFor(() -> tl.getAdapter().getCount() == 4 && AppRun.texts(tl).contains("I agree"));
		// Pulling the forum list reloads only the first page, which drops the count back from 23
		// to 22.
		pull(ql);
		AppRun.waitFor(() -> ql.getAdapter().getCount() == 22);

		forum.findViewById(R.id.llButton).performClick();
		SubmitNewPostActivity post = next(forum, SubmitNewPostActivity.class);
		AppRun.waitFor(() -> text(post, R.id.tvForumName).equals("心血管专委会"));
		((EditText) post.findViewById(R.id.etTitle)).setText("New guideline");
		((EditText) post.findViewById(R.id.etDes)).setText("Read it");
		post.findViewById(R.id.buttonSelectPic).performClick();
		// This starts a picker intent, answered below by hand. The cursor gives index 0 for any
		// column and a local file path for the picture, and the registered stream supplies its
		// bytes.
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
		// One picked picture gives one cell in the selection grid.
		assertEquals(1, ((AdapterView<?>) post.findViewById(R.id.gvSelectPic)).getAdapter().getCount());
		post.findViewById(R.id.tvForumName).performClick();
		// Item 1 in the forum chooser is the second forum. The post is saved there with
		// category_code 202, and its list opens after sending.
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
		// The post's first message holds the text as info item 0 and the picture as info item 1,
		// with data_type "2".
		assertEquals("2", info.getJSONObject(1).getString("data_type"));
	}

	@Test
	public void j32_doctorSearchByMenuHospitalAndName() throws Exception {
		DoctorSearchActivity search = doctorSearch();
		AdapterView<?> grid = search.findViewById(R.id.gvButton);
		// Cell 0 is the first department, whose list shows two doctors.
		click(grid, 0);
		assertEquals("王医生 张医生", names(next(search, DoctorListActivity.class)));
		search.findViewById(R.id.buttonFindByHospital).performClick();
		HospitalListActivity hospitals = next(search, HospitalListActivity.class);
		assertEquals("医院列表(2)", text(hospitals, R.id.tvHeaderCenterTitle));
		ListView hl = hospitals.findViewById(R.id.lvHospitalList);
		assertTrue(AppRun.texts(hl).contains("第一人民医院(2)\n中心医院(1)"));
		// Position 2 is the second hospital row after the header.
		click(hl, 2);
		assertEquals("李医生", names(next(hospitals, DoctorListActivity.class)));
		((EditText) search.findViewById(R.id.etSearch)).setText("张");
		search.findViewById(R.id.btnS).performClick();
		DoctorListActivity byName = next(search, DoctorListActivity.class);
		assertEquals("医生列表(1)", text(byName, R.id.tvHeaderCenterTitle));
		assertEquals("张医生", names(byName));
	}

	/** IllListActivity: its grid has no header row, and DoctorListActivity reads "type" as a String. */
	@Test
	public void illList_firstDiseaseOpensItsDoctors_andTheirListKeepsTheTypeOnMoreAndRefresh() throws Exception {
		// The title reads 23 after 21 doctors are added to 101, so two such doctors existed
		// before. The first page then shows 20 rows plus header and footer (22), and page two adds
		// the remaining 3 (25).
		addDoctors(21, "101");
		DoctorSearchActivity search = doctorSearch();
		// Cell 2 is the "更多" cell, which opens the full disease grid.
		click(search.findViewById(R.id.gvButton), 2);
		IllListActivity ills = next(search, IllListActivity.class);
		AdapterView<?> grid = ills.findViewById(R.id.gvButton);
		AppRun.waitFor(() -> grid.getChildCount() == 3);
		assertTrue(AppRun.texts(grid).contains("心血管内科\n消化内科\n内分泌科"));
		// The grid has no header row, so position 0 is the first disease, 101.
		click(grid, 0);
		DoctorListActivity list = next(ills, DoctorListActivity.class);
		assertEquals("101", list.getIntent().getStringExtra("key"));
		assertEquals("医生列表(23)", text(list, R.id.tvHeaderCenterTitle));
		ListView lv = list.findViewById(R.id.lvDoctorList);
		assertEquals(22, lv.getAdapter().getCount());
		list.findViewById(R.id.loadMoreData).performClick();
		AppRun.waitFor(() -> lv.getAdapter().getCount() == 25);
		pull(lv);
		// A pull reloads page one only, dropping the count back to 22.
		AppRun.waitFor(() -> lv.getAdapter().getCount() == 22);
		assertTrue(AppRun.texts(lv).contains("王医生"));
	}

	/** The doctor detail; its question record's refresh shows the new question on top. */
	@Test
	public void j33_doctorDetailInfoQuestionRecordFollowAndAsk() throws Exception {
		DoctorParticularActivity detail = detail("张");
		String info = AppRun.texts(detail.findViewById(R.id.svBaseMsg));
		assertTrue(info, info.contains("姓名：张医生") && info.contains("医院地址：中山路1号")
				&& info.contains("门诊时间：\n2024-05-08下午,剩余席位：2,资费：100") && !info.contains("null"));
		detail.findViewById(R.id.rbQuestionList).performClick();
		ListView records = detail.findViewById(R.id.lvQuestionRecord);
		AppRun.waitFor(() -> records.getAdapter() != null && AppRun.texts(records).contains("心慌是什么原因"));
		assertEquals("提问次数：1次", text(detail, R.id.tvQuestionRecordTimes));
		// The answered question comes from doctor 3, the doctor found by "张". Only a refresh
		// brings it in, taking the count to 2.
		answered("3");
		pull(records);
		AppRun.waitFor(() -> AppRun.texts(records).contains("早搏要紧吗") && text(detail, R.id.tvQuestionRecordTimes).contains("2"));
		// Position 2 is the second record after the header.
		click(records, 2);
		View thread = detail.findViewById(R.id.llQuestionRecordParticular);
		AppRun.waitFor(() -> AppRun.texts(thread).contains("晚上经常心慌") && AppRun.texts(thread).contains("张医生"));
		assertEquals(View.GONE, detail.findViewById(R.id.llQuestionRecord).getVisibility());
		// Back first closes the opened thread and shows the record list again, leaving the screen
		// open.
		detail.findViewById(R.id.bHeaderBack).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llQuestionRecord).getVisibility());
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.buttonAttention).performClick();
		AppRun.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Following appends "3" after the "2" doctor 1 already followed.
		assertEquals("[\"2\",\"3\"]", server.find("doctors", "doctor_id", "1").getJSONArray("follows").toString());
		detail.findViewById(R.id.buttonQuestion).performClick();
		Intent ask = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("3", ask.getStringExtra("userID"));
	}

	/** DoctorParticularActivity: pulling an empty question record reloads it. */
	@Test
	public void doctorDetail_pullingAnEmptyQuestionRecordReloadsIt() throws Exception {
		DoctorParticularActivity detail = detail("李");
		detail.findViewById(R.id.rbQuestionList).performClick();
		AppRun.waitFor(() -> text(detail, R.id.tvQuestionRecordTimes).equals("提问次数：0次"));
		// Doctor 2 is the one found by "李". Its record starts empty and shows the new question
		// only after the pull.
		answered("2");
		pull(detail.findViewById(R.id.lvQuestionRecord));
		AppRun.waitFor(() -> text(detail, R.id.tvQuestionRecordTimes).equals("提问次数：1次"));
		assertTrue(AppRun.texts(detail.findViewById(R.id.lvQuestionRecord)).contains("早搏要紧吗"));
	}

	/** My experts' "more" row loads the next page. */
	@Test
	public void myExperts_moreLoadsTheNextPage() throws Exception {
		JSONArray follows = server.find("doctors", "doctor_id", "1").getJSONArray("follows");
		for (int i = 10; i < 30; i++) {
			// Each copy is doctor 2's record under a new id from 10 to 29, and every copy is added
			// to doctor 1's follows.
			server.add("doctors", new JSONObject(server.find("doctors", "doctor_id", "2").toString()).put("doctor_id", "" + i));
			follows.put("" + i);
		}
		MyExpertActivity mine = Robolectric.buildActivity(MyExpertActivity.class).setup().get();
		ListView lv = mine.findViewById(R.id.lvExpert);
		// 22 is the first page of 20 with header and footer.
		AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 22);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) lv.getAdapter();
		AppRun.moreInBackground(lv, rows.getView(21, null, lv).findViewById(R.id.loadMoreData));
		// The wrapped adapter counts data rows only: 21 is the one doctor followed before plus the
		// 20 added.
		AppRun.waitFor(() -> rows.getWrappedAdapter().getCount() == 21);
	}

	/** The list rows' follow, unfollow and ask (DoctorListAdapter) are those of my experts. */
	@Test
	public void j34_myExpertsFollowedAndAskedTabsWithRowButtons() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AdapterView<?> rows = my.findViewById(R.id.lvMyOper);
		// The row is found by its text, so the test does not depend on where "我的专家" sits in the
		// menu.
		for (int i = 0; i < rows.getCount(); i++)
			if (AppRun.texts(rows.getChildAt(i)).contains("我的专家"))
				click(rows, i);
		MyExpertActivity mine = next(my, MyExpertActivity.class);
		ListView lv = mine.findViewById(R.id.lvExpert);
		// Two children are the header and the one followed doctor, so after the unfollow only the
		// header is left.
		AppRun.waitFor(() -> lv.getChildCount() == 2 && AppRun.texts(lv).contains("李医生"));
		View row = lv.getChildAt(1);
		assertEquals(View.GONE, row.findViewById(R.id.buttonAttention).getVisibility());
		row.findViewById(R.id.buttonNoAttention).performClick();
		AppRun.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getChildCount() == 1);
		assertEquals(0, server.find("doctors", "doctor_id", "1").getJSONArray("follows").length());

		mine.findViewById(R.id.rbQ).performClick();
		// The asked tab lists the doctor found by "张", id 3, whom doctor 1 does not follow yet.
		AppRun.waitFor(() -> lv.getChildCount() == 2 && AppRun.texts(lv).contains("张医生"));
		lv.getChildAt(1).findViewById(R.id.buttonAttention).performClick();
		AppRun.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[\"3\"]", server.find("doctors", "doctor_id", "1").getJSONArray("follows").toString());
		lv.getChildAt(1).findViewById(R.id.buttonQuestion).performClick();
		assertEquals("3", shadowOf(mine).getNextStartedActivity().getStringExtra("userID"));
		click(lv, 1);
		DoctorParticularActivity detail = next(mine, DoctorParticularActivity.class);
		assertTrue(AppRun.texts(detail.findViewById(R.id.svBaseMsg)).contains("姓名：张医生"));
	}

	/** Adds n checked doctors of one disease category at hospital 2; their ids. */
	private JSONArray addDoctors(int n, String category) throws Exception {
		// Each id comes from nextId, so repeated calls never reuse an id.
		JSONArray ids = new JSONArray();
		for (int i = 0; i < n; i++) {
			String id = server.nextId("doctors", "doctor_id");
			server.add("doctors", new JSONObject().put("doctor_id", id).put("name", "医生" + id).put("photo", "d1.png").put("hospital_id", "2")
					.put("categories", new JSONArray().put(category)));
			ids.put(id);
		}
		return ids;
	}

	/** A new question that the doctor has answered. */
	private void answered(String doctorId) throws Exception {
		// The single message is from "doctor:" plus the id and has an empty info array, so only
		// the title shows in lists.
		server.add("threads", new JSONObject().put("qa_id", server.nextId("threads", "qa_id")).put("kind", "question")
				.put("user_id", "1").put("title", "早搏要紧吗").put("insert_time", "1714700000").put("messages", new JSONArray()
						.put(new JSONObject().put("id", "900").put("from", "doctor:" + doctorId).put("info", new JSONArray()))));
	}

	/** The doctor search by a name → the one doctor found → the detail. */
	private static DoctorParticularActivity detail(String name) {
		DoctorSearchActivity search = doctorSearch();
		((EditText) search.findViewById(R.id.etSearch)).setText(name);
		search.findViewById(R.id.btnS).performClick();
		DoctorListActivity list = next(search, DoctorListActivity.class);
		// Position 1 is the one result after the header.
		click(list.findViewById(R.id.lvDoctorList), 1);
		return next(list, DoctorParticularActivity.class);
	}

	/** The names a doctor list shows, in order. */
	private static String names(DoctorListActivity list) {
		ListView lv = list.findViewById(R.id.lvDoctorList);
		StringBuilder sb = new StringBuilder();
		// Starts at child 1 to skip the header. It reads laid-out children only, so it sees no
		// more rows than fit the layout.
		for (int i = 1; i < lv.getChildCount(); i++)
			sb.append(i > 1 ? " " : "").append(((TextView) lv.getChildAt(i).findViewById(R.id.tvName)).getText());
		return sb.toString();
	}

	/** Home menu "专家会诊" → the sub-forums' button → the doctor search, its menu grid loaded. */
	private static DoctorSearchActivity doctorSearch() {
		ExpertActivity experts = experts();
		experts.findViewById(R.id.buttonPrivate).performClick();
		DoctorSearchActivity search = next(experts, DoctorSearchActivity.class);
		AdapterView<?> grid = search.findViewById(R.id.gvButton);
		// The menu grid's three cells arrive from a load, so it waits for them before returning.
		AppRun.waitFor(() -> grid.getChildCount() == 3);
		assertTrue(AppRun.texts(grid).contains("心血管内科\n消化内科\n更多"));
		return search;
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
		// All six menu cells must be laid out before the loop below can find one by its text.
		AppRun.waitFor(() -> gv.getChildCount() == 6);
		// Drains the intents MainActivity started while opening, so next sees only the one the
		// menu click starts.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		for (int i = 0; i < gv.getChildCount(); i++)
			if (AppRun.texts(gv.getChildAt(i)).contains("专家会诊"))
				click(gv, i);
		return next(main, ExpertActivity.class);
	}

	private static void click(AdapterView<?> v, int position) {
		// Passes no view and uses the position as the id as well.
		v.performItemClick(null, position, position);
	}

	/** The next screen the activity starts (waiting for its background work), created from its intent. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// The screen is started from background work, so this polls until an intent is queued.
		AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private static String text(Activity a, int id) {
		// trim drops the surrounding whitespace that AppRun.texts leaves around the text.
		return AppRun.texts(a.findViewById(id)).trim();
	}

	/** Pulls the list's refresh header down slowly (the list first scrolls to its top) and lets go. */
	private static void pull(ListView lv) {
		// All events share one down time t, so the list treats them as one gesture.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves in 500-pixel steps down to 2500 rather than in one jump, then lets go 5 seconds
		// after the press.
		for (int y = 500; y <= 2500; y += 500)
			lv.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 10, 2500, 0));
	}
}
