/*
 * Plays videos inside the Game screen through one lazily created VideoPlayer that is shared by all
 * calls. playVideoInGame only posts a play message to GameHandler, while playVideo creates the
 * player on first use and starts it. When a video ends, the native side is told through
 * nativeVideoOver on the GL thread.
 */
package com.lt.netgame.jni;

import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;
import com.lt.netgame.video.VPCallback;
import com.lt.netgame.video.VideoPlayer;

public class Video {
	private static VideoPlayer gameVP = null;
	
	private static void checkGameVP() {
		if (gameVP == null) {
			// The player is made once and reused, so its end callback stays the same across every
			// video.
			gameVP = new VideoPlayer(Game.getInstance(), new VPCallback() {
				@Override
				public void videoEnd(final VideoPlayer vp) {
					// The native callback runs on the GL thread, not on the thread that reports
					// the end.
					Game.getInstance().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							nativeVideoOver(vp.getVideoFile());
						}
					});
				}
			});
		}
	}
	
	/**
	 * 在Game界面内播放视频
	 * @param fileName - 视频路径
	 */
	public static void playVideoInGame(String fileName) {
		GameHandler.getInstance().postMsg(GameHandler.MSG_PLAY_VIDEO, null, new String[]{fileName});
	}
	
	public static void playVideo(String path) {
		checkGameVP();
		gameVP.play(path);
	}
	
	public static void pauseVideoInGame() {
		// Pausing or resuming before any video has played does nothing.
		if (gameVP != null) {
			gameVP.pause();
		}
	}
	
	public static void resumeVideoInGame() {
		if (gameVP != null) {
			gameVP.resume();
		}
	}
	
	public native static void nativeVideoOver(String fileName);
}
