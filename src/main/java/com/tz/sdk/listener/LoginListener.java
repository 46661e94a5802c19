package com.tz.sdk.listener;

import com.tz.sdk.bean.User;

/**
 * 登陆注册初始化的监听
 *
 */
public interface LoginListener {
	/**登陆注册初始化成功的回调**/
	public void onLoginSucess(User user);
	
	/**登陆注册初始化失败的回调*/
	public void onLoginFailed();
	
	/**登陆注册初始化取消的回调*/
	public void onLoginCancelled();
}
