/*
 * Static share settings that WXApi.initWeiXin and shareWeiXin write and any other class can read.
 */
package com.telrelix.wxsdk;

import android.graphics.Bitmap;

public class Global {
    public static String appKey;
    public static boolean isShareTimeline = false;
    public static Bitmap shareBitmap = null;
    public static String webPageUrl;
    public static String iconUrl;
    public static String title;
    public static String content;
}
