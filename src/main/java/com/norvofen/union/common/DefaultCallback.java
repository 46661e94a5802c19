/*
 * Internal result callback carrying a numeric code, a message and an untyped payload.
 */
package com.norvofen.union.common;

/**
 * 渠道适配内部回调
 */
public interface DefaultCallback {
	void onCallback(int code, String info, Object data);
}
