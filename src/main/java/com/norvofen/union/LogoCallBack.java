package com.norvofen.union;

/**
 * 渠道闪屏回调
 */
public interface LogoCallBack {
	/** 显示渠道logo，imgId为图片资源id，color为背景色 */
	void showLogo(int imgId, int color);

	/** 渠道闪屏结束 */
	void endLogo();
}
