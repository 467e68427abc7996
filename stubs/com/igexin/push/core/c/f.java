package com.igexin.push.core.c;

/**
 * Stand-in for the Getui push SDK's runtime values (com.igexin.push.core.c.f): b records the SDK
 * version the stored data belongs to (g.P), f a time mark.
 */
public class f
{
	private static f a;
	private long b;

	public static f a()
	{
		if (a == null)
			a = new f();
		return a;
	}

	public void b(String version)
	{
		com.igexin.push.core.g.P = version;
	}

	public void f(long time)
	{
		this.b = time;
	}
}
