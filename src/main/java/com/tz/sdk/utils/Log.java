/*
 * Forwards log calls to android.util.Log only while isDebug is true. The i methods use SDK_LOG or
 * a given tag. The w, e, v and d methods take the caller's source file name as tag and append the
 * caller's stack frame to the message.
 */
package com.tz.sdk.utils;

public class Log {
	private static final String TAG = "SDK_LOG";
	/**
	 * Public and mutable; setting it false silences every method here.
	 */
	public static boolean isDebug = true;

	public static final void i(String msg) {
		if (isDebug) {
			android.util.Log.i(TAG, msg);
		}
	}

	public static final void i(String tag, String msg) {
		if (isDebug) {
			android.util.Log.i(tag, msg);
		}
	}

	public static final void w(String msg) {
		if (isDebug) {
			// Frame 0 is this method and frame 1 is its caller; with no caller frame, the fixed
			// tag is used instead.
			StackTraceElement[] stes = new Throwable().getStackTrace();
			if (stes == null || stes.length <= 1) {
				android.util.Log.w(TAG, msg);
			} else {
				android.util.Log.w(stes[1].getFileName(), msg + " on " + stes[1].toString());
			}
		}
	}

	public static final void e(String msg) {
		if (isDebug) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			if (stes == null || stes.length <= 1) {
				android.util.Log.e(TAG, msg);
			} else {
				android.util.Log.e(stes[1].getFileName(), msg + " on " + stes[1].toString());
			}
		}
	}

	public static final void v(String msg) {
		if (isDebug) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			if (stes == null || stes.length <= 1) {
				android.util.Log.v(TAG, msg);
			} else {
				android.util.Log.v(stes[1].getFileName(), msg + " on " + stes[1].toString());
			}
		}
	}

	public static final void d(String msg) {
		if (isDebug) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			if (stes == null || stes.length <= 1) {
				android.util.Log.d(TAG, msg);
			} else {
				android.util.Log.d(stes[1].getFileName(), msg + " on " + stes[1].toString());
			}
		}
	}
}
