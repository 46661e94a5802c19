package com.lt.netgame.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.lt.netgame.activity.Game;
import com.lt.netgame.util.FileUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/** Starts the game, lets the engine ask for a share with WeChat giving answer, returns what the engine heard. */
	private String share(boolean wechat, int answer, int type) throws Exception {
		Servers.start();
		Application app = RuntimeEnvironment.getApplication();
		if (wechat) {
			PackageInfo mm = new PackageInfo();
			mm.packageName = "com.tencent.mm";
			shadowOf(app.getPackageManager()).installPackage(mm);
		}
		WXAPIFactory.answerCode = answer;
		WXAPIFactory.lastReq = null;
		// 设备的SD卡在, 游戏的配置不落到工作目录
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil.unzipSO("Game", null);
		Device device = new Device();
		device.launch(new Intent(app, Game.class));
		PrintStream out = System.out;
		ByteArrayOutputStream engine = new ByteArrayOutputStream();
		System.setOut(new PrintStream(engine, true));
		try {
			Share.shareToWX("http://game.example/invite", "http://icons.example:8100/ad/icon.png", "西游", "来玩", type);
			device.run(3000);
		} finally {
			System.setOut(out);
		}
		return engine.toString();
	}

	@Test
	public void answeredOkTellsEngineSuccess() throws Exception {
		String engine = share(true, BaseResp.ErrCode.ERR_OK, 0);
		assertTrue(engine, engine.contains("nativeWXShareSuccess()"));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://game.example/invite", req.message.mediaObject.webpageUrl);
		assertNotNull(req.message.thumbData);
	}

	@Test
	public void cancelledTellsEngineFailure() throws Exception {
		String engine = share(true, BaseResp.ErrCode.ERR_USER_CANCEL, 1);
		assertTrue(engine, engine.contains("nativeWXShareFaild()"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
	}

	@Test
	public void withoutWeChatToasts() throws Exception {
		String engine = share(false, BaseResp.ErrCode.ERR_OK, 0);
		assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
		assertFalse(engine, engine.contains("nativeWXShare"));
	}
}
