/*
 * Drives the launcher under Robolectric: it builds the tab activity, checks which activity each
 * tab tag points to, and switches tabs by clicking the radio buttons. It then starts the home
 * activity from the home tab's intent and waits for its menu grid. Finally it renders that window
 * to a 480 by 800 PNG and checks that every expected label appears in the two windows' texts.
 */
package com.alralix.awjkdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import com.alralix.awjkdoctor.AppRun;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/**
 * J01, and the README's start: the launcher against the server stand-in, its home tab shown as the
 * tab host starts it; prints what the screen shows and saves it as target/start.png. (Robolectric's
 * tab host keeps the tabs' intents and does not start them itself.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Before
	public void server() throws Exception {
		AppRun.freshServer();
	}

	@Test
	public void launcherShowsHomeMenuAndSwitchesTabs() throws Exception {
		MyTabActivity tabs = Robolectric.buildActivity(MyTabActivity.class).setup().get();
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		TabHost.TabSpec home = host.getSpecByTag("iMenu1");
		assertEquals(MainActivity.class.getName(), shadowOf(home).getContentAsIntent().getComponent().getClassName());
		assertEquals(MyActivity.class.getName(), shadowOf(host.getSpecByTag("iMenu2")).getContentAsIntent().getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), shadowOf(host.getSpecByTag("iMenu3")).getContentAsIntent().getComponent().getClassName());
		// Going to the third tab and back again checks that each click really moves the current
		// tab.
		tabs.findViewById(R.id.rbMenu3).performClick();
		assertEquals("iMenu3", tabs.getTabHost().getCurrentTabTag());
		tabs.findViewById(R.id.rbMenu1).performClick();
		assertEquals("iMenu1", tabs.getTabHost().getCurrentTabTag());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getContentAsIntent()).setup().get();
		View screen = main.getWindow().getDecorView();
		// Six children are the six grid labels asserted at the end; texts read before this wait
		// could miss them.
		AppRun.waitFor(() -> ((GridView) main.findViewById(R.id.gvMenu)).getChildCount() == 6);
		String shown = AppRun.texts(tabs.getWindow().getDecorView()) + AppRun.texts(screen);
		System.out.println("---- start: the screen shows ----\n" + shown);
		// The decor view was never sized by a real window, so it is measured and laid out at the
		// bitmap's size first, or it could draw nothing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		// FileOutputStream creates no folders, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// These are the three tab names plus the six grid entries; each label doubles as the
		// failure message.
		for (String label : new String[] { "首页", "我的", "关于", "我的病人", "病人问卷", "专家会诊", "视频诊所", "高血压管理", "问卷广场" })
			assertTrue(label, shown.contains(label));
	}
}
