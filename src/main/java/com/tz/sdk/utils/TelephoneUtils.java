/*
 * Gathers device, network and game-configuration values for the SDK's requests, plus two checks:
 * phone-number format and whether a named service is running. Each method is a stateless static
 * read of a system service, the manifest's meta-data, the package info or the network interfaces.
 * Several of them turn failures into an empty string, 0 or "none" instead of throwing. Every
 * method except getMachineName, getPhoneIp and rulesPhone needs a Context.
 */
package com.tz.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备与游戏参数，随每个请求发给 SDK 服务端
 */
public class TelephoneUtils {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getPackageid(Context context) {
		return context.getPackageName();
	}

	/** 游戏、渠道、aid、pid 取自 AndroidManifest 的 meta-data tz_gameid、tz_channelid、tz_aid、tz_pid */
	public static String getGameId(Context context) {
		return getMetaData(context, "tz_gameid");
	}

	public static String getChannelId(Context context) {
		return getMetaData(context, "tz_channelid");
	}

	public static String getAId(Context context) {
		return getMetaData(context, "tz_aid");
	}

	public static String getPId(Context context) {
		return getMetaData(context, "tz_pid");
	}

	/**
	 * Reads the application's meta-data bundle with GET_META_DATA. A missing bundle, a missing key
	 * or a package lookup failure all give an empty string. A numeric meta-data value comes back
	 * through toString, so an integer 1001 becomes "1001".
	 */
	private static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 无权限(READ_PHONE_STATE)或无 SIM 时以下三项为空串 */
	public static String getIMEI(Context context) {
		try {
			return tm(context).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return tm(context).getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getNativePhoneNumber(Context context) {
		try {
			return tm(context).getLine1Number();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getMachineName() {
		return Build.MODEL;
	}

	/** 网络类型：WIFI、MOBILE 等，无网络时为 none */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}

	public static int getScreenWidth(Context context) {
		// Both sizes come from the current display metrics in pixels, so width and height follow
		// the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 本机第一个非回环 IPv4 地址，没有时为空串 */
	public static String getPhoneIp() {
		try {
			// Walks every interface and each of its addresses in enumeration order. It returns the
			// first address that is not loopback and has a 4-byte raw address, i.e. IPv4. Any
			// exception is printed and falls through to the empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 当前版本号 versionCode，检查更新时发给服务端 */
	public static int getCurrentVersion(Context context) {
		try {
			// The package looks itself up, so 0 comes back only when that lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 竖屏时为 true */
	public static boolean getScreenOrient(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean rulesPhone(String phone) {
		// matches() needs the whole string to fit: a 1, then a digit from 3 to 9, then nine more
		// digits, eleven in all. A 10- or 12-digit string fails, and a null phone throws.
		return phone.matches("1[3-9]\\d{9}");
	}

	/** 名为 className 的服务是否在运行 */
	public static boolean queryService(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services returned are examined. The full class name must
		// match exactly, so a short name such as "FxService" without its package is never found.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
