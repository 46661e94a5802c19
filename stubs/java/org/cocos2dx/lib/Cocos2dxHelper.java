/*
 * Stand-in for the cocos2d-x engine's Java helper (org.cocos2dx.lib.Cocos2dxHelper): end() and
 * terminateProcess(). The stand-in engine plays no sound, so end() has nothing to stop.
 */
package org.cocos2dx.lib;

import android.os.Process;

public class Cocos2dxHelper {
	public static void end() {
	}

	/** Kills this process; under Robolectric the kill is only recorded (ShadowProcess.wasKilled). */
	public static void terminateProcess() {
		Process.killProcess(Process.myPid());
	}
}
