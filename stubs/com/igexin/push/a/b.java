package com.igexin.push.a;

/**
 * Stand-in for a task of the Getui push SDK's config store (com.igexin.push.a.b), queued by
 * a.b(). Nothing in the app queues it, so it has no work here.
 */
class b extends com.igexin.push.c.d
{
	final a a;

	b(a owner)
	{
		this.a = owner;
	}

	@Override
	public void a()
	{
	}
}
