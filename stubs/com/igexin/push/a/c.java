package com.igexin.push.a;

/**
 * Stand-in for a task of the Getui push SDK's config store (com.igexin.push.a.c), queued by
 * a.c(). Nothing in the app queues it, so it has no work here.
 */
class c extends com.igexin.push.c.d
{
	final a a;

	c(a owner)
	{
		this.a = owner;
	}

	@Override
	public void a()
	{
	}
}
