/*
 * Declares a single no-argument exit notification for the game.
 */
package com.tz.sdk.listener;

public interface ExitGame {
	/**
	 * 游戏退出，游戏开发商的正常退出流程中需要回调此函数添加
	 * 合作商实现该接口,在游戏关闭后通知运营【切记代码一定要写】
	 * 如果游戏是多个页面，最后一个页面退出时请回调次接口
	 */
	public void exitGame();
}
