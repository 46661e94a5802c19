package com.lt.netgame.record;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 该类用于录制音频文件
 */
public class MediaRRecorder implements Recorder {

	private static final int RATE_IN_HZ = 8000;
	private String recName;
	private String savePath;
	private MediaRecorder mr;
	
	public MediaRRecorder() {
	}

	@Override
	public void init(Context context) {
	}

	public String getRecName() {
		return recName;
	}

	public void setRecName(String recName) {
		this.recName = recName;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFinalFile() {
		return savePath + recName;
	}

	@Override
	public void start() throws Exception {
		// A second start before stop is refused, since the recorder would otherwise leak.
		if (mr != null) {
			throw new Exception("MediaRecorder mr is not null");
		}
		try {
			mr = new MediaRecorder();
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			// AMR narrowband at 8000 Hz is written straight to the final file path, so no
			// conversion step is needed.
			mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mr.setAudioSamplingRate(RATE_IN_HZ);
			mr.setOutputFile(savePath + recName);
			mr.prepare();
			mr.start();
		} catch (Exception e) {
			// On failure the recorder is released and cleared, so the next start can make a new one.
			if (mr != null) {
				mr.release();
				mr = null;
			}
			throw e;
		}
	}

	@Override
	public void stop() throws Exception {
		if (mr != null) {
			try {
				mr.stop();
			} catch (Exception e) {
				throw e;
			} finally {
				// mr is released and cleared even when stop throws, so a later start can make a new recorder.
				mr.release();
				mr = null;
			}
		}
	}

	@Override
	public int getVolume() {
		// getMaxAmplitude gives the peak since its previous call, so each poll reflects only the
		// time since the last one.
		return (mr != null ? mr.getMaxAmplitude() : 0);
	}

	@Override
	public String getText() {
		return "null_str";
	}

	@Override
	public String errorTip() {
		return null;
	}

	@Override
	public void doRecord() throws IOException {
	}
}
