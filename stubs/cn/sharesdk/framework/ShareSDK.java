package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK). Sharing goes through the
 * platform's share chooser (cn.sharesdk.onekeyshare.OnekeyShare), which needs no set-up.
 */
public class ShareSDK
{
	public static void initSDK(Context context)
	{
	}
}
