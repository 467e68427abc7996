package com.hisun.phone.core.voice;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the cloud call SDK's entry point (com.hisun.phone.core.voice.CCPCall): init
 * reports initialized, createDevice gives a Device that reports connected, shutdown ends both.
 */
public class CCPCall
{
	public interface InitListener
	{
		void onInitialized();

		void onError(Exception exception);
	}

	private static Context context;

	public static boolean isInitialized()
	{
		return context != null;
	}

	public static void init(Context ctx, InitListener listener)
	{
		context = ctx.getApplicationContext();
		listener.onInitialized();
	}

	/** The account properties are kept by the device; there is no service to check them against. */
	public static Device createDevice(DeviceListener listener, Map<String, String> properties)
	{
		Device device = new Device(context);
		listener.onConnected();
		return device;
	}

	/** A device made before stops taking calls. */
	public static void shutdown()
	{
		context = null;
	}
}
