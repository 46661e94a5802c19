// Stand-in for xUtils 2's BitmapDisplayConfig (com.lidroid.xutils, served by no registry): how one
// image is decoded (pixel format, largest size) and what shows while it loads.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;

public class BitmapDisplayConfig {
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private Size bitmapMaxSize;
	private Drawable loadingDrawable;

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public Size getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(Size bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}
}
