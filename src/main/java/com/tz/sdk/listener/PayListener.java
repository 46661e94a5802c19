package com.tz.sdk.listener;

/**
 * 支付回调
 *
 */
public interface PayListener {
	/***
	 * 支付成功回调
	 */
	public void onPaySuccess();
	/***
	 * 支付取消回调
	 */
	public void onPayCancel();
}
