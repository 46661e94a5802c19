/*
 * Callback interface passed to WXApi.shareWeiXin and stored as WXEntryActivity.callback.
 */
package com.telrelix.wxsdk.listener;

public interface ShareCallBack {
	void onSuccess();

	void onCancel();

	void onBack();

	void onAuthDenied();
}
