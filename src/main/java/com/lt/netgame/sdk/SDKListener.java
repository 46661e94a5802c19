/*
 * Parses each JSON callback string from the union SDK and dispatches on its numeric "code" to
 * track SDK init, pass login or logout to native code, release the game's progress lock and show
 * toasts. Login data and invite success are queued onto the GL thread with runOnGLThread, so
 * native calls happen there rather than on the callback thread. One lazily created instance holds
 * the init flag that isHadInitOK reports. A malformed callback is caught and printed, and none of
 * its branch runs.
 */
package com.lt.netgame.sdk;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;
import com.lt.netgame.jni.SDKWrapper;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.PluginUtil;
import com.norvofen.union.NorvofenListener;

import org.json.JSONObject;

public class SDKListener implements NorvofenListener {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SDKListener instance = null;
	
	/**
	 * Set to true by code 100 and to false by 101, so it stays false until an init callback
	 * arrives.
	 */
	private boolean hadInitOK = false;
	
	public static SDKListener getInstance() {
		if (instance == null) {
			instance = new SDKListener();
		}
		return instance;
	}

	@Override
	public void onCallBack(String data) {
		try {
			// "code", "info" and "data" are all required; if any is missing, getInt, getString or
			// getJSONObject throws and the catch below drops the whole callback.
			JSONObject dataJson = new JSONObject(data);

			int code = dataJson.getInt("code");
			final String info = dataJson.getString("info");
			final JSONObject dt = dataJson.getJSONObject("data");

			switch (code) {
			// SDK初始化成功时的回调
			case 100:
				hadInitOK = true;
				GameHandler.getInstance().showTestToast("SDK初始化成功!");
				break;
			// SDK初始化失败时的回调
			case 101:
				hadInitOK = false;
				GameHandler.getInstance().showTestToast("SDK初始化失败!");
				break;
			// 登陆/切换帐号成功的回调
			case 110:
				// 登陆成功
				PluginUtil.saveLoginTime();
				GameHandler.getInstance().showTestToast(info);
				// Turned into a string now so that the Runnable can still use it when it runs
				// later on the GL thread.
				final String loginStr = dt.toString();
				// If "content" is absent, the user type counts as 0, as a missing user_type does.
				JSONObject contents = dt.optJSONObject("content");
				int usertype = contents == null ? 0 : contents.optInt("user_type");
				ApkInfo.getInstance().setAgeStatus(usertype);
				SDKWrapper.s_IsSDKLogined = true;
				// Entry and unlock share one Runnable, so progress is released only after native
				// code has received the login data.
				Game.getInstance().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						SDKWrapper.nativeEnterGame(loginStr);	//处理登录数据
						GameHandler.getInstance().unlockGameProgress();
					}
				});

				SDKWrapper.showFloat();
				SDKWrapper.setSDKLogining(false);
				break;
			// 登陆/切换帐号失败的回调
			case 111:
				// 登陆失败
				GameHandler.getInstance().showTestToast(info);
				GameHandler.getInstance().unlockGameProgress();
				SDKWrapper.setSDKLogining(false);
				break;
			// 登陆/切换帐号取消的回调
			case 112:
				// 登陆取消
				GameHandler.getInstance().showTestToast(info);
				GameHandler.getInstance().unlockGameProgress();
				SDKWrapper.setSDKLogining(false);
				break;
			// 注销接口调用成功的回调
			case 120:
			// Code 150 gets the same logout handling as 120.
			case 150:
				// 注销成功
				SDKWrapper.hideFloat();
				SDKWrapper.nativeExitGame();
				SDKWrapper.setSDKLogining(false);
				GameHandler.getInstance().unlockGameProgress();
				break;
			// Codes 121, 151 and 122 only release the progress lock and clear the logining flag.
			case 121:
			case 151:
				GameHandler.getInstance().unlockGameProgress();
				SDKWrapper.setSDKLogining(false);
				break;
			case 122:
				GameHandler.getInstance().unlockGameProgress();
				SDKWrapper.setSDKLogining(false);
				break;
				
			case 130:
				NetGameApp.getInstance().finishApp();
				break;
				
			case 133:
				GameHandler.getInstance().sendEmptyMessage(GameHandler.MSG_OPEN_SYS_EXIT);
				break;
			
			// 支付成功的回调
			case 140:
				GameHandler.getInstance().showTestToast(info);
				break;
			// 支付失败的回调
			case 141:
				GameHandler.getInstance().showTestToast(info);
				break;
				
			// 支付过程中制定订单号错误的回调
			case 142:
				GameHandler.getInstance().showTestToast(info);
				break;
				
			// 支付过程中取消支付的回调
			case 143:
				GameHandler.getInstance().showTestToast(info);
				break;
				
				
			//邀请返回
			case 160:
				String type = dt.optString("type");
				String status = dt.optString("status");
				// optString gives a non-null value even when a key is missing, so these equals
				// calls cannot throw. Only the INVITE/SUCCESS pair reaches native code.
				if (type.equals("INVITE") && status.equals("SUCCESS")) {
					GameHandler.getInstance().showToast("邀請成功!");
					Game.getInstance().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							SDKWrapper.nativeInviteSuccess();
						}
					});
					
				}
				break;
			// Any other code is ignored.
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isHadInitOK() {
		return hadInitOK;
	}
}
