/*
 * Holds one permission name string, nested as permission.activity.
 */
package com.alralix.awjkdoctor.activity;

/**
 * 个推自有权限
 */
public final class Manifest {
  public static final class permission {
	public static final String activity = "getui.permission.GetuiService.com.hjh.awjkdoctor.activity";
  }
}
