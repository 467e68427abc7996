package com.igexin.push.core;

/**
 * Stand-in for the Getui push SDK's runtime globals (com.igexin.push.core.g): D the key of the
 * stored blobs, P the SDK version the stored data belongs to, ag the folder of extension files.
 * PushManager sets D and ag when it starts.
 */
public class g
{
	public static String D;
	public static String P;
	public static String ag;
}
