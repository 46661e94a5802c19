/*
 * Contract for a capture backend: set name and save path, init, start, call doRecord repeatedly,
 * stop, then read the final file, volume and text.
 */
package com.lt.netgame.record;

import android.content.Context;

import java.io.IOException;

public interface Recorder {
	public void init(Context ctx);

	public void setRecName(String recName);

	public String getRecName();

	public void start() throws Exception;

	public void doRecord() throws IOException;

	public void stop() throws Exception;

	public String getFinalFile();

	public int getVolume();
	
	public String getText();
	
	public String errorTip();
	
	public void setSavePath(String path);
	
	public String getSavePath();
}
