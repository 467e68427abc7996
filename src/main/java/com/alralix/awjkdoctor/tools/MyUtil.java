/*
 * Static helpers for string settings in a private preferences file, MD5 hex digests, lookup of the
 * app's own version, file extensions, timestamps in seconds and device details.
 */
package com.alralix.awjkdoctor.tools;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;

public class MyUtil {
	// 保存设置的文件名
	private static final String PREFS = "setting";

	/**
	 * 读取保存的设置，没有时返回""
	 */
	public static String getValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 保存设置
	 */
	public static void save(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread before it returns.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 32位小写MD5
	 */
	public static String getMD5By32(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// Hashes the UTF-8 bytes, so the same text gives the same digest on any device.
		byte[] b = md.digest(str.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xff turns negative bytes into 0 to 255, and %02x pads each to two
			// digits, giving 32 characters for 16 bytes.
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Asks for this app's own package with no extra flags; a failure is logged and becomes
			// null for the two version getters below.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 版本号，取不到时为0
	 */
	public static int getVersionCode(Context context) {
		PackageInfo pi = getPackageInfo(context);
		return pi == null ? 0 : pi.versionCode;
	}

	/**
	 * 版本名，取不到时为""
	 */
	public static String getVersion(Context context) {
		PackageInfo pi = getPackageInfo(context);
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}

	/**
	 * 文件的扩展名（最后一个点之后），没有点时为""
	 */
	public static String getLastFileName(File file) {
		String name = file.getName();
		int i = name.lastIndexOf('.');
		// Splits at the last dot: "a.tar.gz" gives "gz", and "photo." gives "".
		return i < 0 ? "" : name.substring(i + 1);
	}

	/**
	 * 把秒数时间戳按pattern转成日期字符串
	 */
	public static String pareToDate(String time, String pattern) {
		// time is in seconds and is multiplied up to milliseconds, so "1" becomes 1000 ms after
		// the epoch. A non-numeric time throws NumberFormatException, and the output uses the
		// default time zone and locale.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time) * 1000));
	}

	/**
	 * 当前时间（秒数时间戳）
	 */
	public static String getStringTime() {
		// Integer division drops the milliseconds, which reverses the scaling in pareToDate.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneType() {
		return Build.MODEL;
	}

	/**
	 * 存储卡已挂载（可读写）
	 */
	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
