package com.igexin.a.a.b;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the Getui push SDK's task runner (com.igexin.a.a.b.d): each queued task gets the
 * SDK's database as its field c and runs at once, in the order queued. The two flags are the
 * real runner's scheduling hints; one thread here needs none.
 */
public class d
{
	private static d a;
	private SQLiteDatabase b;

	public static d c()
	{
		if (a == null)
			a = new d();
		return a;
	}

	/** the database handed to the tasks (PushManager opens it) */
	public void a(SQLiteDatabase database)
	{
		this.b = database;
	}

	public void a(com.igexin.push.c.d task, boolean first, boolean last)
	{
		task.c = this.b;
		task.a();
	}
}
