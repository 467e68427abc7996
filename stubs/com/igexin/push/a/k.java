package com.igexin.push.a;

/**
 * Stand-in for the Getui push SDK's config values (com.igexin.push.a.k), the fields that the
 * config store a reads and writes. This stand-in keeps the client id in y and the push action in z.
 */
public class k
{
	public static Integer e;
	public static Integer f;
	public static Long g;
	public static int h;
	public static int i;
	public static boolean j;
	public static boolean k;
	public static boolean l;
	public static boolean m;
	public static boolean n;
	public static boolean o;
	public static boolean p;
	public static boolean q;
	public static boolean r;
	public static boolean s;
	public static long t;
	public static boolean u;
	public static boolean v;
	public static boolean w;
	public static com.igexin.push.core.bean.d x;
	public static String y;
	public static String z;
	public static boolean A;
}
