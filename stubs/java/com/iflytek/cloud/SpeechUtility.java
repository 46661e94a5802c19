/* Stand-in for iFlytek's MSC speech service (com.iflytek.cloud.SpeechUtility): no service login is needed here. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
