/*
 * Checks that NorvofenUnity.addInitLog posts each log type only once per app version code, and
 * that a log still goes out, without an imei field, when reading the device id throws.
 * InitLogServer collects every posted log as a map of its fields. Both tests poll that collection
 * because the post does not happen on the test thread.
 */
package com.norvofen.union.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.norvofen.union.NorvofenUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.InitLogServer;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class InitLogBizTest {
	/**
	 * Counts the collected logs of type "8" whose versionCode equals the given string, such as
	 * "1".
	 */
	private static long posted(String version) {
		return InitLogServer.logs.stream().filter(log -> "8".equals(log.get("type")) && version.equals(log.get("versionCode"))).count();
	}

	@Test
	public void typeIsPostedOncePerVersion() throws Exception {
		Servers.start();
		Application app = RuntimeEnvironment.getApplication();
		NorvofenUnity.addInitLog(app, "8");
		// Polls up to 100 times at 50 ms, about five seconds, until the first post for version 1
		// arrives.
		for (int i = 0; i < 100 && posted("1") == 0; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300); // the sent flag is saved once the reply is read
		// A second call for the same type and version must not post again, so the count is still 1
		// after the wait.
		NorvofenUnity.addInitLog(app, "8");
		Thread.sleep(300);
		assertEquals(1, posted("1"));

		// Raising the package's version code to 2 makes type "8" due again, and exactly one post
		// for "2" must follow.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		NorvofenUnity.addInitLog(app, "8");
		for (int i = 0; i < 100 && posted("2") == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, posted("2"));
	}

	@Test
	public void logIsPostedWhenDeviceIdIsRefused() throws Exception {
		Servers.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Android 10+: an app holding READ_PHONE_STATE still gets a SecurityException from getDeviceId
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		NorvofenUnity.addInitLog(app, "9");
		for (int i = 0; i < 100 && InitLogServer.logs.stream().noneMatch(log -> "9".equals(log.get("type"))); i++) {
			Thread.sleep(50);
		}
		// The type "9" log must have arrived and must carry no imei key.
		assertTrue(InitLogServer.logs.stream().anyMatch(log -> "9".equals(log.get("type")) && !log.containsKey("imei")));
	}
}
