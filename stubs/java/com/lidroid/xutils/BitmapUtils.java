// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils, served by no registry): loads an image over
// HTTP on a worker thread, decodes it with BitmapFactory, caches it in memory (LruCache) and on disk
// (the cache dir given), and hands it to the callback on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.util.Size;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private final File diskDir;
	private int poolSize = 3;
	private ExecutorService pool;
	private boolean diskEnabled = true, memoryEnabled = true, paused;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// 每个ImageView最后要显示的地址：列表行被复用时，旧的结果不再显示
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * The context argument is ignored in this stub, unlike xUtils, whose BitmapUtils throws
	 * IllegalArgumentException on a null context and keeps its application context for the global
	 * cache setup.
	 */
	public BitmapUtils(Context context, String diskCachePath) {
		diskDir = new File(diskCachePath);
	}

	public void configThreadPoolSize(int size) {
		poolSize = size;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskEnabled = enabled;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryEnabled = enabled;
	}

	public <T extends ImageView> void display(final T container, final String uri, final BitmapDisplayConfig config,
			final BitmapLoadCallBack<T> callBack) {
		container.setImageDrawable(config.getLoadingDrawable());
		wanted.put(container, uri);
		Bitmap cached = memoryEnabled ? memory.get(uri) : null;
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY);
			return;
		}
		if (pool == null)
			pool = Executors.newFixedThreadPool(poolSize);
		pool.execute(new Runnable() {
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.DISK;
				Bitmap bitmap = null;
				try {
					waitWhilePaused();
					File file = new File(diskDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"))).toString(16));
					byte[] data;
					if (diskEnabled && file.exists()) {
						data = readAll(new FileInputStream(file));
					} else {
						from = BitmapLoadFrom.NETWORK;
						data = readAll(new URL(uri).openStream());
						if (diskEnabled) {
							diskDir.mkdirs();
							FileOutputStream out = new FileOutputStream(file);
							out.write(data);
							out.close();
						}
					}
					bitmap = decode(data, config);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed load gives the callback no call at all here, unlike xUtils, whose
				// BitmapUtils reports a failed load through the callback's onLoadFailed.
				if (bitmap == null)
					return; // 失败时保留加载中的图
				if (memoryEnabled)
					memory.put(uri, bitmap);
				final Bitmap result = bitmap;
				final BitmapLoadFrom source = from;
				main.post(new Runnable() {
					public void run() {
						if (uri.equals(wanted.get(container)))
							callBack.onLoadCompleted(container, uri, result, config, source);
					}
				});
			}
		});
	}

	/** 滑动时暂停加载（PauseOnScrollListener） */
	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	private synchronized void waitWhilePaused() throws InterruptedException {
		while (paused)
			wait();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** 按最大尺寸取样解码 */
	private static Bitmap decode(byte[] data, BitmapDisplayConfig config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		Size max = config.getBitmapMaxSize();
		opts.inSampleSize = 1;
		while (max != null && (opts.outWidth / opts.inSampleSize > max.getWidth() || opts.outHeight / opts.inSampleSize > max.getHeight()))
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = config.getBitmapConfig();
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
