/* Stand-in for iFlytek's MSC speech service (com.iflytek.cloud.RecognizerResult): one result as JSON text. */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String result;

	public RecognizerResult(String result) {
		this.result = result;
	}

	public String getResultString() {
		return result;
	}
}
