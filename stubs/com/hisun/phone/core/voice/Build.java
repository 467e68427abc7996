package com.hisun.phone.core.voice;

/**
 * Stand-in for the cloud call SDK's version (com.hisun.phone.core.voice.Build): the stand-in's own.
 */
public class Build
{
	public static class LIBVERSION
	{
		public static final String FULL_VERSION = "stub-1.0";
	}
}
