/*
 * Writes config rows through the owning a instance, passing the inherited field c as the database
 * for each call. Text rows go through the String overload, so null fields become "null". Rows 21
 * and 22 are turned into bytes with com.igexin.a.a.a.a.b and key g.D, matching the blob branches
 * that the owner's loader decodes.
 */
package com.igexin.push.a;

/**
 * Task that saves most config rows through its owner. Rows 1, 2, 3 and 20 are not written here.
 */
class f extends com.igexin.push.c.d
{
  /**
   * The instance whose a overloads do the writes, set once by the constructor.
   */
  final a a;

  f(a owner)
  {
    this.a = owner;
  }

  @Override
  public void a()
  {
    this.a.a(this.c, 4, String.valueOf(k.j));
    this.a.a(this.c, 5, String.valueOf(k.k));
    this.a.a(this.c, 6, String.valueOf(k.l));
    this.a.a(this.c, 7, String.valueOf(k.m));
    this.a.a(this.c, 8, String.valueOf(k.n));
    this.a.a(this.c, 9, String.valueOf(k.o));
    this.a.a(this.c, 10, String.valueOf(k.r));
    this.a.a(this.c, 11, String.valueOf(k.s));
    this.a.a(this.c, 12, String.valueOf(k.t));
    this.a.a(this.c, 13, String.valueOf(k.p));
    this.a.a(this.c, 14, String.valueOf(k.q));
    this.a.a(this.c, 15, String.valueOf(k.h));
    this.a.a(this.c, 16, String.valueOf(k.i));
    this.a.a(this.c, 17, String.valueOf(k.u));
    this.a.a(this.c, 18, String.valueOf(k.v));
    this.a.a(this.c, 19, String.valueOf(k.w));
    // getBytes uses the default charset, as does new String in the owner's loader, so both sides
    // must run with the same charset for the values to round-trip.
    this.a.a(this.c, 21, com.igexin.a.a.a.a.b(k.y.getBytes(), com.igexin.push.core.g.D));
    this.a.a(this.c, 22, com.igexin.a.a.a.a.b(k.z.getBytes(), com.igexin.push.core.g.D));
    this.a.a(this.c, 23, String.valueOf(k.A));
  }
}
