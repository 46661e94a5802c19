/*
 * Runs Manager's pay, exit, role reports and self-update, and the float icon's pause and resume,
 * from the test screen through ScreenRun's start, click and view helpers. SdkServer's static state
 * (orders, reports, update, builds, paid) is shared, so any test that changes it puts it back in
 * finally. Device time advances through device.run and looper idling. The download tests also
 * sleep in real time between idles while they wait.
 */
package com.tz.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrolin.xiyou.install.R;
import com.tz.sdk.ceshi.ScreenRun;
import com.tz.sdk.listener.PayListener;
import com.tz.sdk.service.FxService;
import com.tz.sdk.utils.SaveInfo;
import com.tz.sdk.utils.Utils;
import com.tz.sdk.widget.DownDialog;
import com.tz.sdk.widget.ExitDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

/** Pay, exit, role reports, self-update and pause/resume of the platform SDK, run from its test screen. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest extends ScreenRun {
	/** The test screen, logged in by its auto-login with a saved account the server knows. */
	private void login(String name) throws Exception {
		// The server knows this account with password secret1 and phone "1". Saving "name,secret1"
		// as the last login makes the screen log in by itself, and 4.5 s of device time lets that
		// finish.
		account(name, "secret1", "1");
		SaveInfo.saveInfo(app, name + ",secret1");
		start(4500);
		assertEquals(name, AppConfig.getUser().getLoginname());
	}

	/** The server's answer offering version 2, served from a file of the given bytes. */
	private static JSONObject update(byte[] apk) throws Exception {
		// The bytes are written to a temp file whose path goes in "file", next to a filepath URL
		// and a msg.
		File file = File.createTempFile("xiyou2", ".apk");
		Files.write(file.toPath(), apk);
		return new JSONObject().put("version", 2).put("filepath", "http://sdk.example/update/xiyou.apk").put("file", file.getPath())
				.put("msg", "新版本");
	}

	/** Pays 0.01 with the test screen's arguments, choosing the pay type in the given row. */
	private void pay(int row, PayListener listener) throws Exception {
		// The order id is "order" plus the row, so each order on the server can be matched to its
		// call; the amount is "0.01".
		Manager.pay(screen, "order" + row, "3", "瘦西湖", "10033", "SDK测试", "15", "工会名称", "12", "60元宝", "60元宝送30元宝", 0,
				"0.01", "扩展参数", listener);
		// Clicking the given row of the pay-type list picks that type. One second of device time
		// lets the order reach the server and its result come back.
		ListView types = (ListView) view(ShadowDialog.getLatestDialog(), "tz_listView");
		types.performItemClick(null, row, row);
		device.run(1000);
	}

	@Test
	public void payTakesTheChosenTypeAndIsPaidOnlyWhenTheServerIsSetPaid() throws Exception {
		login("payer001");
		List<String> heard = new ArrayList<>();
		PayListener listener = new PayListener() {
			public void onPaySuccess() {
				heard.add("success");
			}

			public void onPayCancel() {
				heard.add("cancel");
			}
		};
		// Row 2 is wxpay. With SdkServer.paid false the order stays unpaid, so a toast shows and
		// the listener hears cancel.
		pay(2, listener);
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		JSONObject order = SdkServer.orders.get(SdkServer.orders.size() - 1);
		assertEquals("wxpay", order.getString("paytype"));
		assertEquals("order2", order.getString("cporderid"));
		// the last choice is kept and checked in the list the next time
		Manager.pay(screen, "order0", "3", "瘦西湖", "10033", "SDK测试", "15", "工会名称", "12", "60元宝", "60元宝送30元宝", 0,
				"0.01", "扩展参数", listener);
		ListView types = (ListView) view(ShadowDialog.getLatestDialog(), "tz_listView");
		// The check image is set only on row 2, the one chosen last time, and not on row 0.
		assertNotNull(((ImageView) types.getAdapter().getView(2, null, types).findViewById(id("tz_iv_check_item"))).getDrawable());
		assertNull(((ImageView) types.getAdapter().getView(0, null, types).findViewById(id("tz_iv_check_item"))).getDrawable());
		// paid is reset in finally so that other tests get unpaid orders.
		SdkServer.paid = true;
		try {
			pay(0, listener);
		} finally {
			SdkServer.paid = false;
		}
		assertEquals("alipay", SdkServer.orders.get(SdkServer.orders.size() - 1).getString("paytype"));
		// The listener heard cancel first and then success, in the order of the calls.
		assertEquals("[cancel, success]", heard.toString());
	}

	@Test
	public void exitAsksFirstAndOkExitsTheGameAndStopsTheFloat() throws Exception {
		start(500);
		click(screen.findViewById(R.id.btn_exit));
		Dialog exit = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog without finishing the screen or stopping any service.
		click(exit, "tz_btn_cancel");
		assertFalse(exit.isShowing() || screen.isFinishing());
		assertNull(shadowOf(app).getNextStoppedService());
		click(screen.findViewById(R.id.btn_exit));
		exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitDialog);
		// OK finishes the screen, shows the exit-report toast and stops FxService.
		view(exit, "tz_btn_ok").performClick();
		assertTrue(screen.isFinishing());
		assertEquals("游戏退出上报", ShadowToast.getTextOfLatestToast());
		assertEquals(FxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(exit.isShowing());
	}

	@Test
	public void theFourRoleReportsReachTheServer() throws Exception {
		login("roles001");
		click(screen.findViewById(R.id.btn_exitSub));
		int id = AppConfig.getUser().getId();
		// SdkServer.reports is static and may hold reports from other tests, so only this user's
		// reports are kept. The sorted list [2, 3, 4, 5] shows each typeid exactly once.
		List<JSONObject> mine = SdkServer.reports.stream().filter(r -> r.optInt("userid") == id).collect(Collectors.toList());
		assertEquals("[2, 3, 4, 5]", mine.stream().map(r -> r.optInt("typeid")).sorted().collect(Collectors.toList()).toString());
		JSONObject exit = mine.stream().filter(r -> r.optInt("typeid") == 5).findFirst().get();
		// The typeid 5 report carries role id 10033, level 16 and balance 888元宝.
		assertEquals("10033 16 888元宝", exit.getString("roleid") + " " + exit.getString("rolelevel") + " " + exit.getString("balance"));
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// the server knows the installed APK as version 1's build and offers version 2, a file of other bytes
		SdkServer.update = update(SdkServer.apk("xiyou2.apk"));
		try {
			start(1000);
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			// The notice shows the msg from the server's answer, and OK starts the download in a
			// DownDialog.
			assertEquals("新版本", shadowOf(notice).getMessage().toString());
			notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			DownDialog down = (DownDialog) ShadowDialog.getLatestDialog();
			Intent install = null;
			// Idles the main looper by 100 ms and sleeps 100 ms of real time, up to 100 rounds,
			// until an activity start shows up.
			for (int i = 0; i < 100 && (install = shadowOf(app).getNextStartedActivity()) == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file given to the installer must hold exactly the served bytes.
			assertArrayEquals(SdkServer.apk("xiyou2.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			assertEquals(100, down.mProgress.getProgress());
			// The back-reference \1 requires both megabyte figures to be the same two-decimal
			// value, as in "1.25MB/1.25MB".
			assertTrue(down.mProgressText.getText().toString().matches("(\\d+\\.\\d\\d)MB/\\1MB"));
			assertFalse(down.isShowing());
			assertTrue(screen.isFinishing());
		} finally {
			SdkServer.update = null;
		}
	}

	@Test
	public void cancellingTheUpdateDownloadInstallsNothing() throws Exception {
		SdkServer.update = update(SdkServer.apk("xiyou2.apk"));
		try {
			start(1000);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			while (!(ShadowDialog.getLatestDialog() instanceof DownDialog)) {
				// Runs one task at a time so that the right button is pressed while the download
				// dialog is up and before the download answers.
				shadowOf(Looper.getMainLooper()).runOneTask(); // up to the download dialog, before any answer of the download
			}
			view(ShadowDialog.getLatestDialog(), "tz_btn_right").performClick();
			assertTrue(screen.isFinishing());
			// the download stops; nothing is handed to the installer
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			SdkServer.update = null;
		}
	}

	@Test
	public void anUpdateCheckWithoutAnAnswerShowsNothing() throws Exception {
		start(500);
		// sdkDown(true) makes sdk.example answer 404, and sdkDown(false) in finally puts a fresh
		// SdkServer back.
		sdkDown(true);
		try {
			// btn_init runs the update check again.
			click(screen.findViewById(R.id.btn_init));
		} finally {
			sdkDown(false);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNewerVersionShowsNothingAndAnInstalledBuildTheServerDoesNotKnowIsRefused() throws Exception {
		start(1000);
		// With no update set, the server offers nothing newer, so no notice appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SdkServer.update = update("not this app".getBytes());
		// the installed APK is not the build the server knows as version 1
		String known = SdkServer.builds.put(1, "0123456789abcdef0123456789abcdef");
		try {
			click(screen.findViewById(R.id.btn_init));
		} finally {
			SdkServer.update = null;
			SdkServer.builds.put(1, known);
		}
		assertEquals("更新文件校验码不对", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theFloatIconHidesWhileTheGameIsInTheBackground() throws Exception {
		// start(0) launches the screen without running any device time.
		start(0);
		// Creating the service by hand makes the float icon that FxService.mFloatLayout refers to.
		ServiceController<FxService> fx = Robolectric.buildService(FxService.class).create();
		try {
			ActivityController<? extends Activity> game = device.activities.get(0);
			// Pausing the game hides the icon, and resuming shows it again.
			game.pause();
			assertEquals(View.GONE, FxService.mFloatLayout.getVisibility());
			game.resume();
			assertEquals(View.VISIBLE, FxService.mFloatLayout.getVisibility());
			// hidden by the player from the float menu, it stays hidden
			Utils.putData(app, "floatHide", 1);
			game.pause().resume();
			assertEquals(View.GONE, FxService.mFloatLayout.getVisibility());
		} finally {
			// Destroying the service in finally keeps it from outliving the test.
			fx.destroy();
		}
	}
}
