// Stand-in for xUtils 2's BitmapCommonUtils (com.lidroid.xutils, served by no registry): the image
// cache folder and the screen size that BitmapHelp asks for.
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

import java.io.File;

public class BitmapCommonUtils {

	/** 应用缓存目录下的子目录 */
	public static String getDiskCacheDir(Context context, String dirName) {
		return new File(context.getCacheDir(), dirName).getPath();
	}

	public static Size getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Size(dm.widthPixels, dm.heightPixels);
	}
}
