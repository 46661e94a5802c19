/*
 * Shows one "please wait" spinner at a time over the Game activity and closes it by itself after a
 * delay. openProgress replaces any current dialog and posts a delayed timeout message to
 * GameHandler; that handler then calls checkProgressTimeOut, which closes the dialog only if it is
 * still the one that was scheduled.
 */
package com.lt.netgame.util;

import android.app.ProgressDialog;
import android.os.Message;
import android.util.Log;

import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;

public class ProgressRounder {
	private static ProgressRounder instance = null;
/** -------------TAG-------------- */
	public static String TAG = "ProgressRound";
	public static final int SHOW_TIME_LIMIT = 8000;
	public static final int SHOW_SHORT_TIME_LIMIT = 3000;
	
	public ProgressDialog mProgress = null;

	private ProgressDialog mCheckCloseProgress = null;
	
	private ProgressRounder() {
		
	}
	
	public static ProgressRounder getInstance() {
		if (instance == null) {
			instance = new ProgressRounder();
		}
		return instance;
	}
	
	public void openProgress(int delay) {
		closeProgress();
		mProgress = ProgressDialog.show(Game.getInstance(), "", "请稍候", true, false);
		setProgressTime(delay);
	}
	
	public void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resumeProgress() {
		if (mProgress != null) {
			mProgress.show();
		}
	}
	
	public void pauseProgress() {
		try {
			if (mProgress != null) {
				// Unlike closeProgress, keeps the reference so resumeProgress can show the same
				// dialog again.
				mProgress.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 到时由GameHandler回调checkProgressTimeOut
	private void setProgressTime(long showTime) {
		if (mProgress == null) {
			mCheckCloseProgress = null;
			return;
		}
		
		mCheckCloseProgress = mProgress;
		Message msg = Message.obtain();
		msg.what = GameHandler.MSG_CHECK_LOADING_TIMEOUT;
		// Cancels any earlier pending timeout so only the newest delay, in milliseconds, counts.
		GameHandler.getInstance().removeMessages(GameHandler.MSG_CHECK_LOADING_TIMEOUT);
		GameHandler.getInstance().sendMessageDelayed(msg, showTime);
		Log.i(TAG, "Set ProgressDialog CheckTimeOut[" + showTime + "]");
	}

	public void checkProgressTimeOut() {
		Log.i(TAG, "ProgressDialog is TimeOut!");
		// Does nothing when the dialog has already been closed, since mProgress is then null.
		if (mCheckCloseProgress == mProgress && mProgress != null) {			
			closeProgress();
			mCheckCloseProgress = null;
		}
	}
	
}
