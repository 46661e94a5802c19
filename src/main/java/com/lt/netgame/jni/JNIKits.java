/*
 * Copies text to the system clipboard and shows a toast containing it. setClipboardContentJNI only
 * posts the text with MSG_SET_CLIPBOARD to the game handler, while setClipboardContent does the
 * copy and the toast; both ignore null, empty or whitespace-only text.
 */
package com.lt.netgame.jni;

import android.content.Context;
import android.text.ClipboardManager;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.GameHandler;
import com.solrolin.xiyou.install.R;

public class JNIKits {
	public static void setClipboardContentJNI(final String content) {
		if (content == null || content.trim().equals("")) 
			return ;
		
		GameHandler.getInstance().postMsg(GameHandler.MSG_SET_CLIPBOARD, null, content);
	}
	
	
	@SuppressWarnings("deprecation")
	public static void setClipboardContent(final String content) {
		if (content == null || content.trim().equals("")) 
			return ;
		
		ClipboardManager clip = (ClipboardManager) NetGameApp.getInstance().getSystemService(
				Context.CLIPBOARD_SERVICE);
		clip.setText(content);
		String tip = NetGameApp.getInstance().getString(
				R.string.lt_netgame_string_toast_code_clipboard)
				.replace("$0$", content);
		GameHandler.getInstance().showToast(tip);
	}

}
