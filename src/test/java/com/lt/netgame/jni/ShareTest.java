/*
 * Runs the engine's WeChat share call with WXAPIFactory set to answer a chosen code, then checks
 * the request it was sent and the engine callback that followed. Without WeChat installed, the
 * call ends at a toast.
 */
package com.lt.netgame.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.lt.netgame.activity.GameRun;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GameRun {
	/** Starts the game and lets the engine ask for a share, with WeChat giving answer. */
	private void share(boolean wechat, int answer, int type) throws Exception {
		// A package named com.tencent.mm makes WeChat count as installed.
		if (wechat) {
			PackageInfo mm = new PackageInfo();
			mm.packageName = "com.tencent.mm";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mm);
		}
		// answerCode and lastReq are static, so they are set again before each start.
		WXAPIFactory.answerCode = answer;
		WXAPIFactory.lastReq = null;
		start();
		Share.shareToWX("http://game.example/invite", "http://icons.example:8100/ad/icon.png", "西游", "来玩", type);
		// Three seconds of device time let the share request go out and its answer come back.
		device.run(3000);
	}

	@Test
	public void answeredOkTellsEngineSuccess() throws Exception {
		share(true, BaseResp.ErrCode.ERR_OK, 0);
		assertTrue(said("nativeWXShareSuccess()"));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// Type 0 posts to the timeline, and a thumbnail taken from the icon Url must be filled in.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://game.example/invite", req.message.mediaObject.webpageUrl);
		assertNotNull(req.message.thumbData);
	}

	@Test
	public void cancelledTellsEngineFailure() throws Exception {
		share(true, BaseResp.ErrCode.ERR_USER_CANCEL, 1);
		assertTrue(said("nativeWXShareFaild()"));
		// Type 1 shares to a chat session.
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
	}

	@Test
	public void withoutWeChatToasts() throws Exception {
		share(false, BaseResp.ErrCode.ERR_OK, 0);
		assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
		assertFalse(said("nativeWXShare"));
	}
}
