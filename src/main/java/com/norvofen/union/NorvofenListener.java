/*
 * Single-method callback that receives each SDK result as one JSON string.
 */
package com.norvofen.union;

/**
 * 联运SDK结果回调，msg为JSON字符串：{"code":..,"info":"..","data":{..}}
 */
public interface NorvofenListener {
	void onCallBack(String msg);
}
