/*
 * Holds one lazily created channel adapter and forwards SDK and activity lifecycle calls to it.
 * The adapter comes from NorvofenAdapter.create on the first init of either form and lives until
 * destroy clears it. Until an init succeeds, and again after destroy, every forwarding method does
 * nothing. Only the listener form of init reports a failed creation, with code 101. The logo
 * splash does not touch the adapter.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;
import com.solrolin.xiyou.install.R;

import java.util.Map;

/**
 * 联运SDK入口（单例），所有调用转给 access_platform 配置的渠道适配；
 * 没有渠道适配时（创建失败）调用什么也不做。
 */
public class Norvofen {
	private static final int LOGO_TIME = 2000;	// 渠道logo显示时间（毫秒）
	private static Norvofen instance = null;
	private NorvofenAdapter mAdapter = null;

	public static Norvofen getInstance() {
		if (instance == null) {
			instance = new Norvofen();
		}
		return instance;
	}

	/**
	 * 读取联运配置；key为null时返回全部配置（JSON字符串）
	 */
	public String getConfig(Context context, String key, String def) {
		return PropertyUtil.getConfig(context, key, def);
	}

	/**
	 * 初始化，结果（100成功/101失败）通过listener回调；渠道适配在第一次初始化时创建
	 */
	public void init(Activity act, NorvofenListener listener, boolean isFullScreen, boolean isLandScape) {
		if (mAdapter == null) {
			// Created only when absent, so repeated init calls reuse one adapter. A null result is
			// handled just below, and the next init tries create again.
			mAdapter = NorvofenAdapter.create(act);
		}
		if (mAdapter == null) {
			// The failure reply follows the NorvofenListener JSON shape: code 101, an info text
			// and an empty data object.
			listener.onCallBack("{\"code\":101,\"info\":\"渠道创建失败\",\"data\":{}}");
			return;
		}
		mAdapter.init(act, listener, isFullScreen, isLandScape);
	}

	/**
	 * Unity侧初始化：结果由渠道适配通过 UnityPlayer.UnitySendMessage("SDKLinkUI", unityCallbackName, json) 发给Unity
	 */
	public void init(Activity act, boolean isFullScreen, boolean isLandScape, String unityCallbackName) {
		if (mAdapter == null) {
			mAdapter = NorvofenAdapter.create(act);
		}
		// Here a failed creation is silent: nothing is sent back to the caller, so no result ever
		// arrives for this init.
		if (mAdapter != null) mAdapter.init(act, isFullScreen, isLandScape, unityCallbackName);
	}

	/**
	 * 显示渠道闪屏，片刻后回调 endLogo()
	 */
	public void startLogo(Activity act, final LogoCallBack callback) {
		// The logo is shown on a white background. endLogo is posted to the main looper after
		// LOGO_TIME (2000 ms), whichever thread startLogo was called on.
		callback.showLogo(R.drawable.norvofen_demo_logo, Color.WHITE);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.endLogo();
			}
		}, LOGO_TIME);
	}

	public void start() {
		if (mAdapter != null) mAdapter.onStart();
	}

	public void restart() {
		if (mAdapter != null) mAdapter.onRestart();
	}

	public void newIntent(Intent intent) {
		if (mAdapter != null) mAdapter.onNewIntent(intent);
	}

	public void resume(Activity act) {
		if (mAdapter != null) mAdapter.onResume(act);
	}

	public void pause() {
		if (mAdapter != null) mAdapter.onPause();
	}

	public void stop() {
		if (mAdapter != null) mAdapter.onStop();
	}

	/**
	 * 适配在onDestroy后不能再用，下次init重新创建
	 */
	public void destroy() {
		if (mAdapter != null) {
			mAdapter.onDestroy();
			// Clearing the adapter turns later forwards into no-ops and makes the next init build
			// a fresh adapter.
			mAdapter = null;
		}
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
		if (mAdapter != null) mAdapter.onActivityResult(requestCode, resultCode, data);
	}

	public void quit() {
		if (mAdapter != null) mAdapter.quit();
	}

	public void setCommon(Map<String, String> common) {
		if (mAdapter != null) mAdapter.setCommon(common);
	}

	public void login() {
		if (mAdapter != null) mAdapter.login();
	}

	public void switchAccount() {
		if (mAdapter != null) mAdapter.switchAccount();
	}

	public void logout() {
		if (mAdapter != null) mAdapter.logout();
	}

	public void extension(String action, String json) {
		if (mAdapter != null) mAdapter.extension(action, json);
	}

	public void showToolbar() {
		if (mAdapter != null) mAdapter.showToolbar();
	}

	public void hideToolbar() {
		if (mAdapter != null) mAdapter.hideToolbar();
	}

	public void pay(Map<String, String> payInfo) {
		if (mAdapter != null) mAdapter.pay(payInfo);
	}
}
