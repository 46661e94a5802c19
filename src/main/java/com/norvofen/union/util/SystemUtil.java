/*
 * Permission helpers. The grant check also counts the caller's own permissions. Requests use the
 * fixed request code 1001. A List converts to a String array.
 */
package com.norvofen.union.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class SystemUtil {
	private static final int PERMISSION_REQUEST_CODE = 1001;

	/** 是否已有该权限 */
	public static boolean checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** 申请权限（Android 6.0 以上运行时申请） */
	public static void requestPermission(Activity activity, String[] permissions) {
		// requestPermissions exists only from API 23. Below that, nothing is asked. Results arrive
		// in the activity's onRequestPermissionsResult with request code 1001.
		if (Build.VERSION.SDK_INT >= 23) {
			activity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
		}
	}

	public static String[] toStrArray(List<String> list) {
		return list.toArray(new String[list.size()]);
	}
}
