/*
 * Stand-in for the surprise plugin SDK (com.surprise.pluginSdk.plugin_core.Plugin_Util): no
 * plugins ship with this build, so init has nothing to load.
 */
package com.surprise.pluginSdk.plugin_core;

import android.content.Context;

public class Plugin_Util {
	public static void init(Context context) {
	}
}
