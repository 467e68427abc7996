/*
 * Drives the doctor app's clinic screens end to end under Robolectric, with a server from
 * AppRun.freshServer and doctor1 logged in before each test. Each screen is built by hand from the
 * intent the previous screen started: next takes that intent, checks its class and opens it
 * through resume with no layout pass. The list helpers count rows without header and footer views.
 * They also build row views straight from the adapter, so row takes data indexes while
 * performItemClick positions include the header. Paging presses the footer's loadMoreData view,
 * directly or through AppRun.moreInBackground, and AppRun.waitFor then polls for the expected row
 * count.
 */
package com.alralix.awjkdoctor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjkdoctor.AppRun;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;
import com.alralix.awjkdoctor.video.CCPHelper;
import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** J35 to J38: clinic articles, video consultations, an incoming video call, the bespoke screen. */
@RunWith(RobolectricTestRunner.class)
public class ClinicJobsTest {
	/**
	 * Replaced for every test by start. Tests add rows to its tables and read them back with find
	 * to check what the app sent.
	 */
	private StandInServer server;

	/**
	 * Runs before each test so no test sees another's added rows or session.
	 */
	@Before
	public void start() throws Exception {
		server = AppRun.freshServer();
		AppRun.login(RuntimeEnvironment.getApplication(), "doctor1", "pass1");
	}

	/**
	 * A screen created and resumed, its window not laid out: the app's loads fill the lists behind
	 * its adapters before telling them, and a layout pass in between throws.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// postCreate(null) passes no saved state, so every screen opens as new. The intent may be
		// null, as it is for MainActivity and MyVideoActivity.
		return Robolectric.buildActivity(c, i).create().start().postCreate(null).resume().get();
	}

	/** The screen `from` started last, checked to be c, opened. */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
		// the screen started after it. With nothing started, i is null and getComponent throws.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	private static int rows(ListView lv) {
		// A list with no adapter yet counts 0, so waitFor predicates can run before the first
		// load. For example, an adapter count of 22 with one header and one footer gives 20.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int i) {
		// Shifts data index i past the headers. Passing rows(lv) lands on the first footer view,
		// which is how more and moreInBackground reach the loadMoreData button.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static String text(View v, int id) {
		// Reads the text as it is now, so callers poll it inside waitFor when a background load
		// sets it.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the list's "more" footer and waits for the rows. */
	private static void more(ListView lv, int expected) {
		// Index rows(lv) is one past the last data row, that is, the footer holding the more
		// button.
		row(lv, rows(lv)).findViewById(R.id.loadMoreData).performClick();
		AppRun.waitFor(() -> rows(lv) == expected);
	}

	/** As more, the page taken in the background and added by the UI thread. */
	private static void moreInBackground(ListView lv, int expected) {
		// The wait checks the total after the new page is appended, not the size of the page.
		AppRun.moreInBackground(lv, row(lv, rows(lv)).findViewById(R.id.loadMoreData));
		AppRun.waitFor(() -> rows(lv) == expected);
	}

