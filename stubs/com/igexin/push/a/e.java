package com.igexin.push.a;

/**
 * Stand-in for a task of the Getui push SDK's config store (com.igexin.push.a.e), queued by
 * a.e(). Nothing in the app queues it, so it has no work here.
 */
class e extends com.igexin.push.c.d
{
	final a a;

	e(a owner)
	{
		this.a = owner;
	}

	@Override
	public void a()
	{
	}
}
