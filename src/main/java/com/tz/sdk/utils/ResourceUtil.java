/*
 * Looks up resource ids by name at run time through Resources.getIdentifier in the host app's own
 * package, so the SDK's layouts, views, drawables, strings and styles resolve in whatever app
 * bundles them. A name that is not found gives 0.
 */
package com.tz.sdk.utils;

import android.content.Context;

/**
 * 按名字取资源 id，SDK 的资源不经 R 类
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
