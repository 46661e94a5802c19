/* Stand-in for the MiYu channel SDK's result callback (login, account change, pay); see com.app.yjy.game.MiYuGame. */
package com.miyu.game.lib.callback;

public interface MiYuGameCallback {
	void onMiYuGameSucess(String msg);

	void onMiYuGameFailure();

	void onMiYuGameCancel();
}
