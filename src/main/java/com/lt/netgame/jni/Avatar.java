/*
 * Posts the open-head-dialog message for native callers and declares the native image-path
 * callback.
 */
package com.lt.netgame.jni;

import com.lt.netgame.activity.GameHandler;

public class Avatar {
	
	public static native void nativeFileCallBack(String fileName);
	
	public static void OpenImgFileDialog() {
		GameHandler.getInstance().postMsg(GameHandler.MSG_OPEN_HEAD_DIALOG, null);
	}
}
