/*
 * Saves settings held in static fields of k to a SQLite table named config, one row per numeric id
 * with a value column. b(SQLiteDatabase) reads every row in id order back into those fields,
 * c(SQLiteDatabase) writes rows 1 to 19 as strings, and the a overloads replace or delete a single
 * row. Rows 20 to 22 are stored as byte arrays made by com.igexin.a.a.a.a.b with key g.D, and the
 * loader turns them back with com.igexin.a.a.a.a.a and the same key. The no-argument methods b to
 * h each pass a new task holding this instance to com.igexin.a.a.b.d.c().a.
 */
package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.json.JSONObject;

public class a
  implements com.igexin.push.core.c.a
{
  private static a a;

  /**
   * Builds the shared instance on the first call and returns the same one on every later call.
   */
  public static a a()
  {
    if (a == null)
      a = new a();
    return a;
  }

  /**
   * Empty for this table.
   */
  @Override
  public void a(SQLiteDatabase database)
  {
  }

  final void a(SQLiteDatabase database, int id)
  {
    String[] whereArgs = new String[1];
    whereArgs[0] = String.valueOf(id);
    // Deletes the row with the given id; an id with no row leaves the table unchanged.
    database.delete("config", "id = ?", whereArgs);
  }

  public void b()
  {
    com.igexin.a.a.b.d.c().a(new b(this), false, true);
  }

  @Override
  public void b(SQLiteDatabase database)
  {
    Cursor cursor = null;
    try
    {
      // Rows come in ascending id order, so later ids see fields already set by earlier ones.
      cursor = database.rawQuery("select id, value from config order by id", null);
      if (cursor != null)
      {
        while (cursor.moveToNext())
        {
          int id = cursor.getInt(0);
          // Exactly one of value and blob is set per row, chosen by the id check below.
          String value = null;
          byte[] blob = null;
          // rows 20 to 22 hold encrypted blobs, all others plain text
          if ((id == 20) || (id == 21) || (id == 22))
            blob = cursor.getBlob(1);
          else
            value = cursor.getString(1);
          switch (id)
          {
          case 1:
            // The string "null" is what c() writes through String.valueOf for a null field, so
            // rows 1 to 3 restore null; for example, a null k.e is saved as "null" and loaded back
            // as null. The other text rows keep the field's current value when they read "null".
            k.e = value.equals("null") ? null : Integer.valueOf(value);
            break;
          case 2:
            k.f = value.equals("null") ? null : Integer.valueOf(value);
            break;
          case 3:
            k.g = value.equals("null") ? null : Long.valueOf(value);
            break;
          case 4:
            if (!value.equals("null"))
              k.j = Boolean.valueOf(value);
            break;
          case 5:
            if (!value.equals("null"))
              k.k = Boolean.valueOf(value);
            break;
          case 6:
            if (!value.equals("null"))
              k.l = Boolean.valueOf(value);
            break;
          case 7:
            if (!value.equals("null"))
              k.m = Boolean.valueOf(value);
            break;
          case 8:
            if (!value.equals("null"))
              k.n = Boolean.valueOf(value);
            break;
          case 9:
            if (!value.equals("null"))
              k.o = Boolean.valueOf(value);
            break;
          case 10:
            if (!value.equals("null"))
              k.r = Boolean.valueOf(value);
            break;
          case 11:
            if (!value.equals("null"))
              k.s = Boolean.valueOf(value);
            break;
          case 12:
            if (!value.equals("null"))
              k.t = Long.valueOf(value);
            break;
          case 13:
            if (!value.equals("null"))
              k.p = Boolean.valueOf(value);
            break;
          case 14:
            if (!value.equals("null"))
              k.q = Boolean.valueOf(value);
            break;
          case 15:
            if (!value.equals("null"))
            {
              if (value.equals("null"))
                value = null;
              k.h = Integer.valueOf(value);
            }
            break;
          case 16:
            if (!value.equals("null"))
            {
              if (value.equals("null"))
                value = null;
              k.i = Integer.valueOf(value);
            }
            break;
          case 17:
            if (!value.equals("null"))
              k.u = Boolean.valueOf(value);
            break;
          case 18:
            if (!value.equals("null"))
              k.v = Boolean.valueOf(value);
            break;
          case 19:
            if (!value.equals("null"))
              k.w = Boolean.valueOf(value);
            break;
          case 20:
            if (blob != null)
            {
              // The decoded bytes become a String in the default charset, are parsed as a JSON
              // object, and the result of com.igexin.push.core.a.f.a().a is stored in k.x.
              String json = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
              if (json != null)
                k.x = com.igexin.push.core.a.f.a().a(new JSONObject(json));
            }
            break;
          case 21:
            if (blob != null)
              k.y = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
            break;
          case 22:
            if (blob != null)
              k.z = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
            break;
          case 23:
            if (!value.equals("null"))
              k.A = Boolean.valueOf(value);
          }
        }
      }
    }
    catch (Exception exception)
    {
      // a broken row ends loading; values read so far are kept
    }
    finally
    {
      // Closed in finally, so the cursor is released whether the loop ends normally or by an
      // exception.
      if (cursor != null)
        cursor.close();
    }
    // after an SDK version change the stored extensions and their files are dropped
    if (!"2.4.1.0".equals(com.igexin.push.core.g.P))
    {
      // For each value in k.x.b(), the name from c() is joined to directory g.ag and that file is
      // deleted if present; then k.x is cleared and h() is called.
      if (k.x != null)
      {
        if (k.x.b().size() > 0)
          for (Object key : k.x.b().keySet())
          {
            String fileName = ((com.igexin.push.core.bean.e)k.x.b().get(key)).c();
            String path = com.igexin.push.core.g.ag + "/" + fileName;
            File file = new File(path);
            if (file.exists())
              file.delete();
          }
        k.x = null;
        h();
      }
      // Runs whether or not k.x was set, once g.P differs from the literal.
      com.igexin.push.core.c.f.a().b("2.4.1.0");
      com.igexin.push.core.c.f.a().f(0L);
    }
  }

  public void c()
  {
    com.igexin.a.a.b.d.c().a(new c(this), false, true);
  }

  @Override
  public void c(SQLiteDatabase database)
  {
    // Only rows 1 to 19 are written here; a null field becomes "null", which b(SQLiteDatabase)
    // reads back as described there.
    a(database, 1, String.valueOf(k.e));
    a(database, 2, String.valueOf(k.f));
    a(database, 3, String.valueOf(k.g));
    a(database, 4, String.valueOf(k.j));
    a(database, 5, String.valueOf(k.k));
    a(database, 6, String.valueOf(k.l));
    a(database, 7, String.valueOf(k.m));
    a(database, 8, String.valueOf(k.n));
    a(database, 9, String.valueOf(k.o));
    a(database, 10, String.valueOf(k.r));
    a(database, 11, String.valueOf(k.s));
    a(database, 12, String.valueOf(k.t));
    a(database, 13, String.valueOf(k.p));
    a(database, 14, String.valueOf(k.q));
    a(database, 15, String.valueOf(k.h));
    a(database, 16, String.valueOf(k.i));
    a(database, 17, String.valueOf(k.u));
    a(database, 18, String.valueOf(k.v));
    a(database, 19, String.valueOf(k.w));
  }

  public void d()
  {
    com.igexin.a.a.b.d.c().a(new d(this), false, true);
  }

  public void e()
  {
    com.igexin.a.a.b.d.c().a(new e(this), false, true);
  }

  public void f()
  {
    com.igexin.a.a.b.d.c().a(new f(this), false, true);
  }

  /**
   * g and h pass the flags as true, false, the reverse of b through f.
   */
  public void g()
  {
    com.igexin.a.a.b.d.c().a(new g(this), true, false);
  }

  public void h()
  {
    com.igexin.a.a.b.d.c().a(new h(this), true, false);
  }

  /**
   * Stores a byte array, which b(SQLiteDatabase) reads with getBlob only for ids 20 to 22.
   */
  void a(SQLiteDatabase database, int id, byte[] bytes)
  {
    ContentValues values = new ContentValues();
    values.put("id", Integer.valueOf(id));
    values.put("value", bytes);
    // SQLite REPLACE removes any row that conflicts on a unique constraint before inserting the
    // new one.
    database.replace("config", null, values);
  }

  void a(SQLiteDatabase database, int id, String value)
  {
    ContentValues values = new ContentValues();
    values.put("id", Integer.valueOf(id));
    values.put("value", value);
    database.replace("config", null, values);
  }
}
