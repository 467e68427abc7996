/*
 * Runs the consultation, question-list and reply screens under Robolectric, logged in as doctor1
 * against a fresh StandInServer. Before each test, AsyncTask background work is routed into a
 * paused executor that only settle drains, and AsyncImageLoader's private executor is swapped by
 * reflection for an inline one and put back afterwards, so list data and pictures load at points
 * the test chooses. Screens are opened straight from Intents, list contents are read through rows,
 * which builds every adapter row and not only the visible ones, and server data is seeded or
 * changed through say, question and server.find. Picked pictures come from files written into the
 * cache directory and are served by Gallery under the authority "media".
 */
package com.alralix.awjkdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjkdoctor.AppRun;
import com.alralix.awjkdoctor.service.AsyncImageLoader;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

/**
 * J22 to J26: consultation chat, my consultation lists, the question square, questions and their
 * answers, replies with photos; run against the server stand-in as doctor1, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private StandInServer server;
	/**
	 * Holds every AsyncTask's background work until runAll is called from settle.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	/**
	 * Reflective handle on AsyncImageLoader's private executor field; the constructor fails every
	 * test if that field is not there.
	 */
	private final Field images;
	/**
	 * The loader's own executor, kept so end can restore it.
	 */
	private Object pool;

	public ChatJobsTest() throws Exception {
		images = AsyncImageLoader.class.getDeclaredField("executor");
	}

	/**
	 * The app fills its lists' data in its AsyncTasks' background: here that work runs only while
	 * the screens are still (no layout in between), and pictures load in the screens' own turn.
	 */
	@Before
	public void start() throws Exception {
		server = AppRun.freshServer();
		AppRun.login(RuntimeEnvironment.getApplication(), "doctor1", "pass1");
		Robolectric.setupContentProvider(Gallery.class, "media");
		ShadowPausedAsyncTask.overrideExecutor(background);
		images.setAccessible(true);
		pool = images.get(MyGlobal.asyncImageLoader);
		// With an inline executor a picture load completes during the call that asks for it.
		images.set(MyGlobal.asyncImageLoader, new InlineExecutorService());
	}

	@After
	public void end() throws Exception {
		// Restored because MyGlobal.asyncImageLoader is shared and outlives this test.
		images.set(MyGlobal.asyncImageLoader, pool);
	}

	/** As AppRun.waitFor, the background work running between the main looper's turns. */
	private void settle(BooleanSupplier done) {
		// Each poll first lets the main looper post its work, then runs the queued background
		// work; the results of that work are delivered on the next poll's idle.
		AppRun.waitFor(() -> {
			ShadowLooper.idleMainLooper();
			background.runAll();
			return done.getAsBoolean();
		});
	}

	@Test
	public void j22_patientChat_pagesTextPicturesEnlargePush() throws Exception {
		// Twenty new messages on thread 1 fill the first page, so the older seeded ones are left
		// out until a pull.
		for (int i = 0; i < 20; i++)
			say("1", "user:1", "第" + i + "条");
		ChatActivity chat = openChat("1", "1", "1");
		assertTrue(rows(chat.lvMsgList).contains("第19条"));
		assertFalse(rows(chat.lvMsgList).contains("最近头晕"));
		pull(chat.lvMsgList);
		// 24 is the 20 added messages plus the 4 older ones the pull brings in.
		settle(() -> chat.arrayQP.size() == 24);
		assertTrue(rows(chat.lvMsgList).contains("最近头晕，血压160/100\n"));
		// 患者发来的图片，点开放大
		View pic = chat.adapter.getView(2, null, chat.lvMsgList).findViewById(R.id.ivPicture);
		// Waits for the picture to be in the loader's cache before tapping it, so the enlarged
		// view has something to show.
		settle(() -> MyGlobal.asyncImageLoader.getOldDrawable(MyGlobal.getMyPicUrl + "q1.png") != null);
		pic.performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rlShowPic).getVisibility());
		chat.findViewById(R.id.rlShowPic).performClick();

		// 文字加图片
		chat.findViewById(R.id.bAddPic).performClick();
		// The first cell of the picture grid opens the choice of picture source.
		click(chat.gvSelectPic, 0);
		chat.findViewById(R.id.buttonPic).performClick();
		pick(chat, picture("p1"));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("按时服药");
		chat.findViewById(R.id.btn_send).performClick();
		// One more entry in the list: the text and the picture go out as one message.
		settle(() -> chat.arrayQP.size() == 25);
		JSONArray sent = last("1").getJSONArray("info");
		assertEquals("按时服药", sent.getJSONObject(0).getString("qa_content"));
		// The picture is the message's second part, with data_type 2; the text is the first.
		assertEquals("2", sent.getJSONObject(1).getString("data_type"));
		assertTrue(rows(chat.lvMsgList).contains("按时服药"));

		// 推送：本会话有新消息，重新加载
		say("1", "user:1", "好的，谢谢医生");
		// The payload names dialogue 1 with qa_type 1, the chat that is open, which is what makes
		// it reload.
		Intent push = new Intent("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1").putExtra("action", 10001)
				.putExtra("payload", "{\"type\":\"7\",\"dialogue_id\":\"1\",\"qa_type\":\"1\"}".getBytes("UTF-8"));
		chat.sendBroadcast(push);
		settle(() -> rows(chat.lvMsgList).contains("好的，谢谢医生"));
	}

	/** A chat opened without its kind closes; one left for another screen and back listens once. */
	@Test
	public void j22_chatWithoutKindClosesAndOneComeBackToListensOnce() throws Exception {
		// Without a qaType extra the chat finishes while still being created.
		ActivityController<ChatActivity> none = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("msgID", "1")).create();
		assertTrue(none.get().isFinishing());
		none.destroy();
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("msgID", "1").putExtra("userID", "1").putExtra("qaType", "1")).setup();
		// Leaving and coming back must not register the receiver a second time; exactly one
		// registration of it is expected.
		c.pause().stop().restart().resume();
		Intent push = new Intent("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).stream()
				.filter(r -> r == c.get().receiver).count());
	}

	@Test
	public void j22_payment_requestStatusAndPatientPage() throws Exception {
		ChatActivity chat = openChat("1", "1", "1");
		// 按金额收款
		chat.findViewById(R.id.bBuy).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The payment dialog starts at 20; the row then shows the 30 as 30.0.
		assertEquals("20", ((EditText) d.findViewById(R.id.etContent)).getText().toString());
		((EditText) d.findViewById(R.id.etContent)).setText("30");
		d.findViewById(R.id.buttonDialogOk).performClick();
		settle(() -> rows(chat.lvMsgList).contains("发起收款30.0元\n等待付款"));
		View row = chat.adapter.getView(chat.arrayQP.size() - 1, null, chat.lvMsgList);
		row.findViewById(R.id.rlContentPay).performClick();
		PayQuestionActivity pay = open(PayQuestionActivity.class, next(chat));
		settle(() -> pay.findViewById(R.id.rlPayWait).getVisibility() == View.VISIBLE);
		assertTrue(AppRun.texts(pay.getWindow().getDecorView()).contains("王医生发起的收款\n请陈患者支付咨询费30.0元"));
		// 已付款的一条
		server.find("threads", "qa_id", "1").getJSONArray("messages").getJSONObject(3).getJSONArray("info").getJSONObject(0)
				.put("status", "2").put("pay_time", StandInServer.now());
		chat.adapter.getView(3, null, chat.lvMsgList).findViewById(R.id.rlContentPay).performClick();
		PayQuestionActivity paid = open(PayQuestionActivity.class, next(chat));
		settle(() -> paid.findViewById(R.id.rlPayOk).getVisibility() == View.VISIBLE);
		// 患者资料
		chat.findViewById(R.id.tvHeaderRight).performClick();
		assertEquals(WebPatientActivity.class.getName(), next(chat).getComponent().getClassName());
		// The patient page URL is myPatientMsgUrl followed by user id 1 and the session.
		assertEquals(MyGlobal.myPatientMsgUrl + "1/SId/" + MyGlobal.session, MyGlobal.webUrl);

		// 包次扣减
		ChatActivity chat2 = openChat("2", "2", "1");
		// Thread 2's payment is counted against a package: accepting the dialog unchanged gives
		// the deduction text.
		chat2.findViewById(R.id.bBuy).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogOk).performClick();
		settle(() -> rows(chat2.lvMsgList).contains("发起收款（包次扣减）\n等待付款"));
	}

	@Test
	public void j22_voice_tooShortCancelSendAndPlay() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Keeps every MediaPlayer shadow, in creation order, so the player made by the tap can be
		// examined.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		ChatActivity chat = openChat("2", "2", "1");
		chat.findViewById(R.id.ivPopUp).performClick();
		View rcd = chat.findViewById(R.id.btn_rcd), state = chat.findViewById(R.id.llShowState);
		// Lets layout happen so getLocationInWindow returns the button's real position.
		ShadowLooper.idleMainLooper();
		int[] at = new int[2];
		rcd.getLocationInWindow(at);
		File voice = new File(Environment.getExternalStorageDirectory(), "awjk/sound/sound.amr");

		// 太短
		touch(chat, MotionEvent.ACTION_DOWN, at, 5);
		assertEquals("松开结束", ((TextView) rcd).getText().toString());
		touch(chat, MotionEvent.ACTION_UP, at, 5);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.llVoiceShort).getVisibility());
		// 600 ms on the looper is enough for the too-short notice to go away again.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, state.getVisibility());
		// 上滑取消
		touch(chat, MotionEvent.ACTION_DOWN, at, 5);
		// Writes the file a recording would leave, so the cancel has something to delete.
		write(voice, "AMR");
		// Sliding 100 px above the button's top switches to the release-to-cancel state.
		touch(chat, MotionEvent.ACTION_MOVE, at, -100);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.llDelVoice).getVisibility());
		touch(chat, MotionEvent.ACTION_UP, at, -100);
		assertFalse(voice.exists());
		// Thread 2 still has only its one seeded message: nothing was sent.
		assertEquals(1, server.find("threads", "qa_id", "2").getJSONArray("messages").length());
		// 录音并发送
		touch(chat, MotionEvent.ACTION_DOWN, at, 5);
		write(voice, "#!AMR voice");
		// A real second and 600 ms of looper time both pass before release, so this recording is
		// not counted as too short.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.llVoiceIng).getVisibility());
		touch(chat, MotionEvent.ACTION_UP, at, 5);
		// Two entries: the seeded message and the voice message.
		settle(() -> chat.arrayQP.size() == 2);
		JSONObject part = last("2").getJSONArray("info").getJSONObject(0);
		assertEquals("3", part.getString("data_type"));
		// Downloads the uploaded voice from soundUrl, the returned name and the session, and
		// compares it with the bytes written.
		String url = MyGlobal.soundUrl + part.getString("qa_content") + "/SId/" + MyGlobal.session;
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			assertEquals("#!AMR voice", new String(in.readAllBytes(), "UTF-8"));
		}

		// 播放：只有这个地址是可播放的语音；语音流准备时界面不等
		DataSource clip = DataSource.toDataSource(chat, Uri.parse(url));
		// Only this URL is known to the shadow player: 2000 ms long, taking 500 ms to prepare.
		ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(2000, 500));
		View row = chat.adapter.getView(1, null, chat.lvMsgList);
		long tap = SystemClock.uptimeMillis();
		((View) row.findViewById(R.id.ivVoice).getParent()).performClick();
		// An unchanged uptime shows the tap returned without waiting for the player to prepare.
		assertEquals(tap, SystemClock.uptimeMillis());
		assertEquals(clip, players.get(0).getDataSource());
		// After the 500 ms preparation the player has started on its own.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void j23_myConsultations_eachKindOpensItsChatOrPage() throws Exception {
		// 患者咨询 → 患者会话
		ListView lv = myList("2", null);
		assertTrue(rows(lv).contains("刘患者\n胃口不好\n陈患者\n最近头晕\n"));
		// Position 2 is 陈患者's consultation, which opens thread 1 for user 1 as a patient chat.
		click(lv, 2);
		Intent i = next((Activity) lv.getContext());
		assertEquals("1", i.getStringExtra("msgID"));
		assertEquals("1", i.getStringExtra("userID"));
		assertEquals("1", i.getStringExtra("qaType"));
		// 某科室的患者咨询
		assertFalse(rows(myList("3", "102")).contains("陈患者"));
		// 医生会诊 → 医生会话，回复
		lv = myList("4", null);
		assertTrue(rows(lv).contains("张医生\n请教用药\n李医生\n会诊请求\n"));
		click(lv, 2);
		ChatActivity chat = open(ChatActivity.class, next((Activity) lv.getContext()));
		settle(() -> chat.adapter != null);
		assertTrue(rows(chat.lvMsgList).contains("王医生，有个高血压病例想请您会诊"));
		// A doctor-to-doctor chat hides the header button that opens a patient's page.
		assertEquals(View.GONE, chat.findViewById(R.id.tvHeaderRight).getVisibility());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("好，请发病历");
		chat.findViewById(R.id.btn_send).performClick();
		settle(() -> rows(chat.lvMsgList).contains("好，请发病历"));
		// The reply is stored as coming from doctor 1.
		assertEquals("doctor:1", last("3").getString("from"));
		// 审核通知、系统消息 → 消息网页
		lv = myList("5", "check");
		// The "check" filter keeps only review notices, so the upgrade notice is missing.
		assertFalse(rows(lv).contains("平台升级通知"));
		click(lv, 1);
		assertEquals(WebActivity.class.getName(), next((Activity) lv.getContext()).getComponent().getClassName());
		// The message page URL is built from the tips id of the tapped row, 2, and the session.
		assertEquals(server.domain() + "web/index/Tips/webTipsContent/infoTipsId/2/SID/" + MyGlobal.session, MyGlobal.webUrl);
		assertTrue(rows(myList("5", null)).contains("系统消息\n您的资质审核已通过\n系统消息\n平台升级通知"));
	}

	@Test
	public void j24_square_tabsSearchMoreAndChat() throws Exception {
		// Twenty extra square questions fill the first page.
		for (int i = 100; i < 120; i++)
			question(i, "", "咳嗽" + i);
		SquareActivity square = open(SquareActivity.class, new Intent());
		ListView lv = square.findViewById(R.id.lvList);
		settle(() -> lv.getAdapter() != null);
		// A header, a full page of 20 and a footer; loading more adds the 2 seeded square
		// questions, giving 22.
		assertEquals(1 + 20 + 1, lv.getAdapter().getCount());
		square.findViewById(R.id.loadMoreData).performClick();
		settle(() -> lv.getAdapter().getCount() == 1 + 22 + 1);
		assertTrue(rows(lv).contains("心慌是什么原因"));
		// 与我相关：还没有
		square.findViewById(R.id.rbAbout).performClick();
		// Only the header is left: doctor1 has no related questions yet.
		settle(() -> lv.getAdapter().getCount() == 1);
		square.findViewById(R.id.rbAll).performClick();
		settle(() -> lv.getAdapter().getCount() == 1 + 20 + 1);
		// 搜索，打开广场会话并回答
		((EditText) square.findViewById(R.id.etSearch)).setText("心慌");
		square.findViewById(R.id.btnS).performClick();
		// The header and the single question that matches the search.
		settle(() -> lv.getAdapter().getCount() == 1 + 1);
		click(lv, 1);
		ChatActivity chat = open(ChatActivity.class, next(square));
		settle(() -> chat.adapter != null);
		assertTrue(rows(chat.lvMsgList).contains("晚上经常心慌"));
		// A square chat offers no picture or voice input.
		assertEquals(View.GONE, chat.findViewById(R.id.bAddPic).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.ivPopUp).getVisibility());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("注意休息");
		chat.findViewById(R.id.btn_send).performClick();
		settle(() -> rows(chat.lvMsgList).contains("注意休息"));
		square.findViewById(R.id.rbAbout).performClick();
		// After answering, the question appears under the related tab.
		settle(() -> lv.getAdapter().getCount() == 1 + 1);
		assertTrue(rows(lv).contains("心慌是什么原因"));
	}

	@Test
	public void j25_emptyQuestionListPullReloadsIt() throws Exception {
		// doctor2 starts with no questions here, so the list is empty until the pull.
		AppRun.login(RuntimeEnvironment.getApplication(), "doctor2", "pass2");
		QuestionListActivity list = open(QuestionListActivity.class, new Intent().putExtra("type", "2").putExtra("keyID", "101"));
		ListView lv = list.findViewById(R.id.lvQuestion);
		settle(() -> lv.getAdapter() != null);
		question(200, "2", "新问题甲");
		pull(lv);
		settle(() -> rows(lv).contains("新问题甲"));
	}

	@Test
	public void j25_questions_tabsMoreRefreshThreadAnswer() throws Exception {
		// Twenty-one new questions to doctor1, from 100 to 120.
		for (int i = 100; i <= 120; i++)
			question(i, "1", "问题" + i);
		QuestionListActivity list = open(QuestionListActivity.class, new Intent().putExtra("type", "2").putExtra("keyID", "101"));
		ListView lv = list.findViewById(R.id.lvQuestion);
		settle(() -> lv.getAdapter() != null);
		// The managed tab shows treated questions only, so none of the new untreated ones.
		list.findViewById(R.id.rbIsManage).performClick();
		settle(() -> rows(lv).contains("运动建议"));
		assertFalse(rows(lv).contains("问题120"));
		list.findViewById(R.id.rbNoManage).performClick();
		settle(() -> rows(lv).contains("问题120"));
		list.findViewById(R.id.loadMoreData).performClick();
		settle(() -> rows(lv).contains("降压药能停吗"));
		// 两个新问题，下拉刷新
		question(200, "1", "新问题甲");
		question(201, "1", "新问题乙");
		pull(lv);
		// Twenty-four questions between the header and the footer once the two new ones have been
		// pulled in.
		settle(() -> lv.getAdapter().getCount() == 1 + 24 + 1);
		// (?s) lets .* cross newlines, so the check is about order: newest first, ahead of the
		// older questions.
		assertTrue(rows(lv).matches("(?s).*新问题乙.*新问题甲.*问题120.*问题119.*"));

		// 问题详情 → 回答（带图片）→ 详情重新加载
		int at = MyGlobal.arrayQuestion.size() - 1;
		click(lv, 1 + at);
		QuestionParticularActivity thread = open(QuestionParticularActivity.class, next(list));
		ListView tl = thread.findViewById(R.id.lvQuestionParticular);
		settle(() -> tl.getAdapter() != null);
		assertTrue(rows(tl).contains("血压正常了，降压药能停吗"));
		thread.findViewById(R.id.buttonRes).performClick();
		Intent ask = next(thread);
		SubmitQuestionActivity answer = open(SubmitQuestionActivity.class, ask);
		answer.findViewById(R.id.tvHeaderRight).performClick();
		assertEquals(WebPatientActivity.class.getName(), next(answer).getComponent().getClassName());
		// The record URL for the question's patient, user 3, followed by the session.
		assertEquals(MyGlobal.myPatientRecordUrl + "3/SId/" + MyGlobal.session, MyGlobal.webUrl);
		answer.findViewById(R.id.buttonSelectPic).performClick();
		answer.findViewById(R.id.buttonPic).performClick();
		pick(answer, picture("p2.png"));
		((EditText) answer.findViewById(R.id.etDes)).setText("可以减量，不要自行停药");
		answer.findViewById(R.id.buttonSendQ).performClick();
		settle(answer::isFinishing);
		JSONArray sent = last("5").getJSONArray("info");
		assertEquals("可以减量，不要自行停药", sent.getJSONObject(0).getString("qa_content"));
		assertEquals("2", sent.getJSONObject(1).getString("data_type"));
		// Handing the answer's result back to the thread screen makes it reload the thread.
		shadowOf(thread).receiveResult(ask, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		settle(() -> rows(tl).contains("可以减量，不要自行停药"));
	}

	@Test
	public void j25_quickList_refreshThreadUnderReview() throws Exception {
		QuestionListSquareActivity quick = open(QuestionListSquareActivity.class, new Intent());
		ListView lv = quick.findViewById(R.id.lvQuestion);
		settle(() -> lv.getAdapter() != null);
		assertTrue(rows(lv).contains("胃胀气怎么办"));
		assertFalse(rows(lv).contains("心慌是什么原因"));
		question(300, "", "头痛怎么办");
		pull(lv);
		settle(() -> rows(lv).contains("头痛怎么办"));
		// 审核中的医生不能回答
		server.find("doctors", "doctor_id", "1").put("checked", "0");
		click(lv, 2);
		QuestionParticularActivity thread = open(QuestionParticularActivity.class, next(quick));
		ListView tl = thread.findViewById(R.id.lvQuestionParticular);
		settle(() -> tl.getAdapter() != null);
		assertTrue(rows(tl).contains("周患者") && rows(tl).contains("饭后胃胀气怎么办"));
		thread.findViewById(R.id.buttonRes).performClick();
		assertEquals("您的账号还在审核中，无法进行此操作", ShadowToast.getTextOfLatestToast());
		// The blocked answer starts no screen.
		assertNull(next(thread));
	}

	@Test
	public void j26_reply_videoFollowUpAndArchive() throws Exception {
		// 视频回访：VideoParticularActivity 传列表位置
		MyGlobal.netService.getVideoList("0", null, null);
		QuestionActivity q = open(QuestionActivity.class, new Intent().putExtra("title", "诊断回复").putExtra("retType", 2).putExtra("position", 0));
		q.findViewById(R.id.buttonSendQ).performClick();
		assertEquals("请填写诊断结果", ShadowToast.getTextOfLatestToast());
		// a file manager's picture has no path in the picture store: refused
		q.findViewById(R.id.buttonSelectPic).performClick();
		q.findViewById(R.id.buttonPic).performClick();
		// A file Uri has no path in the picture store and is refused.
		shadowOf(q).receiveResult(next(q), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("f.png"))));
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
		// Three pictures fill every slot, so the next select is refused with a toast.
		for (int i = 1; i <= 3; i++) {
			q.findViewById(R.id.buttonSelectPic).performClick();
			q.findViewById(R.id.buttonPic).performClick();
			pick(q, picture("v" + i + ".png"));
		}
		q.findViewById(R.id.buttonSelectPic).performClick();
		assertEquals("一次最多上传3张图片，请删除一张", ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.ivDel2).performClick();
		// Deleting the second picture hides its slot.
		assertEquals(View.GONE, q.findViewById(R.id.rlSelect2).getVisibility());
		((EditText) q.findViewById(R.id.etDes)).setText("继续服药，两周后复查");
		q.findViewById(R.id.buttonSendQ).performClick();
		settle(q::isFinishing);
		// 10 is the result code the reply screen finishes with on success.
		assertEquals(10, shadowOf(q).getResultCode());
		JSONObject video = server.find("videos", "log_video_id", "1");
		JSONArray info = video.getJSONArray("messages").getJSONObject(1).getJSONArray("info");
		// Three parts: the text and the two pictures left after the delete.
		assertEquals(3, info.length());
		// Replying changes the video's status to "1".
		assertEquals("1", video.getString("status"));

		// 档案问诊：网页里的链接打开回复，成功后网页回到回调地址
		MyGlobal.webUrl = server.domain() + "web/index/Archives/DoctorAppUserArchList/UserId/1";
		WebRecordActivity web = open(WebRecordActivity.class, new Intent().putExtra("title", "诊疗记录"));
		WebView wv = web.findViewById(R.id.webView);
		// The link's last field is the path the web page goes to once the reply has been sent.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "awjkapp:DoctorDiagnosisArchives:1:/Archives/ArchDone/1");
		Intent ask = next(web);
		QuestionActivity a = open(QuestionActivity.class, ask);
		((EditText) a.findViewById(R.id.etDes)).setText("档案已看，血压控制良好");
		a.findViewById(R.id.buttonSendQ).performClick();
		settle(a::isFinishing);
		shadowOf(web).receiveResult(ask, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// The page goes to the awjk.recordCallBack system property's value followed by the path
		// carried in the link.
		assertEquals(System.getProperty("awjk.recordCallBack") + "/Archives/ArchDone/1", shadowOf(wv).getLastLoadedUrl());
		JSONArray arch = server.find("archives", "user_arch_id", "1").getJSONArray("messages");
		assertEquals("档案已看，血压控制良好", arch.getJSONObject(0).getJSONArray("info").getJSONObject(0).getString("qa_content"));
	}

	// ---------------------------------------------------------------- helpers

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** A consultation as ChatMyActivity and SquareActivity open one, its history loaded. */
	private ChatActivity openChat(String msgID, String userID, String qaType) {
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("msgID", msgID).putExtra("userID", userID).putExtra("qaType", qaType));
		settle(() -> chat.adapter != null);
		return chat;
	}

	/** My consultations of a kind, as WaitJobActivity opens them, loaded. */
	private ListView myList(String qaType, String gID) {
		ChatMyActivity a = open(ChatMyActivity.class, new Intent().putExtra("qaType", qaType).putExtra("gID", gID));
		ListView lv = a.findViewById(R.id.lvChatList);
		settle(() -> lv.getAdapter() != null);
		return lv;
	}

	private static Intent next(Activity a) {
		// Consumes the Intent; returns null when nothing more was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void click(android.widget.AdapterView<?> v, int position) {
		// Lets pending list updates run first, so the adapter holds the rows the test expects.
		ShadowLooper.idleMainLooper();
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
	}

	/** Every row of the list as its adapter builds it (also those scrolled away). */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = lv.getAdapter();
		// A list without an adapter yet reads as an empty string, which lets settle keep polling.
		for (int i = 0; a != null && i < a.getCount(); i++)
			sb.append(AppRun.texts(a.getView(i, null, lv)));
		return sb.toString();
	}

	/** A finger drags the list down to its top and on: a pull. */
	private static void pull(ListView lv) {
		ShadowLooper.idleMainLooper();
		// Down at y 5, then moves to 1000, 1000 and 3000 and up at 3000: a drag from the top far
		// enough down to start the list's refresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		for (int y : new int[] { 1000, 1000, 3000 })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 3000, 0));
	}

	/** A finger on the record button (dy from its top), as the window hands it to the screen. */
	private static void touch(Activity a, int action, int[] at, int dy) {
		// 10 px in from the button's left edge; sent through the activity, so its own touch
		// handling gets window coordinates.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + dy, 0));
		ShadowLooper.idleMainLooper();
	}

	private static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/** The gallery answers the pick with this picture. */
	private static void pick(Activity a, File pic) {
		Intent asked = next(a);
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		// The Uri's last segment is the file's name, which Gallery maps back to the same cache
		// file; the registered supplier gives the bytes when the app opens it as a stream.
		Uri u = Uri.parse("content://media/external/images/media/" + pic.getName());
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(u, () -> {
			try {
				return new FileInputStream(pic);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(u));
	}

	private static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A small solid-colour PNG, just big enough to be a valid picture to upload.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A message in a thread, as the other side sends it. */
	private void say(String qaId, String from, String text) throws Exception {
		// data_type "1" is a plain text part; the id comes from the server's "msg" sequence.
		server.find("threads", "qa_id", qaId).getJSONArray("messages").put(new JSONObject().put("id", server.seq("msg"))
				.put("from", from).put("insert_time", StandInServer.now())
				.put("info", new JSONArray().put(new JSONObject().put("qa_data_id", "0").put("data_type", "1").put("qa_content", text))));
	}

	/** A patient's question to the doctor (none: to the square), untreated. */
	private void question(int qaId, String doctorId, String title) throws Exception {
		// An empty doctorId puts the question on the square; status "1" leaves it untreated and
		// messages starts empty.
		server.add("threads", new JSONObject().put("qa_id", String.valueOf(qaId)).put("kind", "question").put("doctor_id", doctorId)
				.put("user_id", "4").put("title", title).put("insert_time", "1714340000").put("status", "1").put("messages", new JSONArray()));
	}

	private JSONObject last(String qaId) throws Exception {
		JSONArray m = server.find("threads", "qa_id", qaId).getJSONArray("messages");
		// The newest message on the thread, the one a screen has just sent.
		return m.getJSONObject(m.length() - 1);
	}

	/** MediaStore's images as the app queries a picked one: its file path. */
	public static class Gallery extends ContentProvider {
		private static File file(Uri u) {
			// The Uri's last path segment names a file in the cache directory, where picture
			// writes them.
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), u.getLastPathSegment());
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file(u).getPath() });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri u) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
