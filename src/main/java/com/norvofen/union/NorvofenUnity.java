/*
 * Static entry points for the engine side. They turn its string arguments into calls on the
 * Norvofen singleton, and addInitLog writes an init log through InitLogBiz.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Context;

import com.norvofen.union.biz.InitLogBiz;

import java.util.HashMap;
import java.util.Map;

/**
 * Unity侧接口，结果由渠道适配通过 UnityPlayer.UnitySendMessage("SDKLinkUI", 回调方法名, json) 发给Unity
 */
public class NorvofenUnity {
	public static void init(Activity act, boolean isFullScreen, boolean isLandScape, String unityCallbackName) {
		Norvofen.getInstance().init(act, isFullScreen, isLandScape, unityCallbackName);
	}

	public static void login() {
		Norvofen.getInstance().login();
	}

	/**
	 * @param payData 支付信息，"{key=value, key=value}" 形式
	 */
	public static void pay(String payData) {
		Map<String, String> payInfo = new HashMap<String, String>();
		// Trace: "{a=1, b=x}" trims to itself, then drops the outer braces to give "a=1, b=x".
		// Splitting on commas and trimming then yields a→1 and b→x. payData is trimmed first, so
		// it must not be null.
		String data = payData.trim().replaceAll("^\\{|\\}$", "");
		for (String item : data.split(",")) {
			int i = item.indexOf('=');
			// Items with no '=' or a leading '=' are dropped. Only the first '=' splits, so
			// "k=a=b" maps k to "a=b".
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
