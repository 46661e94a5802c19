/*
 * Holds the URL, method, parameters and sync mode of one HTTP request, and sends it with the loopj
 * client when execute is called.
 */
package com.lt.netgame.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class LTRequest {
	private String url;
	private RequestParams params;
	private String type;
	private boolean async;

	public LTRequest(String url, String type, boolean async) {
		this.url = url;
		this.params = null;
		this.type = type;
		this.async = async;
	}

	public void addParam(String name, String value) {
		// params stays null until the first addParam, so a request without any sends null
		// parameters.
		if (this.params == null) {
			this.params = new RequestParams();
		}
		this.params.put(name, value);
	}

	public String getUrl() {
		return url;
	}

	public RequestParams getParams() {
		return params;
	}
	
	public void setParams(RequestParams params) {
		this.params = params;
	}

	public String getType() {
		return this.type;
	}

	public boolean isAsync() {
		return async;
	}

	/**
	 * Makes a new client per call; the sync client blocks the caller until rh has been called
	 * back. Socket and connect timeouts are allowed to retry, and any type other than "GET" is
	 * sent as a POST.
	 */
	public void execute(ResponseHandlerInterface rh) {
		AsyncHttpClient client = null;
		if (isAsync())
			client = new AsyncHttpClient();
		else
			client = new SyncHttpClient();
		
		client.allowRetryExceptionClass(SocketTimeoutException.class);
		client.allowRetryExceptionClass(ConnectTimeoutException.class);
		
		if (HttpUtil.HTTP_GET.equals(getType()))
			client.get(getUrl(), getParams(), rh);
		else
			client.post(getUrl(), getParams(), rh);
	}
}
