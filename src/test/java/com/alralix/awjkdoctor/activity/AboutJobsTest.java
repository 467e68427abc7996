/*
 * Robolectric tests that drive the app's activities against a StandInServer started fresh before
 * each test. They cover editing the head photo and seeing it on two pages, the settings list and
 * its web page, and the about list's pages, feedback and share. They also cover push messages
 * leading to a notification and a chat, and web-page links the app handles itself. Intents that
 * one activity starts are read back from its shadow and used to build the next, and AppRun.waitFor
 * waits for background loads to finish.
 */
package com.alralix.awjkdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjkdoctor.AppRun;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;
import com.igexin.sdk.PushManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** J09 to J13: profile and head photo, settings, about, push, and the web pages' app links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutJobsTest {
	private StandInServer server;
	/**
	 * The Robolectric application context, used for logins, preferences and broadcasts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		server = AppRun.freshServer();
	}

	private static String loaded(WebActivity web) {
		// The URL most recently loaded into the activity's WebView, as the shadow records it.
		return shadowOf(web.webView).getLastLoadedUrl();
	}

	private static boolean linkFromPage(WebActivity web, String link) {
		WebViewClient client = shadowOf(web.webView).getWebViewClient();
		// Hands a link to the page's WebViewClient; true means the app handled the link itself
		// instead of letting the WebView load it.
		return client.shouldOverrideUrlLoading(web.webView, link);
	}

	@Test
	public void j09_profileThenHeadPhotoCroppedTwiceUploadedAndShown() throws Exception {
		AppRun.login(app, "doctor1", "pass1");
		MsgManageActivity profile = Robolectric.buildActivity(MsgManageActivity.class).setup().get();
		ImageView photo = profile.findViewById(R.id.ivDoctorPhoto);
		// The profile photo is set as the view's background once its download ends.
		AppRun.waitFor(() -> photo.getBackground() instanceof BitmapDrawable);
		String shown = AppRun.texts(profile.getWindow().getDecorView());
		// Each profile value the server returns for doctor1 must appear somewhere in the visible
		// text.
		for (String s : new String[] { "个人资料", "王医生", "主任医师", "心内科", "第一人民医院", "高血压" })
			assertTrue(s, shown.contains(s));

		photo.performClick();
		Intent toHead = shadowOf(profile).getNextStartedActivity();
		// The intent the profile started is used to build the photo screen, so it gets the same
		// extras.
		HeadPhotoActivity head = Robolectric.buildActivity(HeadPhotoActivity.class, toHead).setup().get();
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF2E86C1);
		for (int i = 0; i < 2; i++) { // a second crop goes to the same file
			head.findViewById(R.id.buttonPic).performClick();
			Intent pick = shadowOf(head).getNextStartedActivity();
			// Answers the picker with a content URI, which leads HeadPhotoActivity to start a
			// crop.
			shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
			Intent crop = shadowOf(head).getNextStartedActivity();
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			// The crop result carries the bitmap in the data extra, filled with one colour so
			// pixels can be checked later.
			shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		}
		File saved = new File(Environment.getExternalStorageDirectory(), "awjk/upload/headPhoto.png");
		// Both crops must land in awjk/upload/headPhoto.png, the path kept in savePath.
		assertEquals(saved.getPath(), head.savePath);
		assertTrue(saved.isFile());

		head.findViewById(R.id.buttonUpload).performClick();
		AppRun.waitFor(head::isFinishing);
		// The upload finishes the screen with this result code.
		assertEquals(MsgManageActivity.SUCCESS_UPLOAD_PHOTO, shadowOf(head).getResultCode());
		// Robolectric does not pass results between separately built activities, so the result is
		// handed to the profile by hand.
		shadowOf(profile).receiveResult(toHead, shadowOf(head).getResultCode(), shadowOf(head).getResultIntent());
		// The top-left pixel matching the crop's colour shows the new photo is on the profile.
		assertEquals(0xFF2E86C1, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));

		// the My page shows the uploaded photo, as the stand-in serves it
		ImageView mine = Robolectric.buildActivity(MyActivity.class).setup().get().findViewById(R.id.ivUserPhoto);
		// MyActivity loads the photo from the server, so it must show the uploaded image.
		AppRun.waitFor(() -> mine.getDrawable() instanceof BitmapDrawable);
		assertEquals(0xFF2E86C1, ((BitmapDrawable) mine.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void j10_settingsBespokePageWithSessionAndVersionRow() throws Exception {
		AppRun.login(app, "doctor1", "pass1");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		ListView rows = set.findViewById(R.id.lvOper);
		// Waits until the list has laid out its three rows.
		AppRun.waitFor(() -> rows.getChildCount() == 3);
		assertTrue(AppRun.texts(rows).contains("当前版本：1.0"));
		// The version row, the third, starts no activity.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertNull(shadowOf(set).getNextStartedActivity());

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		WebVideoSetActivity page = Robolectric.buildActivity(WebVideoSetActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// The page URL is myBespokeUrl with the session appended, and the check that the session
		// is non-empty makes sure that suffix is really there.
		assertEquals(MyGlobal.myBespokeUrl + MyGlobal.session, loaded(page));
		assertTrue(MyGlobal.session.length() > 0);
		assertEquals("预约视频设置", ((TextView) page.findViewById(R.id.tvHeaderCenterTitle)).getText().toString());
	}

	@Test
	public void j11_aboutWebPagesFeedbackAndShare() throws Exception {
		MyTabActivity tabs = Robolectric.buildActivity(MyTabActivity.class).setup().get();
		// Reads the intent behind the tab tagged iMenu3 and builds AboutActivity from it, as the
		// tab would.
		Intent aboutTab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("iMenu3")).getContentAsIntent();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutTab).setup().get();
		ListView rows = about.findViewById(R.id.lvAboutUs);
		String[] urls = { MyGlobal.companyUrl, MyGlobal.helpUrl, MyGlobal.callUsUrl, MyGlobal.serverUrl, MyGlobal.declareUrl };
		String[] titles = { "公司简介", "帮助", "联系我们", "服务协议", "声明" };
		for (int i = 0; i < urls.length; i++) {
			// Rows 0 to 4 each open WebActivity with the matching URL and title; a null view is
			// enough for the item click here.
			rows.performItemClick(null, i, i);
			WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
			assertEquals(urls[i], loaded(page));
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.tvHeaderCenterTitle)).getText().toString());
		}

		// Row 5 opens the feedback form.
		rows.performItemClick(null, 5, 5);
		SubmitIdeaActivity idea = Robolectric.buildActivity(SubmitIdeaActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		// Sending with empty fields only shows a toast and leaves the form open.
		idea.findViewById(R.id.buttonSendQ).performClick();
		assertEquals("请填内容", ShadowToast.getTextOfLatestToast());
		((EditText) idea.findViewById(R.id.etDes)).setText("希望增加夜间模式");
		((EditText) idea.findViewById(R.id.etEmail)).setText("me@example.com");
		idea.findViewById(R.id.buttonSendQ).performClick();
		AppRun.waitFor(idea::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The server must have stored the proposal together with the email typed in.
		JSONObject stored = server.find("proposals", "propose", "希望增加夜间模式");
		assertEquals("me@example.com", stored.getString("email"));

		// Row 6 shares through a chooser whose wrapped send intent must end with shareURL.
		rows.performItemClick(null, 6, 6);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(MyGlobal.shareURL));
	}

	@Test
	public void j12_pushPayloadNotificationLogsInAndOpensChatThenClientIdBound() throws Exception {
		// Saved credentials let the notification screen log in without a separate login step.
		MyUtil.save(app, "username", "doctor1"); // remembered login
		MyUtil.save(app, "password", MyUtil.getMD5By32("pass1"));
		String payload = "{\"type\":\"7\",\"dialogue_id\":\"12\",\"interlocutor\":\"5\",\"msg\":\"患者发来新消息\",\"qa_type\":\"4\"}";
		// an earlier notice: the notification then opens the later payload
		app.sendBroadcast(new Intent(PushManager.ACTION).setPackage(app.getPackageName()).putExtra("action", 10001)
				.putExtra("payload", "{\"type\":\"3\",\"id\":\"1\",\"msg\":\"平台升级通知\"}".getBytes()));
		shadowOf(Looper.getMainLooper()).idle();
		app.sendBroadcast(new Intent(PushManager.ACTION).setPackage(app.getPackageName()).putExtra("action", 10001)
				.putExtra("payload", payload.getBytes()));
		shadowOf(Looper.getMainLooper()).idle();
		// Both payloads use notification id 1, so this notification must hold the later chat
		// message.
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("患者发来新消息", shadowOf(note).getContentText());
		Intent opened = shadowOf(note.contentIntent).getSavedIntent();
		// Opening the notification's intent logs in with the saved credentials, starts the chat
		// and then finishes.
		MyNotificationActivity n = Robolectric.buildActivity(MyNotificationActivity.class, opened).setup().get();
		AppRun.waitFor(n::isFinishing);
		assertEquals("1", MyGlobal.doctor.getDoctorId());
		Intent chat = shadowOf(n).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("12", chat.getStringExtra("msgID"));
		assertEquals("5", chat.getStringExtra("userID"));
		// The payload's qa_type 4 reaches the chat as qaType 2.
		assertEquals("2", chat.getStringExtra("qaType"));

		// Action 10002 carries the push client id, which must reach the server and be saved
		// locally.
		app.sendBroadcast(new Intent(PushManager.ACTION).setPackage(app.getPackageName()).putExtra("action", 10002)
				.putExtra("clientid", "cid-j12"));
		JSONObject doctor = server.find("doctors", "doctor_id", "1");
		// Polls the doctor record's client_id until the binding request has been handled.
		AppRun.waitFor(() -> "cid-j12".equals(doctor.optString("client_id")));
		assertEquals("cid-j12", MyUtil.getValue(app, "clientID"));
	}

	@Test
	public void j13_appLinksZoomPicEditRecordAndArchiveAnswer() throws Exception {
		AppRun.login(app, "doctor1", "pass1");
		// WebActivity reads its URL from MyGlobal.webUrl, so it is set before the build.
		MyGlobal.webUrl = MyGlobal.myPatientRecordUrl + "7";
		WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
		// A ZoomPic link is handled by the app, which loads the picture into the overlay.
		assertTrue(linkFromPage(web, "awjkapp:ZoomPic:d1.png"));
		ImageView pic = web.findViewById(R.id.ivShowPic);
		AppRun.waitFor(() -> pic.getDrawable() != null);
		assertEquals(View.VISIBLE, web.findViewById(R.id.rlShowPic).getVisibility());
		assertEquals(48, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());

		// The fields after DoctorAddQdData are an id, passed on as qID, and a path used to reload
		// the page after the edit.
		linkFromPage(web, "awjkapp:DoctorAddQdData:5:Archives/DoctorAppUserArchList/UserId/7");
		Intent edit = shadowOf(web).getNextStartedActivity();
		assertEquals(UpdatePatientRecordActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("5", edit.getStringExtra("qID"));
		shadowOf(web).receiveResult(edit, WebActivity.SUCCESS_UPDATE_RECORD, new Intent());
		// After SUCCESS_UPDATE_RECORD the page reloads changePaitentRURL followed by the path from
		// the link.
		assertEquals(MyGlobal.changePaitentRURL + "Archives/DoctorAppUserArchList/UserId/7", loaded(web));

		MyGlobal.webUrl = MyGlobal.recordQuestionUrl;
		WebRecordActivity record = Robolectric.buildActivity(WebRecordActivity.class).setup().get();
		// WebRecordActivity appends the session to the URL it loads.
		assertEquals(MyGlobal.recordQuestionUrl + MyGlobal.session, loaded(record));
		// The 9 is passed on as userArchId, and the path is kept for the reload.
		linkFromPage(record, "awjkapp:DoctorDiagnosisArchives:9:/Archives/DoctorAppArchTask/QaFlagType/1");
		Intent answer = shadowOf(record).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(3, answer.getIntExtra("retType", 0));
		assertEquals("9", answer.getStringExtra("userArchId"));
		shadowOf(record).receiveResult(answer, WebRecordActivity.SUCCESS_RECORD, new Intent());
		// After SUCCESS_RECORD the page loads the server's domain, then web/index, then the path,
		// whose leading slash joins the two.
		assertEquals(server.domain() + "web/index/Archives/DoctorAppArchTask/QaFlagType/1", loaded(record));
	}
}