	@Test
	public void j35_articlesNewestByOfficeCollectedDownloadedAndOpenedFromStorage() throws Exception {
		// 20 more articles of 心血管内科 (3 to 21 collected) and 20 more offices: every list gets a second page
		for (int i = 3; i <= 22; i++)
			server.add("articles", new JSONObject().put("info_cg_id", "" + i).put("category_code", "101").put("title", "文章" + i)
					.put("appear_date", "1714900000").put("file", "a1.pdf").put("favorites", new JSONArray(i < 22 ? "[\"1\"]" : "[]")));
		// The codes "9" + i run from 90 to 919, none equal to 101.
		for (int i = 0; i < 20; i++)
			server.add("categories", new JSONObject().put("category_code", "9" + i).put("name", "科室" + i));
		MainActivity main = open(MainActivity.class, null);
		((GridView) main.findViewById(R.id.gvMenu)).performItemClick(null, 3, 3); // 视频诊所
		ClinicActivity clinic = next(main, ClinicActivity.class);
		ListView lv = (ListView) clinic.findViewById(R.id.lvData);
		// The newest tab is shown first, and its first row is the last article added.
		AppRun.waitFor(() -> rows(lv) == 20);
		assertEquals("文章22", text(row(lv, 0), R.id.tvTitle));
		// 22 rows after the second page means the server holds two articles besides the 20 added.
		moreInBackground(lv, 22);
		// The office view pages over categories: 20 rows, then 23 after more, so three categories
		// existed before the 20 added.
		clinic.findViewById(R.id.rbSort).performClick();
		AppRun.waitFor(() -> rows(lv) == 20);
		moreInBackground(lv, 23);
		assertEquals("心血管内科", text(row(lv, 0), R.id.tvContent));
		// Position 1 is the first office after the header. Its article list reaches 21 rows after
		// paging, the last of them an article that was already on the server.
		lv.performItemClick(null, 1, 0);
		AppRun.waitFor(() -> rows(lv) == 20);
		moreInBackground(lv, 21);
		assertEquals("高血压用药指南", text(row(lv, 20), R.id.tvTitle));
		// i < 22 marks articles 3 to 21, 19 of them, with favorites ["1"]. A collection of 20
		// shows one more was already collected, and its more press adds nothing.
		clinic.findViewById(R.id.rbCollection).performClick();
		AppRun.waitFor(() -> rows(lv) == 20);
		moreInBackground(lv, 20);

		clinic.findViewById(R.id.rbNew).performClick();
		// Opens row 0, article 22, the one added with empty favorites.
		lv.performItemClick(null, 1, 0);
		ArticleActivity article = next(clinic, ArticleActivity.class);
		TextView collect = (TextView) article.findViewById(R.id.tvHeaderRight);
		// The header's right label appears only once the article has loaded, so its text is read
		// after that.
		AppRun.waitFor(() -> collect.getVisibility() == View.VISIBLE);
		assertEquals("文章22", text(article.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals("收藏", collect.getText().toString());
		collect.performClick();
		AppRun.waitFor(() -> collect.getText().toString().equals("取消收藏"));
		clinic.findViewById(R.id.rbCollection).performClick();
		// Drives the pull-to-refresh with raw touch events on the list. After collecting article
		// 22 it leads the refreshed collection, which grows to 21 with the second page.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // pull to refresh
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
		AppRun.waitFor(() -> rows(lv) == 20 && text(row(lv, 0), R.id.tvTitle).equals("文章22"));
		moreInBackground(lv, 21);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the article's file name is taken by a folder: the download fails and nothing opens
		File taken = new File(Environment.getExternalStorageDirectory(), "awjk/article/22.pdf/x");
		taken.mkdirs();
		ShadowToast.reset();
		article.findViewById(R.id.buttonDownload).performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertNull(shadowOf(article).getNextStartedActivity());
		// The child goes first because File.delete removes a directory only when it is empty.
		taken.delete();
		taken.getParentFile().delete();
		article.findViewById(R.id.buttonDownload).performClick();
		// peek leaves the intent queued for the getNextStartedActivity call below.
		AppRun.waitFor(() -> shadowOf(article).peekNextStartedActivity() != null);
		Intent view = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File saved = new File(view.getData().getPath());
		assertEquals("22.pdf", saved.getName());
		// The saved bytes must equal the file the server serves for a1.pdf.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/a1.pdf").toPath()), Files.readAllBytes(saved.toPath()));
		// Reopening with the same intent finds the file already saved. The button reads 打开, and a
		// click views the same Uri without downloading.
		ArticleActivity again = open(ArticleActivity.class, article.getIntent());
		AppRun.waitFor(() -> text(again.getWindow().getDecorView(), R.id.buttonDownload).equals("打开"));
		again.findViewById(R.id.buttonDownload).performClick();
		assertEquals(view.getData(), shadowOf(again).getNextStartedActivity().getData());
	}

	@Test
	public void j36_videoConsultationsDetailAndReply() throws Exception {
		for (int i = 3; i <= 22; i++) // 20 more untreated ones: a second page
			server.add("videos", new JSONObject().put("log_video_id", "" + i).put("doctor_id", "1").put("user_id", "3")
					.put("status", "0").put("amount", "30").put("call_time", "5分钟").put("time", "2024-05-0" + (i % 9 + 1) + " 09:00"));
		// as the My tab's video row starts it (MyActivity)
		MyVideoActivity list = open(MyVideoActivity.class, null);
		ListView lv = (ListView) list.findViewById(R.id.lvVideo);
		// The untreated tab opens first: 20 rows, then 21 after more, so one untreated video
		// existed before.
		AppRun.waitFor(() -> rows(lv) == 20);
		more(lv, 21);
		// The treated tab holds a single row.
		list.findViewById(R.id.rbIs).performClick();
		AppRun.waitFor(() -> rows(lv) == 1 && text(row(lv, 0), R.id.tvPatientNameContent).equals("刘患者"));
		list.findViewById(R.id.rbNo).performClick();
		AppRun.waitFor(() -> rows(lv) == 20);
		more(lv, 21);
		assertEquals("陈患者", text(row(lv, 20), R.id.tvPatientNameContent));
		// Position 21 is data row 20 plus the header, the 陈患者 row. Its price of 50元 differs from
		// the added rows' amount of 30, so it is the video that was already there.
		lv.performItemClick(null, 21, 20);

		VideoParticularActivity detail = next(list, VideoParticularActivity.class);
		assertEquals("50元", text(detail.getWindow().getDecorView(), R.id.etPrice));
		ListView questions = (ListView) detail.findViewById(R.id.lvQuestionVideo);
		AppRun.waitFor(() -> rows(questions) == 1);
		View asked = row(questions, 0);
		assertTrue(AppRun.texts(asked).contains("视频问诊后血压还是偏高"));
		String pic = MyGlobal.getMyPicUrl + "q1.png";
		// The click below shows the picture only once the loader has cached the drawable for this
		// URL.
		AppRun.waitFor(() -> MyGlobal.asyncImageLoader.getOldDrawable(pic) != null);
		asked.findViewById(R.id.ivPicture).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rlShowPic).getVisibility());

		detail.findViewById(R.id.buttonRet).performClick();
		// The for-result intent is peeked before next consumes it, because receiveResult needs it
		// to route the reply back.
		ShadowActivity.IntentForResult ask = shadowOf(detail).peekNextStartedActivityForResult();
		QuestionActivity reply = next(detail, QuestionActivity.class);
		((TextView) reply.findViewById(R.id.etDes)).setText("按时服药，一周后复诊");
		reply.findViewById(R.id.buttonSendQ).performClick();
		AppRun.waitFor(reply::isFinishing);
		// The two screens were built separately, so the reply's result is handed to the detail by
		// hand. This runs its onActivityResult, which reloads the questions.
		shadowOf(detail).receiveResult(ask.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		AppRun.waitFor(() -> rows(questions) == 2);
		assertTrue(AppRun.texts(row(questions, 1)).contains("按时服药，一周后复诊"));
		// Replying marks video 1 as handled, with status "1".
		assertEquals("1", server.find("videos", "log_video_id", "1").getString("status"));
	}

	@Test
	public void j37_incomingCallAcceptedShowsThePatientThenDeclinedCloses() throws Exception {
		CCPCall.shutdown(); // a new app run, logging in by itself with the remembered login
		MyGlobal.doctor = null;
		MyUtil.save(RuntimeEnvironment.getApplication(), "username", "doctor1");
		// The remembered password is stored hashed with MyUtil.getMD5By32, not as plain text.
		MyUtil.save(RuntimeEnvironment.getApplication(), "password", MyUtil.getMD5By32("pass1"));
		open(MainActivity.class, null);
		// Automatic login starts the call SDK. Ringing before it is ready would reach no listener.
		AppRun.waitFor(CCPCall::isInitialized);
		Device device = CCPHelper.getInstance().getDeviceHelper();
		// The incoming-call screen is started from the application context, so its intent is read
		// from the application's shadow rather than from an activity's.
		device.ring("p100");
		VideoCanInActivity ask = open(VideoCanInActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(ask::isFinishing);
		VideoInActivity call = next(ask, VideoInActivity.class);
		assertTrue(device.isAnswered());
		WebView web = (WebView) call.findViewById(R.id.webView);
		// The page URL is the base, then the caller id, then "/SId/" and the current session.
		assertEquals(MyGlobal.videoPatientBaseUrl + "p100/SId/" + MyGlobal.session, shadowOf(web).getLastLoadedUrl());
		call.findViewById(R.id.buttonIllRecord).performClick();
		assertEquals(MyGlobal.videoPatientRecordUrl + "p100/SId/" + MyGlobal.session, shadowOf(web).getLastLoadedUrl());
		// Stopping hangs up the answered call and shows the ended status.
		call.findViewById(R.id.video_stop).performClick();
		assertFalse(device.isAnswered());
		assertEquals("通话已结束", text(call.getWindow().getDecorView(), R.id.call_status));

		// A second ring is declined, so no call screen may start.
		device.ring("p100");
		VideoCanInActivity declined = open(VideoCanInActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.waitFor(declined::isFinishing);
		assertEquals(null, shadowOf(declined).getNextStartedActivity());
	}

	@Test
	public void j38_bespokeSettingsOpensWithItsLayout() {
		// setup() also makes the window visible and lays it out, unlike open, which this screen
		// tolerates.
		BespokeSetActivity a = Robolectric.buildActivity(BespokeSetActivity.class).setup().get();
		a.findViewById(R.id.bHeaderBack).performClick();
		assertTrue(a.isFinishing());
	}
}
