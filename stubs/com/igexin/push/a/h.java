package com.igexin.push.a;

/**
 * Stand-in for a task of the Getui push SDK's config store (com.igexin.push.a.h), queued by a.h()
 * once k.x is dropped: it removes the stored extensions row 20.
 */
class h extends com.igexin.push.c.d
{
	final a a;

	h(a owner)
	{
		this.a = owner;
	}

	@Override
	public void a()
	{
		this.a.a(this.c, 20);
	}
}
