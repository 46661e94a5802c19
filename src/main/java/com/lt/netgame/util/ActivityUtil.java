/*
 * Stateless helpers for activity and dialog chores: window and orientation flags, transition
 * animations, resource bitmaps, opening system settings, and handing a package file to the
 * installer. Each method acts only on the object passed in. getString is the exception: it reads
 * through the application object that NetGameApp.getInstance() returns.
 */
package com.lt.netgame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.lt.netgame.NetGameApp;
import com.solrolin.xiyou.install.R;

import java.io.File;
import java.lang.reflect.Field;

public class ActivityUtil {

	/** 屏幕常亮 */
	public static void setScreenOn(Window window) {
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** 横屏, 随重力感应翻转 */
	public static void setSensorLand(Activity act) {
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/**
	 * Decodes resource id with opt.inPreferredConfig set to config. For example, RGB_565 stores 2
	 * bytes per pixel against 4 for ARGB_8888. BitmapFactory returns null when the resource cannot
	 * be decoded.
	 */
	public static Bitmap createBitmap(Resources res, int id, Bitmap.Config config) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = config;
		return BitmapFactory.decodeResource(res, id, opt);
	}

	/** 切换Activity的缩放动画 */
	public static void zoomAnim(Activity act) {
		act.overridePendingTransition(R.anim.lt_netgame_activity_zoomin, R.anim.lt_netgame_activity_zoomout);
	}

	/**
	 * show为true时按钮点击后对话框不关闭(把Dialog的mShowing置false, 点击后的dismiss就不执行),
	 * 为false时恢复, 点击后照常关闭
	 */
	public static void forceSetDialogShowing(DialogInterface dialog, boolean show) {
		try {
			// The private mShowing field is reached by reflection. If the lookup or the write
			// fails, the exception is only logged and the dialog keeps its normal behaviour.
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			// The value is inverted on purpose: the parameter means "keep showing", while the
			// field means "currently showing".
			field.set(dialog, !show);
		} catch (Exception e) {
			LTLog.printStackTrace(e);
		}
	}

	/** 禁用对话框的按钮, which 为 DialogInterface.BUTTON_XXX */
	public static void disableDialogBT(DialogInterface dialog, int which) {
		((AlertDialog) dialog).getButton(which).setEnabled(false);
	}

	/** 打开网络设置 */
	public static void openSetting(Activity act) {
		act.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/** 交给系统安装器安装 */
	public static void installAPK(Activity act, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK starts the installer in a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(intent);
	}

	public static String getString(int id) {
		return NetGameApp.getInstance().getString(id);
	}
}
