package com.igexin.push.a;

/**
 * Stand-in for a task of the Getui push SDK's config store (com.igexin.push.a.g), queued by
 * a.g(). Nothing in the app queues it, so it has no work here.
 */
class g extends com.igexin.push.c.d
{
	final a a;

	g(a owner)
	{
		this.a = owner;
	}

	@Override
	public void a()
	{
	}
}
