/*
 * Small working replacement for fxlib's device helper (com.fxlib.util.FADevice): a device id made
 * once (random UUID) and kept in the app's preferences, so it stays the same for this install.
 */
package com.fxlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FADevice {
	public static synchronized String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("fxlib_device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
