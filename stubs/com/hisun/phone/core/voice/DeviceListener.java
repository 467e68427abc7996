package com.hisun.phone.core.voice;

/**
 * Stand-in for the cloud call SDK's device callbacks (com.hisun.phone.core.voice.DeviceListener).
 * CCPEvents and Reason are nested so that implementers reach them by their simple names.
 */
public interface DeviceListener
{
	class CCPEvents
	{
	}

	class Reason
	{
	}

	void onReceiveEvents(CCPEvents events);

	void onFirewallPolicyEnabled();

	void onDisconnect(Reason reason);

	void onConnected();
}
