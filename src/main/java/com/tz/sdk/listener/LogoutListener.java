/*
 * Declares one no-argument method called after a successful logout.
 */
package com.tz.sdk.listener;

/**
 * 注销回调
 *
 */
public interface LogoutListener {
	public void onLogoutSucess();
}
