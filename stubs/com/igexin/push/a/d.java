package com.igexin.push.a;

/**
 * Stand-in for a task of the Getui push SDK's config store (com.igexin.push.a.d), queued by
 * a.d(). Nothing in the app queues it, so it has no work here.
 */
class d extends com.igexin.push.c.d
{
	final a a;

	d(a owner)
	{
		this.a = owner;
	}

	@Override
	public void a()
	{
	}
}
