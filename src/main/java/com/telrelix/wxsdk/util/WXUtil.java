/*
 * Builds a webpage share for the WeChat SDK and sends it through the IWXAPI given to the
 * constructor. The thumbnail is downloaded from iconUrl, scaled to 100 by 100 and encoded as PNG.
 * Global.isShareTimeline picks the timeline or a one-to-one chat as the target.
 */
package com.telrelix.wxsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telrelix.wxsdk.Global;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网页分享; 图标要联网下载, 须在工作线程调用
 */
public class WXUtil {
	private static final int THUMB_SIZE = 100;
	private IWXAPI api;

	public WXUtil(IWXAPI api) {
		this.api = api;
	}

	public boolean uploadWebPage(String url, String iconUrl, String title, String content) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		// 图标取不到时不带缩略图照样分享
		msg.thumbData = getThumb(iconUrl);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time gives a distinct transaction id for each millisecond.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = Global.isShareTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// The returned value says whether the SDK accepted the request, not whether the share
		// completed.
		return api.sendReq(req);
	}

	private static byte[] getThumb(String iconUrl) {
		try {
			// Both timeouts are 10 s, so an unreachable icon host can delay the share by about 20
			// s before it falls back to no thumbnail.
			HttpURLConnection conn = (HttpURLConnection) new URL(iconUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap icon = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			// Any size is stretched to 100×100 regardless of aspect ratio. A null decode makes
			// this throw, and the catch then returns null.
			Bitmap thumb = Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The quality value 100 is ignored for PNG, which is lossless.
			thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
