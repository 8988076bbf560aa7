/*
 * A static facade that forwards each log level to CommonLog, putting one shared SUB_TAG first and
 * passing the caller's from tag and optional argument through unchanged.
 */
package com.samsung.android.sdk.ssf.message.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class MessageLog {
	/**
	 * Static and mutable, so a setSubTag call changes the tag for every later log call from any
	 * caller in the process.
	 */
	private static String SUB_TAG = "MessageLog";
	
	public static final void setSubTag(String tag) {
		SUB_TAG = tag;
	}

	/**
	 * Only the error level has overloads that take a Throwable; every other level takes a message
	 * string.
	 */
	public final static void e(Throwable t, String from) {
		CommonLog.e(SUB_TAG, t, from);
	}

	public final static void e(Throwable t, String from, Object arg) {
		CommonLog.e(SUB_TAG, t, from, arg);
	}

	public final static void e(String msg, String from) {
		CommonLog.e(SUB_TAG, msg, from);
	}

	public final static void e(String msg, String from, Object arg) {
		CommonLog.e(SUB_TAG, msg, from, arg);
	}
	
	public final static void d(String msg, String from) {
		CommonLog.d(SUB_TAG, msg, from);
	}

	public final static void d(String msg, String from, Object arg) {
		CommonLog.d(SUB_TAG, msg, from, arg);
	}
	
	public final static void i(String msg, String from) {
		CommonLog.i(SUB_TAG, msg, from);
	}

	public final static void i(String msg, String from, Object arg) {
		CommonLog.i(SUB_TAG, msg, from, arg);
	}
	
	public final static void w(String msg, String from) {
		CommonLog.w(SUB_TAG, msg, from);
	}

	public final static void w(String msg, String from, Object arg) {
		CommonLog.w(SUB_TAG, msg, from, arg);
	}
	
	public final static void v(String msg, String from) {
		CommonLog.v(SUB_TAG, msg, from);
	}

	public final static void v(String msg, String from, Object arg) {
		CommonLog.v(SUB_TAG, msg, from, arg);
	}
	
	/**
	 * Unlike the other levels, wtf has no overload that takes an extra argument.
	 */
	public final static void wtf(String msg, String from) {
		CommonLog.wtf(SUB_TAG, msg, from);
	}
}
