package com.igexin.push.core.c;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the Getui push SDK's store interface (com.igexin.push.core.c.a): b loads from the
 * database, c saves to it.
 */
public interface a
{
	void a(SQLiteDatabase database);

	void b(SQLiteDatabase database);

	void c(SQLiteDatabase database);
}
