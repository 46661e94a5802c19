package com.norvofen.union.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.norvofen.union.NorvofenUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.InitLogServer;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class InitLogBizTest {
	private static long posted(String version) {
		return InitLogServer.logs.stream().filter(log -> "8".equals(log.get("type")) && version.equals(log.get("versionCode"))).count();
	}

	@Test
	public void typeIsPostedOncePerVersion() throws Exception {
		Servers.start();
		Application app = RuntimeEnvironment.getApplication();
		NorvofenUnity.addInitLog(app, "8");
		for (int i = 0; i < 100 && posted("1") == 0; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300); // the sent flag is saved once the reply is read
		NorvofenUnity.addInitLog(app, "8");
		Thread.sleep(300);
		assertEquals(1, posted("1"));

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		NorvofenUnity.addInitLog(app, "8");
		for (int i = 0; i < 100 && posted("2") == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, posted("2"));
	}
}
