/*
 * Returns the device identifier that FADevice produces, the same one that library itself uses.
 */
package com.norvofen.union.util;

import android.content.Context;

import com.fxlib.util.FADevice;

public class Util {
	/**
	 * 设备标识：与fxlib的设备标识相同，第一次生成后不变
	 */
	public static String getUUID(Context context) {
		return FADevice.getUUID(context);
	}
}
