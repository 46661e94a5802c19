/*
 * Checks that clicking MainActivity's install layout sends a webpage share request to the chat
 * scene through WXAPIFactory. The package named in mm.packageName is installed first so that the
 * SDK finds its app. lastReq holds the last request sent, and it is cleared first so that a
 * request from an earlier test cannot pass the check.
 */
package com.telrelix.wxsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.solrolin.xiyou.install.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void clickSharesTestPageToChat() throws Exception {
		Servers.start();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo mm = new PackageInfo();
		mm.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(mm);
		WXAPIFactory.lastReq = null;
		Device device = new Device();
		device.launch(new Intent(app, MainActivity.class)).findViewById(R.id.ins_layout).performClick();
		// Gives the share two seconds of device time to be built and sent.
		device.run(2000);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals("http://www.baidu.com/", req.message.mediaObject.webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// After sharing, MainActivity is still the top activity.
		assertEquals(MainActivity.class, device.top().getClass());
	}
}
