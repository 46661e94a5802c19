/*
 * Runs one HTTP POST off the main thread and hands the response text to a NetResultListener. The
 * constructor copies the caller's map and adds device, game and network fields from
 * TelephoneUtils, replacing any caller keys with the same names. An optional loading dialog is
 * shown first when the map holds isshowLoading "true". doInBackground posts through
 * NetManager.HttpPost. onPostExecute runs the result through Utils.decode unless
 * UrlManager.isDebug is 1, closes the dialog, and then calls the listener on the main thread.
 */
package com.tz.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.utils.LoadingDialog;
import com.tz.sdk.utils.Log;
import com.tz.sdk.utils.TelephoneUtils;
import com.tz.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/***
 * 所有网络的AsyncTask
 *
 */
public class AllAsyncTask extends AsyncTask<Void, Void, String>{
	/**
	 * A private copy, so the added device fields never change the caller's map.
	 */
	private Map<String, Object> hashMap = new HashMap<String, Object>();
	private Context context;
	private LoadingDialog progressDialog;
	private NetResultListener listener;
	public AllAsyncTask(Context context,Map<String, Object> map,NetResultListener listener) {
		this.context = context;
		this.listener = listener;
		hashMap.putAll(map);
		Log.i("deviceid = "+TelephoneUtils.getDeviceId(context));
		Log.i("gameid = "+TelephoneUtils.getGameId(context));
		Log.i("channelid = "+TelephoneUtils.getChannelId(context));
		Log.i("aid = "+TelephoneUtils.getAId(context));
		Log.i("pid = "+TelephoneUtils.getPId(context));
        hashMap.put("deviceid", TelephoneUtils.getDeviceId(context));
        hashMap.put("packageid", TelephoneUtils.getPackageid(context));
        hashMap.put("gameid", TelephoneUtils.getGameId(context));
        hashMap.put("channelid", TelephoneUtils.getChannelId(context));
        hashMap.put("aid", TelephoneUtils.getAId(context));
        hashMap.put("pid", TelephoneUtils.getPId(context));
        hashMap.put("imei", TelephoneUtils.getIMEI(context));
        hashMap.put("imsi", TelephoneUtils.getIMSI(context));
        hashMap.put("mac", TelephoneUtils.getMacAddress(context));
        hashMap.put("ptype", TelephoneUtils.getMachineName());
        hashMap.put("nettype", TelephoneUtils.getNetWorkType(context));
        // Only pnumber keeps a value supplied by the caller; the device's number is used only when
        // it is absent.
        if (hashMap.get("pnumber")==null) {
            hashMap.put("pnumber", TelephoneUtils.getNativePhoneNumber(context));
		}
        hashMap.put("pwidth", TelephoneUtils.getScreenWidth(context));
        hashMap.put("pheight", TelephoneUtils.getScreenHeight(context));
        hashMap.put("ip", TelephoneUtils.getPhoneIp());
	}
	@Override
	protected void onPreExecute() {
		//创建dialog
		String isshowLoading = (String) hashMap.get("isshowLoading");
		// The dialog text comes from the map's "msg" entry.
		if (isshowLoading!=null&&isshowLoading.equals("true")) {
			String msg =  (String) hashMap.get("msg");
			loaddingDialogCreate(msg);
		}
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(String result) {
		// In debug mode NetManager sends plain fields, and the response is passed on without
		// Utils.decode.
		if (UrlManager.isDebug!=1) {
			result = Utils.decode(context, result);
		}
		//销毁dialog
		String isshowLoading = (String) hashMap.get("isshowLoading");
		if (isshowLoading!=null&&isshowLoading.equals("true")) {
			loaddingDialogCancle();
		}
		Log.i(hashMap.get("protocol")+"解密后的"+result);
		listener.getResult(result);
	}
	@Override
	protected String doInBackground(Void... param) {
		// Runs on the worker thread; the result is null when the request fails or the status is
		// not 200.
		String result = NetManager.HttpPost(hashMap);
		Log.i("result"+hashMap.get("protocol")+"="+result);
        return result;
	}
	private void loaddingDialogCreate(String msg){
		// The dialog is created once and reused on later shows.
		if (progressDialog==null) {
			progressDialog = new LoadingDialog(context);
		}
		progressDialog.setLoadText(msg);
		progressDialog.show();
	}
	private void loaddingDialogCancle(){	
		// Dismissed only when it is showing, so repeated calls do nothing.
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
