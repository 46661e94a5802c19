/* Stand-in for the MiYu channel SDK's logout listener; see com.app.yjy.game.MiYuGame. */
package com.miyu.game.lib.callback;

public interface MiYuGameLogoutListener {
	void onLogoutSuccess();
}
