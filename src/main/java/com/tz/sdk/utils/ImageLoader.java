package com.tz.sdk.utils;

import android.content.Context;

/**
 * 列表图片的加载器：建好 BitmapHelp 共用的 BitmapUtils(磁盘缓存)，图片经 BitmapHelp.display 加载
 */
public class ImageLoader {

	public ImageLoader(Context context) {
		// Uses the application context, so the shared cache does not hold on to an activity.
		BitmapHelp.getBitmapUtils(context.getApplicationContext());
	}
}
