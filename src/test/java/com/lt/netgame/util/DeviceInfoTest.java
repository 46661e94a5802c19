/*
 * Checks device-level hooks in one started game. Connectivity broadcasts tell the engine whether
 * downloads may continue, and openSetting opens the wireless settings. The uuid is built from the
 * device ids, and the notice dialog loads its page in a WebView.
 */
package com.lt.netgame.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.lt.netgame.activity.GameRun;
import com.lt.netgame.activity.NoticeView;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends GameRun {
	@Test
	public void networkChangeSettingsUuidAndNotice() throws Exception {
		start();
		Application app = RuntimeEnvironment.getApplication();
		// Wi-Fi answers nativeContinueDown(true) and mobile data answers false.
		network(app, ConnectivityManager.TYPE_WIFI);
		await("nativeContinueDown(true)");
		network(app, ConnectivityManager.TYPE_MOBILE);
		await("nativeContinueDown(false)");

		DeviceInfo.openSetting();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// With phone-state permission the device id and SIM serial are readable; the uuid's high
		// 64 bits must equal the ANDROID_ID string's hashCode, sign-extended from int.
		phone.setReadPhoneStatePermission(true);
		phone.setDeviceId("860000000000001");
		phone.setSimSerialNumber("89860000000000000001");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		assertEquals("a1b2c3d4".hashCode(), UUID.fromString(DeviceInfo.getInstance().getUuid()).getMostSignificantBits());

		NoticeView.createNotice(game, "公告", "http://sdk.example/notice.html");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("公告", shadowOf(notice).getTitle());
		// The notice dialog's view is a WebView that loaded the given Url.
		assertEquals("http://sdk.example/notice.html", shadowOf((WebView) shadowOf(notice).getView()).getLastLoadedUrl());
	}

	/** The device's connection changes to the given type. */
	private static void network(Application app, int type) {
		// Sets the connection type the device reports, then broadcasts CONNECTIVITY_ACTION so
		// registered receivers read it again.
		Device.state(type);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
