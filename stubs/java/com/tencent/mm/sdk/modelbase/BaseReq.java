// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a request the app sends to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** 回答里原样带回, 用来对上请求 */
	public String transaction;
}
