/*
 * Stand-in for iFlytek's MSC speech service (com.iflytek.cloud.SpeechRecognizer). There is no
 * microphone or cloud: while listening, a "mic" thread makes 100 ms of 16-bit mono PCM at
 * sample_rate (a 440 Hz tone whose loudness rises and falls) and reports its volume (0-30).
 * stopListening writes the PCM to asr_audio_path and gives one result, {"ws":[{"cw":[{"w":"语音"}]}]},
 * or onError when the audio can't be written. Without a SpeechUtility no recognizer is made (null).
 */
package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SpeechRecognizer {
	private final HashMap<String, String> params = new HashMap<String, String>();
	private volatile boolean listening;
	private Thread mic;
	private ByteArrayOutputStream pcm;
	private RecognizerListener listener;

	public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
		return SpeechUtility.getUtility() == null ? null : new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public boolean isListening() {
		return listening;
	}

	public int startListening(final RecognizerListener l) {
		listener = l;
		pcm = new ByteArrayOutputStream();
		final int rate = params.containsKey("sample_rate") ? Integer.parseInt(params.get("sample_rate")) : 16000;
		listening = true;
		l.onBeginOfSpeech();
		mic = new Thread(new Runnable() {
			public void run() {
				for (int n = 0; listening; n++) {
					int amp = (n % 10) * 3000;
					for (int i = 0; i < rate / 10; i++) {
						int s = (int) (amp * Math.sin(2 * Math.PI * 440 * i / rate));
						pcm.write(s);
						pcm.write(s >> 8);
					}
					l.onVolumeChanged(amp * 30 / 32767);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		mic.start();
		return 0;
	}

	public void stopListening() {
		if (!listening) {
			return;
		}
		listening = false;
		try {
			mic.join();
		} catch (InterruptedException e) {
		}
		listener.onEndOfSpeech();
		String path = params.get("asr_audio_path");
		try {
			if (path != null) {
				FileOutputStream out = new FileOutputStream(path);
				pcm.writeTo(out);
				out.close();
			}
			// The real service returns the text it recognized from the recorded speech; this stub
			// always returns the same fixed word, whatever was heard.
			listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"语音\"}]}]}"), true);
		} catch (IOException e) {
			listener.onError(new SpeechError(e.toString()));
		}
	}
}
