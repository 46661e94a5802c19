/*
 * Wraps one shared xUtils BitmapUtils to load images into ImageViews. getBitmapUtils creates it on
 * first use with a disk cache in an "images" folder, 20 threads and no memory cache. Each display
 * overload builds a BitmapDisplayConfig with RGB_565, the screen size as maximum and the given
 * resource as loading image, then hands off to BitmapUtils. Any exception is swallowed, so callers
 * never see an error.
 */
package com.tz.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;

public class BitmapHelp {

    /**
     * Private constructor; only the static methods are used.
     */
    private BitmapHelp() {
    };

    /** 网络图片工具类 */
    private static BitmapUtils bitmapUtils;

    /**
     * 描述：获取网络加载图片工具类
     * 
     * @return BitmapUtils
     */
    public static BitmapUtils getBitmapUtils(Context appContext) {
        // The shared instance keeps the first context passed in, and later calls ignore their
        // argument.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext,
                    getBitmapCacheDir(appContext));
            bitmapUtils.configThreadPoolSize(20);
            bitmapUtils.configDiskCacheEnabled(true);
            bitmapUtils.configMemoryCacheEnabled(false);
        }
        return bitmapUtils;
    }

    /**
     * Returns null if the cache folder cannot be resolved, since the exception is only printed.
     */
    public static String getBitmapCacheDir(Context context) {
        String cacheDir = null;
        try {
            cacheDir = BitmapCommonUtils.getDiskCacheDir(context, "images");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheDir;
    }

    public static void display(Context appContext, ImageView container,
            String uri, int defaultImage, boolean loadResult) {
        try {
            BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
            // RGB_565 uses two bytes per pixel, half of ARGB_8888, and has no alpha.
            bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
            bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
                    .getScreenSize(appContext));
            bigPicDisplayConfig.setLoadingDrawable(appContext.getResources()
                    .getDrawable(defaultImage));
            getBitmapUtils(appContext).display(container, uri,
                    bigPicDisplayConfig,
                    new SimpleBitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container,
                                String url, Bitmap bitmap,
                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                            // A null bitmap stops here, so the base class is never asked to
                            // display it.
                            if (bitmap == null)
                                return;
                            super.onLoadCompleted(container, url, bitmap,
                                    config, from);
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Same setup as the method above, but the caller's callback handles the load results.
     */
    public static <T extends ImageView> void display(Context appContext,
            T container, String uri, int defaultImage,
            BitmapLoadCallBack<T> callBack) {
        try {
            BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
            bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
            bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
                    .getScreenSize(appContext));
            bigPicDisplayConfig.setLoadingDrawable(appContext.getResources()
                    .getDrawable(defaultImage));
            getBitmapUtils(appContext).display(container, uri,
                    bigPicDisplayConfig, callBack);
        } catch (Exception e) {

        }
    }

    public static <T extends ImageView> void display(Context appContext,
            T container, String uri, int defaultImage, boolean loadResult,
            BitmapLoadCallBack<T> callBack) {
        try {
            // When loadResult is false, no network load starts and the default image is set
            // directly.
            if (!loadResult) {
                container.setImageResource(defaultImage);
            } else {
                BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
                bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
                bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
                        .getScreenSize(appContext));
                bigPicDisplayConfig.setLoadingDrawable(appContext
                        .getResources().getDrawable(defaultImage));
                getBitmapUtils(appContext).display(container, uri,
                        bigPicDisplayConfig, callBack);
            }
        } catch (Exception e) {

        }
    }
}
