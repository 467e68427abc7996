/*
 * Drives the account screens under Robolectric against a StandInServer that is rebuilt before
 * every test, so records one test adds or changes never reach another. Each screen is built from
 * the Intent the previous screen really started, so a test also checks navigation: tab opens a
 * launcher tab, loginScreen passes the logged-out gate, next follows the last started Intent, and
 * click, type and row act on views. Assertions read toasts, the username and password saved
 * through MyUtil, MyGlobal.doctor, CCPCall and the server's stored records. Anything the app does
 * in the background is polled with AppRun.waitFor rather than awaited once.
 */
package com.alralix.awjkdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjkdoctor.AppRun;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;
import com.hisun.phone.core.voice.CCPCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** J02 to J08: version check, auto-login, login gate, register, find and change password, my page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	private StandInServer server;
	private Context app;

	@Before
	public void server() throws Exception {
		// A new server for each test keeps the registered doctor9 and changed passwords from
		// carrying over into later tests.
		server = AppRun.freshServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void j02_newerVersionShowsUpdatePromptThatOpensDownloadAndCloses() throws Exception {
		// Built from the server's own domain so the browser Intent's data string can be compared
		// exactly.
		String url = server.domain() + "download/doctor.apk";
		// A version record that the test expects to make the home screen show its update prompt;
		// the rem text is looked for in that dialog.
		server.add("versions", new JSONObject().put("type", "2").put("system_type", "1").put("version_number", 2)
				.put("update_flag", "2").put("rem", "修复若干问题").put("url", url));
		MainActivity main = tab(MainActivity.class, "iMenu1");
		// The prompt is started only after the version reply arrives, so the test polls for it.
		AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
		// Request code 10 is how MainActivity recognises the prompt's result when it comes back.
		assertEquals(10, prompt.requestCode);
		PublicDialogActivity dialog = Robolectric.buildActivity(PublicDialogActivity.class, prompt.intent).setup().get();
		assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("修复若干问题"));
		click(dialog, R.id.buttonDialogOk);
		// Hands the dialog's result code back to MainActivity as if the dialog had returned; this
		// is what makes it open the download URL and finish.
		shadowOf(main).receiveResult(prompt.intent, shadowOf(dialog).getResultCode(), null);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void j03_autoLoginWithSavedLoginAndRefusedOneCleared() throws Exception {
		// The wrong password is saved hashed, as the app saves it, so auto-login sends it and the
		// server refuses it.
		saveLogin("doctor1", "wrong");
		tab(MainActivity.class, "iMenu1");
		// The cleared username marks the point where auto-login has handled the refusal.
		AppRun.waitFor(() -> MyUtil.getValue(app, "username").isEmpty());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", MyUtil.getValue(app, "password"));
		assertNull(MyGlobal.doctor);
		// With the right saved password the same start-up path logs in and fills MyGlobal.doctor.
		saveLogin("doctor1", "pass1");
		tab(MainActivity.class, "iMenu1");
		AppRun.waitFor(() -> MyGlobal.doctor != null);
		assertEquals("王医生", MyGlobal.doctor.getName());
	}

	@Test
	public void j04_loginGateThenLoginRemembersAndOpensWantedScreen() throws Exception {
		// Pressing login with both fields empty only shows the l_please_input toast.
		LoginActivity login = loginScreen();
		click(login, R.id.buttonLogin);
		assertEquals(login.getString(R.string.l_please_input), ShadowToast.getTextOfLatestToast());
		type(login, R.id.etUsername, "doctor1");
		type(login, R.id.etPassword, "bad");
		click(login, R.id.buttonLogin);
		AppRun.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.etPassword, "pass1");
		((CheckBox) login.findViewById(R.id.cbUsername)).setChecked(true);
		click(login, R.id.buttonLogin);
		AppRun.waitFor(login::isFinishing);
		// Login goes on to the screen that was asked for behind the gate: the first home menu
		// entry leads to MyPatientActivity.
		assertEquals(MyPatientActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("doctor1", MyUtil.getValue(app, "username"));
		assertEquals(MyUtil.getMD5By32("pass1"), MyUtil.getValue(app, "password"));
		// Login also initialises CCPCall; j08 checks that logout undoes it.
		assertTrue(CCPCall.isInitialized());
	}

	@Test
	public void j05_registerWithGalleryAndCameraPicturesThenLogIn() throws Exception {
		// Reports external storage as mounted for the gallery and camera steps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under MediaStore's authority, so the app's inserts, queries and file opens on
		// picture Uris reach Media.
		Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		LoginActivity login = loginScreen();
		click(login, R.id.tvToRegister);
		RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, R.id.tvHeaderRight);
		assertEquals("请填写必要信息！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etUsername, "doctor9");
		type(reg, R.id.etPassword1, "pass9");
		type(reg, R.id.etPassword2, "pass9");
		type(reg, R.id.etName, "李医生");
		type(reg, R.id.etHospitalName, "第一人民医院");
		type(reg, R.id.etOffice, "儿科");
		type(reg, R.id.etOfficePhone, "010-12345678");
		click(reg, R.id.tvHeaderRight);
		assertEquals("您必须同意服务条款才能注册", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.tvAgree);
		WebActivity terms = next(reg, WebActivity.class);
		assertEquals(MyGlobal.serverUrl, shadowOf(terms.webView).getLastLoadedUrl());

		// The first insert creates row 0, backed by media0.png in the cache directory; fill then
		// gives it real picture bytes.
		Uri inGallery = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		media.fill(inGallery);
		click(reg, R.id.buttonSelectPic);
		click(reg, R.id.buttonPic);
		IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(inGallery));
		click(reg, R.id.buttonSelectPic);
		click(reg, R.id.buttonC);
		// The app's capture Intent carries a Media row Uri as EXTRA_OUTPUT; filling that row plays
		// the camera's part before RESULT_OK is returned with no data.
		IntentForResult shot = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		media.fill((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(reg).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// a file manager's picture has no path in the picture store: refused, not the last one again
		click(reg, R.id.buttonSelectPic);
		click(reg, R.id.buttonPic);
		// A file Uri has no row in Media, so the app cannot find a path for it.
		Uri file = Uri.fromFile(new File("stubs/server/files/d1.png").getAbsoluteFile());
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
		// Still two pictures: the refused one was neither added nor replaced by the previous pick
		// again.
		assertEquals(2, ((GridView) reg.findViewById(R.id.gvSelectPic)).getAdapter().getCount());

		((CheckBox) reg.findViewById(R.id.cbAgree)).setChecked(true);
		click(reg, R.id.tvHeaderRight);
		// The success panel appears only once the server has accepted the registration.
		AppRun.waitFor(() -> reg.findViewById(R.id.rlShowSuccessRet).getVisibility() == View.VISIBLE);
		// Both chosen pictures arrive at the server as the new doctor's certificates.
		assertEquals(2, server.find("doctors", "login_name", "doctor9").getJSONArray("certificates").length());
		AppRun.login(reg, "doctor9", "pass9");
		assertEquals("李医生", MyGlobal.doctor.getName());
	}

	@Test
	public void j06_findPasswordWithCheckCodeThenLogInWithNewOne() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.tvFindMyP);
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		type(find, R.id.etUsername, "doctor1");
		click(find, R.id.buttonNext1);
		AppRun.waitFor(() -> find.findViewById(R.id.rlCheck).getVisibility() == View.VISIBLE);
		// Once the username step is answered it is hidden and the check-code step shown.
		assertEquals(View.GONE, find.findViewById(R.id.rlUsername).getVisibility());
		// The server records each SMS as "phone:code"; the code after the colon is what the user
		// would type.
		String sms = server.sms.get(server.sms.size() - 1);
		assertTrue(sms.startsWith("13800000001:"));
		type(find, R.id.etCheck, sms.substring(sms.indexOf(':') + 1));
		type(find, R.id.etPassword, "newpass");
		type(find, R.id.etPassword2, "newpass");
		click(find, R.id.buttonNext2);
		AppRun.waitFor(find::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		AppRun.login(find, "doctor1", "newpass");
		assertEquals("王医生", MyGlobal.doctor.getName());
	}

	@Test
	public void j07_changePasswordFromSettings() throws Exception {
		AppRun.login(app, "doctor1", "pass1");
		MyActivity my = tab(MyActivity.class, "iMenu2");
		// Row 4 is 设置, following the label order checked in j08 (0 个人资料 up to 5 退出登录).
		row(my.findViewById(R.id.lvMyOper), 4);
		SetActivity set = next(my, SetActivity.class);
		// Row 1 of the settings list opens the change-password screen.
		row(set.findViewById(R.id.lvOper), 1);
		ChangePasswordActivity change = next(set, ChangePasswordActivity.class);
		type(change, R.id.etOldPassword, "bad");
		type(change, R.id.etNewPassword1, "pass2");
		type(change, R.id.etNewPassword2, "pass2");
		click(change, R.id.tvHeaderRight);
		AppRun.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused old password leaves the screen open for another try.
		assertFalse(change.isFinishing());
		type(change, R.id.etOldPassword, "pass1");
		click(change, R.id.tvHeaderRight);
		AppRun.waitFor(change::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password proves the server stored it.
		AppRun.login(app, "doctor1", "pass2");
	}

	@Test
	public void j08_myPageShowsDoctorAndLogsOut() throws Exception {
		AppRun.login(app, "doctor1", "pass1");
		// Saved credentials are put in place so the test can see logout clear them.
		saveLogin("doctor1", "pass1");
		MyActivity my = tab(MyActivity.class, "iMenu2");
		my.initVideo();
		assertEquals("王医生", ((TextView) my.findViewById(R.id.tvUsername)).getText().toString());
		ImageView photo = my.findViewById(R.id.ivUserPhoto);
		AppRun.waitFor(() -> photo.getDrawable() != null);
		assertEquals(48, photo.getDrawable().getIntrinsicWidth());
		ListView rows = my.findViewById(R.id.lvMyOper);
		String shown = AppRun.texts(rows);
		for (String label : new String[] { "个人资料", "我的视频", "我的专家", "我的收藏", "设置", "退出登录" })
			assertTrue(label, shown.contains(label));
		// Row 5 is 退出登录.
		row(rows, 5);
		AppRun.waitFor(() -> MyGlobal.doctor == null);
		assertEquals("", MyGlobal.session);
		assertFalse(CCPCall.isInitialized());
		assertEquals("", MyUtil.getValue(app, "username"));
		assertEquals("", MyUtil.getValue(app, "password"));
		// After logout the name field falls back to the m_user placeholder text.
		assertEquals(my.getString(R.string.m_user), ((TextView) my.findViewById(R.id.tvUsername)).getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	/** A tab of the launcher, started with the intent its tab host holds. */
	private <T extends Activity> T tab(Class<T> c, String tag) {
		// The real tab host is built so each tab's content Intent is the one the app itself
		// defines.
		MyTabActivity tabs = Robolectric.buildActivity(MyTabActivity.class).setup().get();
		Intent i = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Home, a menu entry while logged out, the gate dialog's OK: the login screen. */
	private LoginActivity loginScreen() {
		MainActivity main = tab(MainActivity.class, "iMenu1");
		GridView menu = main.findViewById(R.id.gvMenu);
		// Item 0 while logged out shows the login gate dialog instead of opening its screen.
		menu.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the positive button's work run so the LoginActivity start is recorded before next
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return next(main, LoginActivity.class);
	}

	/** The screen the activity started last, now started itself. */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		// Reading the next started Intent consumes it, so each started screen can be followed once
		// only.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void row(AdapterView<?> list, int position) {
		// The row view is built fresh from the adapter and the position is passed as the id too,
		// as a list tap would do.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void saveLogin(String name, String password) throws Exception {
		MyUtil.save(app, "username", name);
		// Stored as the MD5 of the password, the same form the app keeps after a remembered login.
		MyUtil.save(app, "password", MyUtil.getMD5By32(password));
	}

	/** The phone's picture store as the gallery and the camera use it: each row a picture file. */
	public static class Media extends ContentProvider {
		/**
		 * Only ever appended to, so a row id stays valid for the whole test.
		 */
		private final List<File> files = new ArrayList<>();

		/** The camera (or an earlier shot in the gallery) writes a picture into the row. */
		void fill(Uri row) throws Exception {
			// REPLACE_EXISTING lets the same row be filled more than once.
			Files.copy(Paths.get("stubs/server/files/d1.png"), file(row).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		private File file(Uri row) {
			// An id past the end of the list, or a Uri without one, throws here instead of
			// returning a file.
			return files.get((int) ContentUris.parseId(row));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The file name uses the index the row is about to get: the first insert makes
			// media0.png and returns id 0.
			files.add(new File(getContext().getCacheDir(), "media" + files.size() + ".png"));
			return ContentUris.withAppendedId(uri, files.size() - 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the DATA column is offered, holding the file path; the app reads a picked
			// picture's location from it.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opened read-only whatever mode is asked for.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
