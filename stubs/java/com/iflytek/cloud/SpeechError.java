/* Stand-in for iFlytek's MSC speech service (com.iflytek.cloud.SpeechError): the error a recognizer session reports. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}
