package com.igexin.push.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J39: the push SDK's config rows are saved by f when the push stand-in starts and loaded by a at
 * the next start, the client id among them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest
{
	@Test
	public void configRowsSurviveANewStart()
	{
		Application app = RuntimeEnvironment.getApplication();
		k.j = true;
		k.t = 42L;
		k.h = 7;
		k.i = 9;
		PushManager.getInstance().initialize(app);
		String clientId = PushManager.getInstance().getClientid(app);

		// a new start: the fields are back to their defaults
		k.j = false;
		k.t = 0L;
		k.h = 0;
		k.i = 0;
		// With y null, initialize would issue a fresh id, so an equal id proves it came from the
		// store.
		k.y = null;
		PushManager.getInstance().initialize(app);

		assertTrue(k.j);
		assertEquals(42L, k.t);
		assertEquals(7, k.h);
		assertEquals(9, k.i);
		assertEquals(clientId, PushManager.getInstance().getClientid(app));
	}
}
