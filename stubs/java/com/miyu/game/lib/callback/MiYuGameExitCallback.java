/* Stand-in for the MiYu channel SDK's exit callback; see com.app.yjy.game.MiYuGame. */
package com.miyu.game.lib.callback;

public interface MiYuGameExitCallback {
	void exitGame();
}
