/*
 * Thin wrappers over android.util.Log that keep the caller's tag at four levels. Stack traces go
 * under the fixed tag NetGame at error level, with the exception's toString as the message.
 */
package com.lt.netgame.util;

import android.util.Log;

/**
 * 日志输出; msg 为 null 时按 "null" 输出, 不抛异常
 */
public class LTLog {
	private static final String TAG = "NetGame";

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
