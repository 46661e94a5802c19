/*
 * Holds a process-wide multi-touch switch that stays off until setMultiTouch turns it on.
 */
package com.lt.netgame.jni;

public class Touch {
	private static boolean multiTouchFlag = false;
	
	public static void setMultiTouch(boolean on) {
		multiTouchFlag = on;
	}

	public static boolean getMultiTouch() {
		return multiTouchFlag;
	}
}
