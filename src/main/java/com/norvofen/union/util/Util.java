package com.norvofen.union.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Util {
	/**
	 * 设备标识：第一次生成后保存在preferences中，以后不变
	 */
	public static String getUUID(Context context) {
		SharedPreferences spf = context.getSharedPreferences("norvofen_util", Context.MODE_PRIVATE);
		String uuid = spf.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			spf.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
