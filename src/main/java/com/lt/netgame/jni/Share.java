/*
 * Shares a web page either through the Norvofen SDK's SHARE extension or through the WX API,
 * chosen by the share_fb config value. init registers the WX app key from ApkInfo with the WX API.
 * The WX callback reports the outcome to native code on the GL thread: success calls
 * nativeWXShareSuccess, while cancel, back and denied authorization each call nativeWXShareFaild.
 * Every callback clears WX_SHARE, which shareToWX sets after starting a WX share.
 */
package com.lt.netgame.jni;

import android.content.Context;

import com.telrelix.wxsdk.api.WXApi;
import com.telrelix.wxsdk.listener.ShareCallBack;
import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;
import com.lt.netgame.util.ApkInfo;
import com.norvofen.union.Norvofen;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {
	
	private static boolean WX_SHARE = false;
	
	public static void init(Context ctx) {
		WXApi.initWeiXin(ctx, ApkInfo.getInstance().getWeixinKey());
	}
	
	private static ShareCallBack callback = new ShareCallBack() {

		@Override
		public void onSuccess() {
			Game.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeWXShareSuccess();
				}
			});
			WX_SHARE = false;
		}

		@Override
		public void onCancel() {
			Game.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeWXShareFaild();
				}
			});
			WX_SHARE = false;
		}

		@Override
		public void onBack() {
			Game.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeWXShareFaild();
				}
			});
			WX_SHARE = false;
		}

		@Override
		public void onAuthDenied() {
			Game.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeWXShareFaild();
				}
			});
			WX_SHARE = false;
		}

	};

	public static void shareToWX(String webPageUrl, String iconUrl, String title, String content, int type) {
		
		// Only the exact value "1" selects the SDK path; a missing key defaults to "0" and uses
		// WX.
		if (Norvofen.getInstance().getConfig(NetGameApp.getInstance(),
				"share_fb", "0").equals("1")) {
			// FB分享
			try {
				JSONObject share = new JSONObject();
				share.put("ContentTitle", title);
				share.put("ContentDescription", content);
				share.put("ContentUrl", webPageUrl);
				share.put("ImageUrl", iconUrl);
				// A JSONException while building the object skips the share with no native
				// callback.
				SDKWrapper.runExtkey("SHARE", share.toString());
			} catch (JSONException e) {

			}
			
		} else {
			
			// Type 0 is passed as true and any other type as false.
			WXApi.shareWeiXin(webPageUrl, iconUrl, title, content, type == 0, callback);	

			WX_SHARE = true;
			
		}
	}
	
	public static native void nativeWXShareSuccess();
	
	public static native void nativeWXShareFaild();

}
