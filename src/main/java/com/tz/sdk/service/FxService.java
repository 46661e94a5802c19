/*
 * Runs a service that shows a floating view over other apps through WindowManager. onCreate adds
 * the view at the position saved in the sdk_location preferences, and hides it when Utils.isOpen
 * is false. Each start command shows the view again, resets its image and starts its timer, but
 * only while Utils.isOpen is true. onDestroy removes the view and calls setBitmapRecycle.
 */
package com.tz.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.tz.sdk.utils.MyFloatView;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.Utils;

public class FxService extends Service {
	private static final String TAG = "FxService";
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;
	/**
	 * A shared static reference, set by createFloatView and checked for null in onStartCommand and
	 * onDestroy.
	 */
	public static MyFloatView mFloatLayout;

	private boolean floatEnabled = true;

	@Override
	public void onCreate() {
		super.onCreate();
		createFloatView();
		if (!Utils.isOpen(FxService.this)) {
			mFloatLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		// The view does not take focus, and touches outside it pass to the windows below.
		wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		Display display = mWindowManager.getDefaultDisplay();
		SharedPreferences sp = getSharedPreferences("sdk_location",
				Context.MODE_PRIVATE);
		wmParams.x = sp.getInt("x", 0);
		// With no saved position, x is 0 and y is half the display height, for example 960 on a
		// screen 1920 pixels tall.
		wmParams.y = sp.getInt("y", display.getHeight() / 2);
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		mFloatLayout = MyFloatView.getInstance(FxService.this, wmParams,
				mWindowManager);
		mWindowManager.addView(mFloatLayout, wmParams);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout.setBitmapRecycle();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Utils.isOpen(FxService.this)) {
			if (mFloatLayout != null) {
				mFloatLayout.setVisibility(View.VISIBLE);
				mFloatLayout.setImageResource(ResourceUtil.getDrawableId(
						FxService.this, "tz_img_float"));
				mFloatLayout.startTimer();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
