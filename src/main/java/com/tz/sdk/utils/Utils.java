/*
 * Shared helpers for the SDK: account and password format checks, the Base64-of-JSON encoding used
 * for request bodies and saved account data, integer settings in a private SharedPreferences file,
 * an MD5 of the installed APK, and a toast shortcut. getData(Map) and decode are inverse steps.
 * getData(Context, key) and putData share one file and a default of 0, which isOpen reads through
 * the floatHide key.
 */
package com.tz.sdk.utils;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
	/** 存放整数设置(登录次数、悬浮窗隐藏)的 SharedPreferences */
	private static final String PREFS = "tz_sdk";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 账号：字母、数字、下划线，至少 6 位 */
	public static boolean CheckAccount(String account) {
		// \w here matches ASCII letters, digits and underscore, and matches() covers the whole
		// string. So "abc_12" passes, while "abc12" (five characters) or "abc 123" fails.
		return account.matches("\\w{6,}");
	}

	/** 密码：字母、数字、下划线，至少 6 位(保存时以逗号与账号相连，不能含逗号) */
	public static boolean CheckPwd(String pwd) {
		return pwd.matches("\\w{6,}");
	}

	/**
	 * 请求编码：POST 的唯一字段 data = Base64(NO_WRAP) 编码的 UTF-8 JSON 文本，JSON 即请求的全部键值。
	 * 服务端应答同样是 Base64 编码的 JSON，由 decode 解开。
	 */
	public static String getData(Map<String, Object> map) {
		// JSONObject keeps each value's type, so an Integer stays a JSON number. NO_WRAP leaves no
		// line breaks in the encoded text.
		return Base64.encodeToString(new JSONObject(map).toString().getBytes(UTF8), Base64.NO_WRAP);
	}

	/** 解开 getData 式的编码(服务端应答、保存账号的文件)，空时原样返回，解不开时返回 null */
	public static String decode(Context context, String data) {
		if (data == null || data.length() == 0) {
			return data;
		}
		try {
			// IllegalArgumentException for bad Base64 is the only failure caught. The bytes are
			// read as UTF-8 to match getData.
			return new String(Base64.decode(data, Base64.NO_WRAP), UTF8);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 写入账号文件的内容：{"account":..,"pwd":..} 按 getData 编码 */
	public static String getInfoData(String account, String pwd) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("pwd", pwd);
		return getData(map);
	}

	public static int getData(Context context, String key) {
		// A key that was never written reads as 0, so isOpen treats an absent floatHide as shown.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void putData(Context context, String key, int value) {
		// commit() writes synchronously before returning, so a read right after it sees the new
		// value.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	/** 已安装 APK 的 MD5(小写十六进制)，读不到时为空串 */
	public static String getMD5(Context context) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(context.getPackageCodePath());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			in.close();
			// %032x pads the positive BigInteger to the full 32 hex digits; a digest starting with
			// a zero byte would otherwise print shorter.
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 悬浮窗是否显示：DialogActivity 隐藏后为 false，Manager.init 时恢复 */
	public static boolean isOpen(Context context) {
		return getData(context, "floatHide") == 0;
	}
}
