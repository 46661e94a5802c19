/*
 * Records speech through the iFlytek SDK, which takes dictation and saves the captured audio as a
 * PCM cache. After stop, this class turns that cache into an AMR file at savePath + recName. start
 * sets up the recognizer and resets the text and error state, and recListener gathers the
 * recognized words into finalResult and records errors and volume. getText then returns the
 * gathered text, or "null_str" when there was an error or no text.
 */
package com.lt.netgame.record;

import android.content.Context;
import android.media.AmrInputStream;
import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.lt.netgame.activity.GameHandler;
import com.lt.netgame.util.LTLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IFlytekRecorder implements Recorder {
	
	private static final String TAG = "Iflytek Recorder";
	private SpeechRecognizer sr;
	private int volume;
	private String errorTip;
	/**
	 * Made anew on each start, and every onResult appends to it.
	 */
	private StringBuffer finalResult;
	private String recName;
	private String savePath;
	private Context ctx;

	private RecognizerListener recListener = new RecognizerListener() {
	    @Override
	    public void onEndOfSpeech() {}
	    
	    @Override
	    public void onBeginOfSpeech() {}
	    
	    @Override
	    public void onError(SpeechError error) {
	        // Any error makes getText return "null_str" until the next start clears errorTip.
	        errorTip = error.getMessage();
	        GameHandler.getInstance().showTestToast(errorTip);
	    }
	    
	    @Override
	    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
	    
	    @Override
	    public void onResult(RecognizerResult results, boolean isLast) {
	    	LTLog.d(TAG, results.getResultString());
	        StringBuffer ret = new StringBuffer();
	        try {
	    		JSONTokener tokener = new JSONTokener(results.getResultString());
	    		JSONObject joResult = new JSONObject(tokener);
	    		// Each item in "ws" holds a "cw" list, and only the first entry's "w" is kept. For
	    		// example, two ws items with first words "你" and "好" append "你好".
	    		JSONArray jaWords = joResult.getJSONArray("ws");
	    		for (int i = 0; i < jaWords.length(); i++) {
	    			JSONArray arr = jaWords.getJSONObject(i).getJSONArray("cw");
	    			ret.append(arr.getJSONObject(0).getString("w"));
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} finally {
                // Text parsed before a JSON error is still appended, because the append happens in
                // finally.
                finalResult.append(ret);
            }
	    }
	    
	    @Override
	    public void onVolumeChanged(int volume) {
	    	// The reported volume is scaled by 10000/30, so 15 becomes 5000 and 30 becomes 10000.
	    	IFlytekRecorder.this.volume = (int) (volume / 30f * 10000);
	    }
	};

	@Override
	public void init(Context context) {
		this.ctx = context;
		SpeechUtility.createUtility(ctx, "appid=YOUR_APP_ID");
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
	public int getVolume() {
		return volume;
	}

	@Override
	public void start() throws Exception {
		if (sr == null) {
			// The recognizer is made once and reused, with its parameters set again on each start.
			sr = SpeechRecognizer.createRecognizer(ctx, null);
		}
		// 设置参数
		sr.setParameter("domain", "iat");
		sr.setParameter("language", "zh_cn");
		sr.setParameter("accent", "mandarin ");
		sr.setParameter("sample_rate", "8000");
		sr.setParameter("timeout", "5000");
		sr.setParameter("speech_timeout", "20000");
		sr.setParameter("volume", "100"); // 音量大小
		// The SDK writes the raw audio to this cache path, and convertTOAMR reads it back after
		// stop.
		sr.setParameter("asr_audio_path", getPCMCache());
		// 开始听写
		sr.startListening(recListener);
		finalResult = new StringBuffer();
		errorTip = null;
	}

	@Override
	public void stop() throws Exception {
		if (sr != null) {
			try {
				sr.stopListening();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// stop does not return until the SDK stops listening, so the cache file is complete before
		// conversion starts.
		while (sr != null && sr.isListening()) {
			LTLog.d(TAG, "wait for speech end....");
		}
		convertTOAMR();
	}

	@Override
	public void doRecord() throws IOException {
	}
	
	protected void convertTOAMR() throws Exception {
		File pcm = new File(getPCMCache());
		// Waits up to 10 × 200 ms = 2 s for the SDK to create the cache file, and then goes on
		// either way.
		int k = 10;
		while (k-- > 0) {
			if (pcm.exists()) {
				break;
			}
			Thread.sleep(200);
		}
		AmrInputStream aStream = new AmrInputStream(new FileInputStream(pcm));
		OutputStream out = null;
		try {
			out = new FileOutputStream(getFinalFile());
			byte[] buffer = new byte[1024];
			// Writes the "#!AMR\n" header required by the AMR file format before the encoded
			// frames.
			out.write('#');
			out.write('!');
			out.write('A');
			out.write('M');
			out.write('R');
			out.write('\n');
			int len = 0;
			while ((len = aStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			aStream.close();
		}
		// The PCM cache is deleted only after a full conversion; an exception leaves it.
		pcm.delete();
	}

	@Override
	public String getText() {
		if (errorTip != null) {
			return "null_str";
		} else if (finalResult == null) {
			return "null_str";
		} else {
			String temp = finalResult.toString();
			temp = temp.trim();
			if (temp.length() == 0) {
				return "null_str";
			} else {
				// Long text is cut to 57 characters plus "...", so an 80-character result comes
				// back as 60.
				if (temp.length() > 60) {
					temp = temp.substring(0, 57) + "...";
				}
				return temp;
			}
		}
	}

	@Override
	public String errorTip() {
		return errorTip;
	}
}
