/*
 * Stand-in for the cocos2d-x engine's Java part (org.cocos2dx.lib.Cocos2dxActivity): an Activity
 * whose content is a plain surface view, with one "GL" thread that runOnGLThread posts work to.
 * Nothing is drawn; the engine itself is the libGame.so stand-in (stubs/c/game.c).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

public class Cocos2dxActivity extends Activity {
	private SurfaceView mGLSurfaceView;
	private HandlerThread mGLThread;
	private Handler mGLHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLThread = new HandlerThread("GLThread");
		mGLThread.start();
		mGLHandler = new Handler(mGLThread.getLooper());
		mGLSurfaceView = new SurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	public SurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	/** Work runs in order, one at a time, on this activity's GL thread. */
	public void runOnGLThread(Runnable runnable) {
		mGLHandler.post(runnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Work already queued still runs; later posts are dropped.
		mGLThread.quitSafely();
	}
}
