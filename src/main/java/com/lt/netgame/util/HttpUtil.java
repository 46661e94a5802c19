/*
 * Builds and sends HTTP requests, through LTRequest, to the APK_CHECK endpoint or to any given
 * URL. getBaseParams turns apk and device details into key=value strings, and buildReq turns those
 * into request parameters. Requests from logToServer are not sent by the caller. They go into a
 * bounded queue that a background thread, started when the class is initialised, drains one at a
 * time, logging each response.
 */
package com.lt.netgame.util;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.http.Header;

public class HttpUtil {
	private static final String TAG = "NetGame HttpUtil";
	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST = "POST";
	private static final String MAIN_URL = "http://netcheck.example/xiyou/";
	public static final String APK_CHECK = MAIN_URL+"apk.php";
	
	/**
	 * Holds at most 20 pending log requests. It is created in LogSevThread.start, which the static
	 * initializer calls, so it exists before any static method of this class runs.
	 */
	private static ArrayBlockingQueue<LTRequest> logServerList = null;
	
	static class LogSevThread extends Thread {
		@Override
		public void destroy() {
			super.destroy();
			logServerList.clear();
		}
		
		@Override
		public void run() {
			super.run();

			// Loops forever: take blocks until a request arrives, and an interrupt is only printed
			// before waiting again.
			while (true) {
				try {
					LTRequest req = logServerList.take();
					if(req != null){
						// This handler only logs the outcome; nothing is returned to whoever
						// queued the request.
						AsyncHttpResponseHandler arh = new AsyncHttpResponseHandler() {
							@Override
							public void onFinish() {
								super.onFinish();
							}

							@Override
							public void onStart() {
								super.onStart();
							}
							
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String code = String.valueOf(statusCode);
								final String ResponseInfo = (responseBody == null) ? "null ResponseInfo"
										: new String(responseBody);
								LTLog.i(TAG, "Async Post Suc!Code:"+code+";ResponseInfo:"+ResponseInfo);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								String code = String.valueOf(statusCode);
								String ResponseInfo = (responseBody == null) ? "null ResponseInfo"
										: new String(responseBody);
								String excption = (error == null) ? null : error
										.getMessage();
								LTLog.e(TAG, "Async Post Error!Code:"+code+";ResponseInfo:"+ResponseInfo+";Excption:"+excption);
							}
						};
						// logToServer builds requests with async false, so a SyncHttpClient runs
						// each one on this thread, and the next is taken only after it finishes.
						req.execute(arh);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public synchronized void start() {
			// the queue must exist before run() starts taking from it
			logServerList = new ArrayBlockingQueue<LTRequest>(20);
			
			super.start();
		}
	}	

	private static LogSevThread logSevThread = null;

	//在本类初始化的时候开一个线程来处理发送日志给服务器的任务
	static {
		logSevThread = new LogSevThread();
		logSevThread.setName("HttpAsync Log To Server Thread");
		logSevThread.start();
	}
	
	//外部接口，反正就丢给线程去搞了
	public static void logToServer(String type) {
		// Callers return at once unless 20 requests are already queued; then put blocks until the
		// thread takes one.
		LTRequest req = HttpUtil.buildReq(HttpUtil.APK_CHECK,
				HttpUtil.HTTP_POST,
				false,
				HttpUtil.getBaseParams(type));
		try {
			logServerList.put(req);
		} catch (InterruptedException e) {
			LTLog.e(TAG, e.toString());
			e.printStackTrace();
		}
	};
	
	/**
	 * 生成一个HTTP请求
	 * 
	 * @param url
	 *            请求的地址
	 * @param type
	 *            请求类型（POST/GET）
	 * @param async
	 *            是否异步
	 * @param params
	 *            请求的参数,顺序为Key=Value
	 * @return 一个LTRequest对象
	 */
	public static LTRequest buildReq(String url, String type, boolean async,
			String... params) {
		LTRequest request = new LTRequest(url, type, async);
		// Only strings that split into exactly two parts become parameters: "a=b" is kept, while
		// "flag", "a=" and "a=b=c" are dropped. Values built with getParam have "="
		// percent-encoded by Uri.encode, so they split cleanly.
		for (String s : params) {
			String[] sp = s.split("=");
			if (sp.length == 2) {
				request.addParam(sp[0], sp[1]);
			}
		}
		return request;
	}
	
	/**
	 * 生成一个HTTP请求
	 * 
	 * @param url
	 *            请求的地址
	 * @param type
	 *            请求类型（POST/GET）
	 * @param async
	 *            是否异步
	 * @param params
	 *            请求的参数
	 * @return 一个LTRequest对象
	 */
	public static LTRequest buildReq(String url, String type, boolean async,
			RequestParams params) {
		LTRequest request = new LTRequest(url, type, async);
		request.setParams(params);
		return request;
	}

	/**
	 * 根据Key-Value生成一个请求参数
	 * 
	 * @param key
	 * @param value
	 * @return Get参数的一个片段String
	 */
	public static String getParam(Object key, Object value) {
		// Only the value is encoded; the key is used as given.
		return key + "=" + Uri.encode(String.valueOf(value));
	}

	/**
	 * 按照一定的格式导出本设备信息
	 * 
	 * @return 按"!!!!!"分隔后的所有设备参数信息
	 */
	public static String[] getBaseParams(String reqType) {
		// The separator lets one string carry every field, and splitting turns it into the array
		// that buildReq expects. A null reqType adds no reqType field.
		String split = "!!!!!";
		StringBuilder result = new StringBuilder();
		// Apk
		result.append(ApkInfo.getInstance().getApkInfoURL(split));
		// Device
		result.append(DeviceInfo.getInstance().getDeviceInfoURL(split));

		if(reqType != null) {
			result.append(split);
			result.append("reqType=").append(reqType);
		}
		return result.toString().split(split);
	}
	
	public static void getUpdateInfo(ResponseHandlerInterface rh) {
		LTRequest req = HttpUtil.buildReq(
				HttpUtil.APK_CHECK,
				HttpUtil.HTTP_POST,
				true,
				HttpUtil.getBaseParams("updateCheck"));
		// async is true here, so rh receives its callbacks without this call waiting for the
		// response.
		req.execute(rh);
	}
	
	public static void downFile(String url, ResponseHandlerInterface rh,
			boolean async) {
		// No params are given, so the GET goes out with a null parameter set.
		LTRequest req = HttpUtil.buildReq(url, HttpUtil.HTTP_GET, async);
		req.execute(rh);
	}
	
	public static void uploadFile(String url, ResponseHandlerInterface rh,
			boolean async, File file) {
		RequestParams params = new RequestParams();
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			// A missing file is reported to rh as a failure with status 0, and no request is sent.
			rh.sendFailureMessage(0, null, null, e);
			return;
		}
		LTRequest req = HttpUtil.buildReq(url, HttpUtil.HTTP_POST, async, params);
		req.execute(rh);
	}
}
