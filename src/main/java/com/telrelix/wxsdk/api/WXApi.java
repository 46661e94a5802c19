/*
 * Static entry points for sharing a web page. initWeiXin stores the context and app key, and it
 * must run first. shareWeiXin copies its arguments into Global and the callback into
 * WXEntryActivity. It then opens WXEntryActivity, or, when the package in WX_PACKAGE_NAME is
 * missing, shows a toast through a main-looper handler.
 */
package com.telrelix.wxsdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.telrelix.wxsdk.Global;
import com.telrelix.wxsdk.listener.ShareCallBack;
import com.solrolin.xiyou.a360.wxapi.WXEntryActivity;

public class WXApi {

	private static String WX_PACKAGE_NAME = "com.tencent.mm";
	private static Context mContext = null;
	private static final int NO_INSTALL_WEIXIN = 1;
	/**
	 * Bound to the main looper, so the toast is shown on the UI thread whichever thread calls
	 * shareWeiXin.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NO_INSTALL_WEIXIN:
				Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public static void initWeiXin(Context context, String appKey) {
		mContext = context;
		// A null key is stored as an empty string.
		Global.appKey = (appKey == null ? "" : appKey);
	}

	public static void shareWeiXin(String webPageUrl, String iconUrl,
			String title, String content, boolean isShareTimeline,
			ShareCallBack callback) {
		Global.webPageUrl = webPageUrl;
		Global.iconUrl = iconUrl;
		Global.title = title;
		Global.content = content;
		Global.isShareTimeline = isShareTimeline;
		// Resets the shared flag and replaces the callback on every call, so only the latest
		// share's callback is kept.
		WXEntryActivity.isShared = false;
		WXEntryActivity.callback = callback;

		try {
			if (isInstall(mContext, WX_PACKAGE_NAME)) {
				Intent intent = new Intent(mContext, WXEntryActivity.class);
				mContext.startActivity(intent);
			} else {
				mHandler.sendEmptyMessage(NO_INSTALL_WEIXIN);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * getPackageInfo throws when the package is not installed, and the catch turns that into
	 * false.
	 */
	private static boolean isInstall(Context context, String packageName) {
		PackageInfo packInfo = null;
		try {
			packInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			if (packInfo != null) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

}
