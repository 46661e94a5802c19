/*
 * Notifies the owner when a VideoPlayer's video ends or is skipped.
 */
package com.lt.netgame.video;

public interface VPCallback {

	public void videoEnd(VideoPlayer video);
	
}
