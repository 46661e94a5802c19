/*
 * Sends a form request through FJHttp and blocks the calling thread until the body, or "" on
 * failure, comes back.
 */
package com.norvofen.union.util;

import com.fxlib.util.FJHttp;

import java.util.HashMap;

public class HttpUtil {
	/**
	 * 同步HTTP请求（表单提交），交给fxlib完成
	 * @return 返回内容，失败时为""
	 */
	public static String request(String url, HashMap<String, String> params, String method) {
		return FJHttp.request(url, params, method);
	}
}
