/*
 * Process-wide static settings and the logged-in user. user stays null until setUser is called,
 * and Manager.pay checks for that.
 */
package com.tz.sdk;

import com.tz.sdk.bean.User;

/**
 * SDK 的全局配置与当前登录用户
 */
public class AppConfig {
	/** 精品、礼包、公告列表每页条数 */
	public static final int PAGE_SIZE = 10;
	/** 为 true 时悬浮菜单不显示"精品" */
	public static boolean display = false;
	/** 当前登录的用户 */
	private static User user;

	public static void setUser(User user) {
		AppConfig.user = user;
	}

	public static User getUser() {
		return user;
	}
}
