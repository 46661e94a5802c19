/*
 * Drives CoreTestActivity's four buttons on a Device and checks that each one reaches the SDK.
 * Login and exit are seen through the callback lines printed to System.out, which the test
 * captures and then restores in finally. Pay is seen through its confirm dialog, and the third
 * button through InitLogServer.
 */
package com.norvofen.union.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Device;
import standin.InitLogServer;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class CoreTestActivityTest {
	private final Device device = new Device();

	/**
	 * Advances the device by 100 ms per step, up to 100 steps (ten seconds of device time), and
	 * then fails if the condition is still false.
	 */
	private void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			device.run(100);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void buttonsReachUnionSdkAndUnity() throws Exception {
		Servers.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Activity screen = device.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), CoreTestActivity.class.getName()));
			ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			buttons.getChildAt(0).performClick(); // 登录
			AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) ((ViewGroup) shadowOf(login).getView()).getChildAt(1)).setText("admin3");
			login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Waits for the printed callback carrying code 110, the result this test expects after
			// login.
			await(() -> out.toString().contains("SDKLinkUI onCallBack {\"code\":110"));

			buttons.getChildAt(1).performClick(); // 计费
			// The pay confirmation counts as shown once a dialog other than the login dialog is
			// the latest.
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != login);
			assertEquals("确认支付：", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();

			buttons.getChildAt(2).performClick(); // 333333333: init log type 1
			await(() -> InitLogServer.logs.stream().anyMatch(log -> "1".equals(log.get("type"))));

			buttons.getChildAt(3).performClick(); // 退出
			// Lets the exit menu dialog appear before its first item is clicked.
			device.run(100);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 退出成功
			await(() -> out.toString().contains("SDKLinkUI onCallBack {\"code\":130"));
			// Code 130 in the callback comes with the screen finishing.
			assertTrue(screen.isFinishing());
		} finally {
			// Restoring System.out in finally keeps the capture from reaching later tests, even
			// when an assertion fails.
			System.setOut(old);
		}
	}
}
