/*
 * Test helpers that reset the app's globals and start a StandInServer for each test, log in
 * through NetService, and run Robolectric's main looper until a condition holds. They can also
 * split an AsyncTask's background and UI-thread parts to check when list rows change, and collect
 * the visible text under a view.
 */
package com.alralix.awjkdoctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alralix.awjkdoctor.service.AsyncImageLoader;
import com.alralix.awjkdoctor.service.NetService;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StandInServer;

/**
 * Test support: runs the app against the server stand-in, as the README's start does, and waits for
 * the app's background work.
 */
public final class AppRun {
	private AppRun() {
	}

	/**
	 * A stand-in with the data file's state on this run's port, and the app logged out. The settings
	 * are set before the app first reads MyGlobal.
	 */
	public static StandInServer freshServer() throws Exception {
		// Test classes of another Robolectric configuration run in another sandbox with its own
		// AppRun: the stand-in it left on the port is stopped through the JVM-wide property.
		Object last = System.getProperties().get("awjk.stopStandIn");
		// The property holds the previous run's stop action as a Runnable, because system
		// properties are shared by every sandbox in the JVM.
		if (last != null)
			((Runnable) last).run();
		StandInServer server = StandInServer.startForApp();
		System.getProperties().put("awjk.stopStandIn", (Runnable) server::stop);
		// the app's AsyncTasks do their background part at once, so no list changes under a layout
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clears the logged-in doctor and the session and replaces both services, so nothing
		// cached by an earlier test carries over.
		MyGlobal.doctor = null;
		MyGlobal.session = "";
		MyGlobal.netService = new NetService();
		MyGlobal.asyncImageLoader = new AsyncImageLoader();
		return server;
	}

	/** Logs in through the app's own NetService, as LoginActivity does. */
	public static void login(Context context, String name, String password) throws Exception {
		// Passes the 32-character MD5 hex of the password, not the plain text.
		MyGlobal.netService.login(name, MyUtil.getMD5By32(password), context);
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks end on it). */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after ten seconds of wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Runs the main-thread work posted so far, such as AsyncTask results, then sleeps
			// briefly so other threads, like AsyncImageLoader's pool, can make progress.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle runs anything posted by the step that made the condition true.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Taps a list's "more" button and runs the load's background part at once, its UI-thread part
	 * left waiting: the list's rows must stay as they are until the UI thread takes the page.
	 */
	public static void moreInBackground(ListView lv, View more) {
		int shown = lv.getAdapter().getCount();
		List<Runnable> held = new ArrayList<>();
		// While this is set, each AsyncTask's background part is queued in held instead of being
		// run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		more.performClick();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The background parts run here, but the main looper is not idled, so their UI-thread
		// parts stay posted and the row count must still equal the count taken before the click.
		held.forEach(Runnable::run);
		Assert.assertEquals("rows changed off the UI thread", shown, lv.getAdapter().getCount());
	}

	/** The texts shown under a view, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible view is skipped together with all its children, so only text a user could
		// see is collected.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
