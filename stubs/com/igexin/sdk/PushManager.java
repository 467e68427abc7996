package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.a.k;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's entry point (com.igexin.sdk.PushManager). Starting it loads
 * the SDK's config store (com.igexin.push.a.a) from its SQLite table, keeps a client id there
 * and hands that id to the app's push receiver.
 */
public class PushManager
{
	/** the action the app's push receiver listens under */
	public static final String ACTION = "com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1";
	/** the SDK's own database */
	public static final String DATABASE = "pushsdk.db";

	private static PushManager instance;
	/** opened at the first start and kept open for the task runner */
	private SQLiteDatabase db;

	public static PushManager getInstance()
	{
		if (instance == null)
			instance = new PushManager();
		return instance;
	}

	/**
	 * Loads the config rows, issues a client id if none is stored, saves the rows back and sends
	 * the id to the app as action 10002.
	 */
	public void initialize(Context context)
	{
		com.igexin.push.core.g.D = context.getPackageName();
		com.igexin.push.core.g.ag = context.getFilesDir().getPath();
		if (db == null || !db.getPath().equals(context.getDatabasePath(DATABASE).getPath()))
		{
			db = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
			db.execSQL("create table if not exists config (id integer primary key, value)");
			com.igexin.a.a.b.d.c().a(db);
		}
		com.igexin.push.a.a.a().b(db);
		if (k.y == null)
			k.y = UUID.randomUUID().toString().replace("-", "");
		k.z = ACTION;
		com.igexin.push.a.a.a().f();
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", k.y);
		context.sendBroadcast(intent);
	}

	/** null until initialize has run */
	public String getClientid(Context context)
	{
		return k.y;
	}
}
