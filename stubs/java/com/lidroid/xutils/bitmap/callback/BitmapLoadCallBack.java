// Stand-in for xUtils 2's BitmapLoadCallBack (com.lidroid.xutils, served by no registry): told on the
// main thread when an image has loaded, with where it came from.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends ImageView> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);
}
