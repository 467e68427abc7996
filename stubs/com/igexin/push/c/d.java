package com.igexin.push.c;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the Getui push SDK's database task (com.igexin.push.c.d): the runner
 * com.igexin.a.a.b.d sets c to the SDK's database and calls a().
 */
public abstract class d
{
	public SQLiteDatabase c;

	public abstract void a();
}
