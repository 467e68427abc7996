package com.alralix.awjkdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjkdoctor.AppRun;
import com.alralix.awjkdoctor.entity.Patient;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** J14 to J21: the patient screens, from the home menu, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest {
	/**
	 * Replaced in login before every test, so changes to groups and records never carry over
	 * between tests.
	 */
	private StandInServer server;

	@Before
	public void login() throws Exception {
		server = AppRun.freshServer();
		AppRun.login(RuntimeEnvironment.getApplication(), "doctor1", "pass1");
	}

	/** The screen the activity started last of the given class, built. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i;
		// Started intents of other classes are taken off the queue and dropped, so they cannot be
		// fetched later. If no intent of the class was started, the queue runs dry and the test
		// fails.
		do
			i = shadowOf(from).getNextStartedActivity();
		while (!i.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Taps home menu entry n and opens its screen. */
	private static <T extends Activity> T home(int n, Class<T> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.gvMenu)).performItemClick(null, n, n);
		return next(main, cls);
	}

	private static String shown(Activity a) {
		AppRun.waitFor(() -> true);
		// Reading from the decor view collects headers, list rows and buttons in screen order,
		// which is what the newline-joined contains checks rely on.
		return AppRun.texts(a.getWindow().getDecorView());
	}

	private static void search(Activity a, String text) {
		((TextView) a.findViewById(R.id.etSearch)).setText(text);
		a.findViewById(R.id.btnS).performClick();
	}

	/** Waits until the screen's server work is done (its wait layer hidden). */
	private static void done(Activity a) {
		AppRun.waitFor(() -> a.findViewById(R.id.rlWait).getVisibility() != View.VISIBLE);
	}

	/** The toast the action leads to. */
	private static String toast(Runnable action) {
		// Clearing first means a count above zero can only come from this action, and no earlier
		// toast is read by mistake.
		ShadowToast.reset();
		action.run();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The row of a group's child in an expanded list. */
	private static View child(ExpandableListView elv, int group, int child) {
		return row(elv, ExpandableListView.getPackedPositionForChild(group, child));
	}

	private static View group(ExpandableListView elv, int group) {
		return row(elv, ExpandableListView.getPackedPositionForGroup(group));
	}

	private static View row(ExpandableListView elv, long packed) {
		// An expandable list's flat position counts group and child rows together; subtracting the
		// first visible position turns it into a child-view index.
		int flat = elv.getFlatListPosition(packed);
		// After an expand or reload, the row view exists only after the next layout, so it is
		// awaited before being returned.
		AppRun.waitFor(() -> elv.getChildAt(flat - elv.getFirstVisiblePosition()) != null);
		return elv.getChildAt(flat - elv.getFirstVisiblePosition());
	}

	/** My patients from the home menu, loaded. */
	private static MyPatientActivity myPatients() {
		// Menu entry 0 opens the patient list.
		MyPatientActivity a = home(0, MyPatientActivity.class);
		done(a);
		return a;
	}

	/** The child has finished: its result goes back to the parent as the framework does. */
	private static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child was built from the intent its parent started, so its own intent identifies the
		// request being answered.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The grouping screen of patient 1, loaded. */
	private static MyPatientGroupingActivity groupingOfPatient1() throws Exception {
		// Only user_id is set; it is the one patient field the grouping screen needs here.
		Intent in = new Intent().putExtra("p", new Patient(new JSONObject().put("user_id", "1")));
		MyPatientGroupingActivity g = Robolectric.buildActivity(MyPatientGroupingActivity.class, in).setup().get();
		done(g);
		return g;
	}

	private String members(String group) throws Exception {
		// The members array is returned as a JSON string, so tests compare exact lists such as
		// ["2"].
		return server.find("groups", "groupId", group).getJSONArray("members").toString();
	}

	@Test
	public void j14_patientsByGroupSearchAndInfoPage() {
		MyPatientActivity a = myPatients();
		ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.elvPatient);
		// Collapsed, the list shows each group header in order and then the manage footer.
		assertTrue(shown(a), shown(a).contains("签约患者\n高血压\n复诊\n随访\n分组管理"));
		elv.expandGroup(0);
		elv.expandGroup(1);
		String s = shown(a);
		assertTrue(s, s.contains("签约患者\n陈患者\n高血压\n添加\n移除\n刘患者\n陈患者\n复诊"));
		// The signed-patient group row hides its add and remove controls, unlike the groups that
		// follow.
		assertEquals(View.GONE, elv.getChildAt(0).findViewById(R.id.llOper).getVisibility());
		// The second child of group 1 uses the level2 icon, checked by the drawable's resource id.
		assertEquals(R.drawable.level2, shadowOf(child(elv, 1, 1).findViewById(R.id.ivLevel).getBackground()).getCreatedFromResId());

		// A search of a single space counts as empty and is refused before any server call.
		assertEquals("请输入搜索内容", toast(() -> search(a, " ")));
		assertEquals("没有找到对应的患者", toast(() -> search(a, "无此人")));
		search(a, "刘");
		done(a);
		s = shown(a);
		// A match leaves only the groups that hold it, with the manage footer still last.
		assertTrue(s, s.contains("高血压\n添加\n移除\n刘患者\n分组\n分组管理"));
		View row = child(elv, 0, 0);
		elv.performItemClick(row, elv.getPositionForView(row), 0);
		WebPatientActivity web = next(a, WebPatientActivity.class);
		// The info page URL is built as myPatientMsgUrl, then the patient's user id 2, then
		// "/SId/" and the session.
		assertEquals(MyGlobal.myPatientMsgUrl + "2/SId/" + MyGlobal.session, shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void j15_createGroupThenAddPatients() throws Exception {
		MyPatientActivity a = myPatients();
		ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.elvPatient);
		elv.expandGroup(1);
		// The footer is the last flat row, even with group 1 expanded.
		int footer = elv.getCount() - 1;
		elv.performItemClick(elv.getAdapter().getView(footer, null, elv), footer, footer);
		MyPatientGroupManageActivity m = next(a, MyPatientGroupManageActivity.class);
		done(m);
		m.findViewById(R.id.rlAddGroup).performClick();
		MyPatientGroupAddActivity g = next(m, MyPatientGroupAddActivity.class);
		((TextView) g.findViewById(R.id.etGroupName)).setText(" 甲 ");
		assertEquals("组名不能少于2个汉字", toast(() -> g.findViewById(R.id.bSub).performClick()));
		((TextView) g.findViewById(R.id.etGroupName)).setText("随访二组");
		g.findViewById(R.id.bSub).performClick();
		done(g);
		assertTrue(shown(g).contains("“随访二组”分组创建成功\n添加患者到该分组"));
		String id = server.find("groups", "groupName", "随访二组").getString("groupId");
		g.findViewById(R.id.rlAddPatient).performClick();
		MyPatientAddActivity add = next(g, MyPatientAddActivity.class);
		assertEquals(id, add.getIntent().getStringExtra("groupID"));
		done(add);
		assertTrue(shown(add).contains("可添加的患者\n杨患者\n刘患者\n陈患者"));
		// Giving the create screen's result to the manage screen makes it reload and list the new
		// group.
		back(m, g);
		done(m);
		assertTrue(shown(m).contains("随访二组"));
	}

	@Test
	public void j16_renameDeleteAndReorderGroups() throws Exception {
		MyPatientActivity a = myPatients();
		ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.elvPatient);
		int footer = elv.getCount() - 1;
		elv.performItemClick(elv.getAdapter().getView(footer, null, elv), footer, footer);
		MyPatientGroupManageActivity m = next(a, MyPatientGroupManageActivity.class);
		done(m);
		ListView lv = (ListView) m.findViewById(R.id.lvGroups);
		// The manage list shows the three editable groups.
		AppRun.waitFor(() -> lv.getChildCount() == 3);

		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.etContent)).setText("复诊患者");
		assertEquals("组名更改成功", toast(() -> d.findViewById(R.id.buttonDialogOk).performClick()));
		assertEquals("复诊患者", server.find("groups", "groupId", "3").getString("groupName"));

		// Row 2's delete icon asks for confirmation first; confirming removes groupId 4.
		lv.getChildAt(2).findViewById(R.id.ivDel).performClick();
		assertEquals("删除成功", toast(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertNull(server.find("groups", "groupId", "4"));

		// 拖动“复诊患者”的把手到“高血压”上
		AppRun.waitFor(() -> lv.getChildCount() == 2);
		// The handle's rect is moved into the list's coordinates so the touches land on it.
		View handle = lv.getChildAt(1).findViewById(R.id.drag_handle);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		lv.offsetDescendantRectToMyCoords(handle, r);
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// Releasing 300 ms later at 5 pixels below the top of row 0 drops the dragged group onto
		// the first row.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, r.centerX(), lv.getChildAt(0).getTop() + 5, 0));
		// The header's right button saves the new order; only then is the toast shown.
		assertEquals("排序完成", toast(() -> m.findViewById(R.id.tvHeaderRight).performClick()));
		// Back on the home list, the two groups have swapped, and the deleted group's slot now
		// shows the ungrouped entry.
		back(a, m);
		done(a);
		assertTrue(shown(a), shown(a).contains("签约患者\n复诊患者\n高血压\n未分组\n分组管理"));
	}

	@Test
	public void j17_addAndRemovePatientsOfAGroup() throws Exception {
		MyPatientActivity a = myPatients();
		ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.elvPatient);
		elv.expandGroup(2);
		// Group 2 on the home list is "复诊", groupId 3, and its header's add icon opens the add
		// screen for it.
		group(elv, 2).findViewById(R.id.ivAddP).performClick();
		MyPatientAddActivity add = next(a, MyPatientAddActivity.class);
		done(add);
		// Submitting with nothing ticked is refused with a toast.
		assertEquals("没有选择患者", toast(() -> add.findViewById(R.id.bSub).performClick()));
		search(add, "刘");
		done(add);
		ExpandableListView list = (ExpandableListView) add.findViewById(R.id.elvPatient);
		child(list, 0, 0).findViewById(R.id.cbAdd).performClick();
		add.findViewById(R.id.bSub).performClick();
		done(add);
		// Group 3 now holds exactly patient 2.
		assertEquals("[\"2\"]", members("3"));
		back(a, add);
		done(a);

		elv.expandGroup(1);
		group(elv, 1).findViewById(R.id.ivDelP).performClick();
		MyPatientDelActivity del = next(a, MyPatientDelActivity.class);
		done(del);
		assertTrue(shown(del).contains("高血压\n刘患者\n陈患者"));
		// The second child's box marks that patient for removal from group 2.
		child((ExpandableListView) del.findViewById(R.id.elvPatient), 0, 1).findViewById(R.id.cbDel).performClick();
		del.findViewById(R.id.bSub).performClick();
		done(del);
		// Only patient 2 is left in group 2.
		assertEquals("[\"2\"]", members("2"));
	}

	@Test
	public void j18_choosePatientsGroupsKeepsUntickedOnRedraw() throws Exception {
		MyPatientActivity a = myPatients();
		search(a, "陈");
		done(a);
		// The group label on the matched patient's row opens that patient's grouping screen.
		child((ExpandableListView) a.findViewById(R.id.elvPatient), 1, 0).findViewById(R.id.tvGroup).performClick();
		MyPatientGroupingActivity g = next(a, MyPatientGroupingActivity.class);
		done(g);
		ListView lv = (ListView) g.findViewById(R.id.lvGroups);
		AppRun.waitFor(() -> lv.getChildCount() == 3);
		assertTrue(shown(g).contains("陈患者\n高血压\n复诊\n随访"));
		// The first group starts ticked because the patient is already a member.
		assertTrue(((CheckBox) lv.getChildAt(0).findViewById(R.id.cb)).isChecked());
		lv.getChildAt(0).findViewById(R.id.cb).performClick();
		lv.getChildAt(1).findViewById(R.id.cb).performClick();
		// 行被重画（如滚动）后仍是医生的选择
		((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		AppRun.waitFor(() -> lv.getChildCount() == 3);
		assertEquals("操作成功", toast(() -> g.findViewById(R.id.bSub).performClick()));
		// The patient left group 2, was added to group 3, and the screen finished with result 11.
		assertEquals("[\"2\"]", members("2"));
		assertEquals("[\"1\"]", members("3"));
		assertEquals(11, shadowOf(g).getResultCode());
	}

	@Test
	public void groupingResentAfterARefusalSendsOnlyTheTickedGroups() throws Exception {
		MyPatientGroupingActivity g = groupingOfPatient1();
		ListView lv = (ListView) g.findViewById(R.id.lvGroups);
		AppRun.waitFor(() -> lv.getChildCount() == 3);
		lv.getChildAt(2).findViewById(R.id.cb).performClick();
		server.remove("groups", server.find("groups", "groupId", "4"));// 别处刚删了“随访”
		assertEquals("分组不存在", toast(() -> g.findViewById(R.id.bSub).performClick()));
		// Unticking it and resubmitting succeeds, which shows the failed group is not still sent
		// from the refused attempt.
		lv.getChildAt(2).findViewById(R.id.cb).performClick();
		assertEquals("操作成功", toast(() -> g.findViewById(R.id.bSub).performClick()));
	}

	@Test
	public void groupingKeepsTheTickedGroupsOfUndrawnRows() throws Exception {
		for (int i = 5; i <= 20; i++)
			server.add("groups", new JSONObject().put("groupId", String.valueOf(i)).put("doctor_id", "1").put("groupName", "组" + i)
					.put("type", "2").put("priority", i).put("members", new JSONArray(i == 20 ? "[\"1\"]" : "[]")));
		MyPatientGroupingActivity g = groupingOfPatient1();
		ListView lv = (ListView) g.findViewById(R.id.lvGroups);
		AppRun.waitFor(() -> lv.getChildCount() > 0);
		// The last rows are not laid out, so their ticks come only from the loaded data.
		assertTrue(lv.getLastVisiblePosition() < lv.getCount() - 1);
		lv.getChildAt(1).findViewById(R.id.cb).performClick();
		assertEquals("操作成功", toast(() -> g.findViewById(R.id.bSub).performClick()));
		// Group 20 keeps patient 1 even though its checkbox view was never created.
		assertEquals("[\"1\"]", members("20"));
	}

	/** A submit tapped while the screen's list is still loading sends nothing. */
	@Test
	public void addRemoveAndGroupingSubmittedBeforeTheirListLoads() throws Exception {
		List<Runnable> loads = new ArrayList<>();
		// The executor only collects AsyncTasks, so no list ever loads.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Intent group = new Intent().putExtra("groupID", "2");
		MyPatientAddActivity add = Robolectric.buildActivity(MyPatientAddActivity.class, group).setup().get();
		assertEquals("没有选择患者", toast(() -> add.findViewById(R.id.bSub).performClick()));
		MyPatientDelActivity del = Robolectric.buildActivity(MyPatientDelActivity.class, group).setup().get();
		assertEquals("没有选择患者", toast(() -> del.findViewById(R.id.bSub).performClick()));
		Intent in = new Intent().putExtra("p", new Patient(new JSONObject().put("user_id", "1")));
		MyPatientGroupingActivity g = Robolectric.buildActivity(MyPatientGroupingActivity.class, in).setup().get();
		g.findViewById(R.id.bSub).performClick();
		// Three queued tasks are the three initial loads; the submits added none, so nothing was
		// sent.
		assertEquals(3, loads.size());
	}

	@Test
	public void j19_pendingWorkRowsOpenTheirLists() {
		WaitJobActivity w = home(1, WaitJobActivity.class);
		done(w);
		// Each pending-work row shows its count in brackets.
		assertTrue(shown(w).contains("患者咨询(1)\n心血管咨询(1)\n审核通知(1)\n血压预警(2)\n医生会诊(1)\n系统消息(2)"));
		ListView lv = (ListView) w.findViewById(R.id.lvWaitJob);
		// Each expectation is the started class's simple name, then its qaType and gID extras.
		// Rows are at positions 1 to 6.
		String[] want = { "ChatMyActivity 2 null", "ChatMyActivity 3 101", "ChatMyActivity 5 check", "HightWarnActivity null null",
				"ChatMyActivity 4 null", "ChatMyActivity 5 null" };
		for (int i = 0; i < want.length; i++) {
			lv.performItemClick(null, i + 1, i + 1);
			Intent in = shadowOf(w).getNextStartedActivity();
			// The regex strips the package part, leaving the simple class name.
			assertEquals(want[i], in.getComponent().getClassName().replaceAll(".*\\.", "") + " " + in.getStringExtra("qaType") + " "
					+ in.getStringExtra("gID"));
		}
	}

	@Test
	public void j20_hypertensionProgrammesAndWarnings() throws Exception {
		// Menu entry 4 opens hypertension management.
		HightManageActivity h = home(4, HightManageActivity.class);
		done(h);
		assertTrue(shown(h).contains("高血压随访计划\n用药提醒"));
		ListView lv = (ListView) h.findViewById(R.id.lvHightManage);
		lv.performItemClick(null, 1, 1);
		// Row 1 starts no screen.
		assertNull(shadowOf(h).getNextStartedActivity());
		lv.performItemClick(null, 0, 0);
		WebActivity web = next(h, WebActivity.class);
		assertEquals(server.domain() + "web/index/Hbp/ProjectInfo/code/1/SId/" + MyGlobal.session, shadowOf(web.webView).getLastLoadedUrl());

		// Warnings 3 to 22 add twenty to the two existing ones, so the total of 22 needs a second
		// page.
		for (int i = 3; i <= 22; i++) // more than a page of warnings
			server.add("bp_warnings", new JSONObject().put("id", "" + i).put("user_id", "3").put("title", "血压160/100").put("insert_time", "1714820000"));
		WaitJobActivity w = home(1, WaitJobActivity.class);
		done(w);
		((ListView) w.findViewById(R.id.lvWaitJob)).performItemClick(null, 4, 4);
		HightWarnActivity hw = next(w, HightWarnActivity.class);
		done(hw);
		assertTrue(shown(hw).contains("杨患者\n"));
		ListView warn = (ListView) hw.findViewById(R.id.lvWarn);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) warn.getAdapter();
		// The footer is the adapter's last position; its loadMoreData view asks for the next page.
		AppRun.moreInBackground(warn, rows.getView(rows.getCount() - 1, null, warn).findViewById(R.id.loadMoreData));
		AppRun.waitFor(() -> rows.getWrappedAdapter().getCount() == 22);
		((ListView) hw.findViewById(R.id.lvWarn)).performItemClick(null, 1, 1);
		web = next(hw, WebActivity.class);
		// The warning's data URL ends with user 3 and the session.
		assertEquals(MyGlobal.lookHightDataUrl + "3/SId/" + MyGlobal.session, shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void j21_updateARecordsPhotos() throws Exception {
		MyPatientActivity a = myPatients();
		ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.elvPatient);
		elv.expandGroup(0);
		View row = child(elv, 0, 0);
		elv.performItemClick(row, elv.getPositionForView(row), 0);
		WebPatientActivity web = next(a, WebPatientActivity.class);
		// Sending this link through the page's WebViewClient opens the update screen the link
		// names.
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "awjkapp:DoctorAddQdData:1:Archives/qd/id/1");
		UpdatePatientRecordActivity u = next(web, UpdatePatientRecordActivity.class);
		done(u);
		GridView gv = (GridView) u.findViewById(R.id.gvSelectPic);
		// The record starts with one stored photo, which is deleted first.
		AppRun.waitFor(() -> gv.getChildCount() == 1);
		gv.getChildAt(0).findViewById(R.id.ivDel).performClick();

		// 从相册选一张图片
		u.findViewById(R.id.buttonSelectPic).performClick();
		u.findViewById(R.id.buttonPic).performClick();
		Intent pick = shadowOf(u).getNextStartedActivity();
		// 图库给出的图片：路径由查询得到，内容由读流得到
		Uri uri = Uri.parse("content://gallery/images/7");
		String path = new File("stubs/server/files/u1.png").getAbsolutePath();
		shadowOf(u.getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return path;
			}
		});
		shadowOf(u.getContentResolver()).registerInputStream(uri, new FileInputStream(path));
		shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// After one deletion and one addition, the grid holds one picture.
		assertEquals(1, gv.getAdapter().getCount());

		u.findViewById(R.id.buttonSendQ).performClick();
		done(u);
		JSONArray data = server.find("records", "qd_data_id", "1").getJSONArray("data");
		assertEquals(2, data.length());
		// Stored entry 21 comes first, and the uploaded png is appended after it.
		assertEquals("21", data.getJSONObject(0).getString("qd_data_id"));
		assertTrue(data.getJSONObject(1).getString("data_content").endsWith(".png"));
		back(web, u);
		// The update screen's result makes the page reload changePaitentRURL with the path from
		// the link.
		assertEquals(MyGlobal.changePaitentRURL + "Archives/qd/id/1", shadowOf(web.webView).getLastLoadedUrl());
	}
}
