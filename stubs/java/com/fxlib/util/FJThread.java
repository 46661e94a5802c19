/*
 * Small working replacement for fxlib's thread helper (com.fxlib.util.FJThread): one shared
 * cached thread pool.
 */
package com.fxlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FJThread {
	private static final ExecutorService cachedPool = Executors.newCachedThreadPool();

	public static ExecutorService getCachedPool() {
		return cachedPool;
	}
}
