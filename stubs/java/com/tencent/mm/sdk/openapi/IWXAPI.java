// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the app's link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** 把请求交给微信; 微信没装时返回false, 不会有回答 */
	boolean sendReq(BaseReq req);

	/** 是微信的回答时交给handler.onResp并返回true */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
