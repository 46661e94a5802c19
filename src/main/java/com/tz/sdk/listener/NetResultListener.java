/*
 * AllAsyncTask delivers each finished request's result string through getResult.
 */
package com.tz.sdk.listener;

public interface NetResultListener {
	public void getResult(String result);
}
