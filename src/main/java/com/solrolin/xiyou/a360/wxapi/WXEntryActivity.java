/*
 * Receives WeChat SDK intents for the app and relays the result to a static ShareCallBack. When
 * isShared is false on creation, onCreate registers the app key and uploads a web page built from
 * Global fields on a background thread, closing the activity afterwards. onResp maps the response
 * code to one callback method and finishes the activity.
 */
package com.solrolin.xiyou.a360.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.telrelix.wxsdk.Global;
import com.telrelix.wxsdk.listener.ShareCallBack;
import com.telrelix.wxsdk.util.WXUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * True means no share is pending; shareWX sets it back before starting, so a share runs at
	 * most once per request.
	 */
	public static boolean isShared = true;
	public static ShareCallBack callback = null;
	public static final int SHARE_WEB_PAGE = 0;
	public static final int SHARE_PIC = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
        api = WXAPIFactory.createWXAPI(this, Global.appKey, true);
        api.handleIntent(getIntent(), this);
        api.registerApp(Global.appKey);
        if(!isShared){
        	shareWX();
        }
	}
	private  void shareWX(){
		if(!isShared){
			isShared=true;
			new Thread(){
				public void run() {
					// Runs off the main thread; finish is called from the worker thread once the
					// upload call returns.
					new WXUtil(api).uploadWebPage(
							Global.webPageUrl, Global.iconUrl,
							Global.title, Global.content);
					finish();
				};
			}.start();
		}
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(!isShared){
			setIntent(intent);
			api.handleIntent(intent, this);
		}
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	    switch (resp.errCode) {
	    case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (callback != null) {
	    		callback.onAuthDenied();
	    	}
	    	break;
	    case BaseResp.ErrCode.ERR_USER_CANCEL:
	    	if (callback != null) {
	    		callback.onCancel();
	    	}
	    	break;
	    case BaseResp.ErrCode.ERR_OK:
	    	if (callback != null) {
	    		callback.onSuccess();
	    	}
	        break;
	    // Any code other than denied, cancelled or OK reaches onBack.
	    default:
	    	if (callback != null) {
	    		callback.onBack();
	    	}
	    	break;
	    }
	    finish();
	}
}
