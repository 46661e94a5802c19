/*
 * Small working replacement for fxlib's app helper (com.fxlib.util.FAApk): the UI-thread check
 * and a handler on the main looper.
 */
package com.fxlib.util;

import android.os.Handler;
import android.os.Looper;

public class FAApk {
	public static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
