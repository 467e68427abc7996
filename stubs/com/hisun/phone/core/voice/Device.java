package com.hisun.phone.core.voice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.EnumSet;
import java.util.UUID;

/**
 * Stand-in for the cloud call SDK's device (com.hisun.phone.core.voice.Device). It holds one call
 * at a time: ring is a remote caller's ring and sends the incoming intent with the call's id and
 * caller as extras; accept answers that call and release ends it.
 */
public class Device
{
	public enum Codec
	{
		Codec_iLBC, Codec_SILK8K, Codec_G729
	}

	/** extras of the incoming intent */
	public static final String CALLID = "callid";
	public static final String CALLER = "caller";

	private final Context context;
	private final EnumSet<Codec> codecs = EnumSet.allOf(Codec.class);
	private PendingIntent incomingIntent;
	private String callId;
	private boolean answered;

	Device(Context context)
	{
		this.context = context;
	}

	public void setCodecEnabled(Codec codec, boolean enabled)
	{
		if (enabled)
			codecs.add(codec);
		else
			codecs.remove(codec);
	}

	public void setIncomingIntent(PendingIntent intent)
	{
		this.incomingIntent = intent;
	}

	/**
	 * A remote caller rings. Returns the new call's id, or null when the line is busy, the SDK is
	 * shut down or no incoming intent is set.
	 */
	public String ring(String caller) throws PendingIntent.CanceledException
	{
		if (callId != null || !CCPCall.isInitialized() || incomingIntent == null)
			return null;
		callId = UUID.randomUUID().toString();
		answered = false;
		Intent extras = new Intent();
		extras.putExtra(CALLID, callId);
		extras.putExtra(CALLER, caller);
		incomingIntent.send(context, 0, extras);
		return callId;
	}

	/** Answers the ringing call; false if callId is not the current call. */
	public boolean accept(String callId)
	{
		if (callId == null || !callId.equals(this.callId))
			return false;
		answered = true;
		return true;
	}

	/** Ends (or refuses) the current call; false if callId is not the current call. */
	public boolean release(String callId)
	{
		if (callId == null || !callId.equals(this.callId))
			return false;
		this.callId = null;
		answered = false;
		return true;
	}

	/** whether the current call has been answered */
	public boolean isAnswered()
	{
		return answered;
	}
}
