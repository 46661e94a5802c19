/*
 * Gives static vibration calls that use the system vibrator through the application context, plus
 * one haptic tap on the game's GL view. The vibrate methods fetch the vibrator anew on every call,
 * so nothing is held between calls. A pattern started with a non-negative repeat keeps going until
 * cancelVibrate is called.
 */
package com.lt.netgame.jni;

import android.content.Context;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;

public class Vibration {
	/**
	 * 震动
	 * @param milliseconds - 持续时间
	 */
	public static void vibrate(long milliseconds) {
		Context context = NetGameApp.getInstance();
		// The application context is used rather than an activity, so these calls work without an
		// activity reference.
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
	
	/**
	 * 震动
	 * @param pattern - 震动间隔形式
	 * @param repeat - 重复起始下标（不为负时，需调用cancelVibrate手工停止震动）
	 */
	public static void vibrateWithPattern(long[] pattern, int repeat) {
		Context context = NetGameApp.getInstance();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, repeat);
	}
	
	/**
	 * 手工停止震动
	 */
	public static void cancelVibrate() {
		Context context = NetGameApp.getInstance();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
	}
	
	/**
	 * 触屏振动一次
	 */
	public static void touchFeedback() {
		// Any exception, such as a missing Game instance, is swallowed, so a failed tap never
		// reaches the caller.
		try {
			View glView = Game.getInstance().getGLSurfaceView();
			if (glView != null) {
				// FLAG_IGNORE_GLOBAL_SETTING makes the tap happen even when the user has turned
				// system haptic feedback off.
				glView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, 
						HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			}
		} catch (Exception e) {}
	}
}
