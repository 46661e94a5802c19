// Stand-in for the WeChat SDK (com.tencent.mm.sdk) and the WeChat app behind it (a host program).
// sendReq hands the request to "WeChat", which answers later on the main looper the way the app
// expects: it starts <the calling app's package>.wxapi.WXEntryActivity with the answer in the
// intent's extras; handleIntent turns that intent into onResp. Whether WeChat is there is
// the device's state: the package manager is asked for com.tencent.mm.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	/** 测试用: 用户在微信里的选择, 即回答的错误码(BaseResp.ErrCode), 默认 ERR_OK */
	public static int answerCode = BaseResp.ErrCode.ERR_OK;
	/** 测试用: 微信收到的最后一个请求 */
	public static BaseReq lastReq;

	private static final String EXTRA_ERRCODE = "wx_errcode";
	private static final String EXTRA_TRANSACTION = "wx_transaction";

	/**
	 * Ignores appId and checkSignature; the WeChat SDK uses checkSignature to verify the WeChat
	 * app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				lastReq = req;
				final Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_ERRCODE, answerCode)
						.putExtra(EXTRA_TRANSACTION, req.transaction);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						context.getApplicationContext().startActivity(answer);
					}
				});
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
