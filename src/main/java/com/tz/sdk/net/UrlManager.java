/*
 * Holds static network settings: a debug switch, a debug URL and the base URL built from HOST.
 */
package com.tz.sdk.net;

/**
 * 描述:网络请求的url管理类
 */
public class UrlManager {

	public static int isDebug = 0;
	public static String URLDebug = "";

	public static final String HTTP = "http://";
	public static final String HOST = "http://platform.example";
	
	public final static String URL = UrlManager.HOST;

}
