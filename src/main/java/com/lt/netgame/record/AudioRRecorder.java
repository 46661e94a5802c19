/*
 * Records microphone audio as raw 16-bit stereo PCM at 8000 Hz into the cache file savePath +
 * recName + ".pcm" and tracks a relative loudness. The caller runs start to open the cache and the
 * AudioRecord, then calls doRecord over and over to read one buffer, append it to the cache and
 * update the volume. stop then releases the recorder and closes the cache. The save path and name
 * must be set before start, because they are joined into the cache path.
 */
package com.lt.netgame.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 音频录制类
 */
public class AudioRRecorder implements Recorder {

	private int audioSource = MediaRecorder.AudioSource.MIC;
	private static int sampleRateInHz = 8000;
	private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int bufSize;
	private String recName;
	private String savePath;
	private AudioRecord ar;
	private FileOutputStream pcmFos;
	private int volumValue;
	private float maxVolumValue;

	@Override
	public void init(Context context) {
	}

	@Override
	public String getRecName() {
		return recName;
	}

	@Override
	public void setRecName(String recName) {
		this.recName = recName;
	}

	@Override
	public String getSavePath() {
		return savePath;
	}

	@Override
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	@Override
	public String getFinalFile() {
		return savePath + recName;
	}

	private String getPCMCache() {
		return savePath + recName + ".pcm";
	}

	@Override
	public void start() throws Exception {
		// A second start without stop throws, so at most one AudioRecord and one cache stream are
		// open.
		if (ar != null) {
			throw new Exception("MediaRecorder mr is not null");
		}
		try {
			File pcm = new File(getPCMCache());
			if (pcm.exists()) {
				pcm.delete();
			}
			pcmFos = new FileOutputStream(pcm);
			// The buffer is the platform minimum for these settings, and doRecord reads up to that
			// many bytes on each call.
			bufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
			ar = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufSize);
			ar.startRecording();
		} catch (Exception e) {
			// On failure the AudioRecord is released and cleared and the cache stream closed, so the
			// next start can make new ones.
			if (ar != null) {
				ar.release();
				ar = null;
			}
			if (pcmFos != null) {
				pcmFos.close();
				pcmFos = null;
			}
			throw e;
		}
	}

	@Override
	public void stop() throws Exception {
		if (ar != null) {
			try {
				ar.stop();
				ar.release();
			} catch (Exception e) {
				if (pcmFos != null) {
					pcmFos.close();
					pcmFos = null;
				}
				throw e;
			} finally {
				// ar is cleared even if stop or release throws, so getVolume falls back to 0 and
				// start can run again.
				ar = null;
			}
		}
		if (pcmFos != null) {
			pcmFos.flush();
			pcmFos.close();
			pcmFos = null;
		}
	}

	@Override
	public int getVolume() {
		return ar != null ? volumValue : 0;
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
		// start must have succeeded first, since this reads from ar and sizes its array from
		// bufSize.
		byte[] audiodata = new byte[bufSize];
		int readsize = ar.read(audiodata, 0, bufSize);
		if (readsize > 0) {
			if (pcmFos != null) {
				long v = 0;
				for (int i = 0; i < readsize; i++) {
					// Energy is summed over the bytes read, not 16-bit samples, then divided
					// by their count.
					v += audiodata[i] * audiodata[i];
					pcmFos.write(audiodata[i]);
				}
				float temp = (float) v / readsize / 10000;
				if (temp > maxVolumValue)
					maxVolumValue = temp;
				// The loudest buffer so far scores 10000 and the others are scaled against it:
				// temp 2 sets the max and gives 10000, then temp 1 gives 5000. In silence before
				// any sound, 0/0 is NaN, which the cast turns into 0.
				volumValue = (int) (temp / maxVolumValue * 10000);
			}
		}
	}
}
