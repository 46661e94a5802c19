package com.norvofen.union;

import android.app.Activity;
import android.content.Context;

import com.norvofen.union.biz.InitLogBiz;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Unity侧接口，结果通过 UnityPlayer.UnitySendMessage("SDKLinkUI", 回调方法名, json) 发给Unity
 */
public class NorvofenUnity {
	private static String sCallbackName = "onCallBack";	// 没有给回调方法名时用的方法名

	public static void init(Activity act, boolean isFullScreen, boolean isLandScape, String unityCallbackName) {
		if (unityCallbackName != null && !"".equals(unityCallbackName)) {
			sCallbackName = unityCallbackName;
		}
		Norvofen.getInstance().init(act, new NorvofenListener() {
			@Override
			public void onCallBack(String msg) {
				UnityPlayer.UnitySendMessage("SDKLinkUI", sCallbackName, msg);
			}
		}, isFullScreen, isLandScape);
	}

	public static void login() {
		Norvofen.getInstance().login();
	}

	/**
	 * @param payData 支付信息，"{key=value, key=value}" 形式
	 */
	public static void pay(String payData) {
		Map<String, String> payInfo = new HashMap<String, String>();
		String data = payData.trim().replaceAll("^\\{|\\}$", "");
		for (String item : data.split(",")) {
			int i = item.indexOf('=');
			if (i > 0) {
				payInfo.put(item.substring(0, i).trim(), item.substring(i + 1).trim());
			}
		}
		Norvofen.getInstance().pay(payInfo);
	}

	public static void addInitLog(Context context, String type) {
		InitLogBiz.getInstance(context).addInitLog(type);
	}

	public static void quit() {
		Norvofen.getInstance().quit();
	}
}
