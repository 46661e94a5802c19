package com.tz.sdk.down;

/**
 * DownloadFile的回调
 *
 */
public interface DownloadFileCallback {
	 /*** 下载成功***/
    public void downloadSuccess(Object obj);
    
    /*** 下载出现异常***/
    public void downloadError(Exception e, String errorMsg);
}
