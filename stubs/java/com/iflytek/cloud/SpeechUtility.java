/*
 * Stand-in for iFlytek's MSC speech service (com.iflytek.cloud.SpeechUtility): no service login is
 * needed here; recognizers can be made while a utility is created and not destroyed.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;

	public static SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility();
		return utility;
	}

	public static SpeechUtility getUtility() {
		return utility;
	}

	public void destroy() {
		utility = null;
	}
}
