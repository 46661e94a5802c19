/*
 * Tests the engine-facing SDKWrapper calls against the demo channel, which asks for logins and
 * payments through dialogs and answers from UnionServer's tables. Tests work those dialogs with
 * the inherited showing, answer, dialog and edit helpers. They wait with until on what the game
 * logged (said) or on the callback JSON collected after listen (got, the sdk list). Login state in
 * SDKWrapper and the server's users and orders are static, so tests that need a signed-in player
 * call login first.
 */
package com.lt.netgame.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.GameRun;
import com.lt.netgame.sdk.SDKListener;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.ProgressRounder;
import com.norvofen.union.Norvofen;
import com.norvofen.union.platform.NorvofenAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.UnionServer;

@RunWith(RobolectricTestRunner.class)
public class SDKWrapperTest extends GameRun {
	/**
	 * Title prefixes by which the login and pay dialogs are found and answered.
	 */
	private static final String LOGIN = "用户登录：";
	private static final String PAY = "确认支付：";

	@Test
	public void loginEntersTheGameOnce() throws Exception {
		start();
		SDKWrapper.login();
		device.run(100);
		SDKWrapper.login();
		device.run(100);
		// Two login calls 100 ms apart must leave only one login dialog showing, so the engine
		// entering the game happens once.
		assertEquals(1, showing(LOGIN));
		// Confirming the name player1 logs in; the uid the server keeps for that name must reach
		// nativeEnterGame on the GL thread.
		answer(LOGIN, "player1", AlertDialog.BUTTON_POSITIVE);
		until(() -> said("GLThread: nativeEnterGame("));
		String uid = UnionServer.users.get("player1");
		assertTrue(said("\"uid\":\"" + uid + "\""));
		// the demo channel's anti-addiction query answers "unknown user" (3) into content.user_type
		assertEquals(3, ApkInfo.getInstance().getAgeStatus());
		// After entering, the float bar toast is shown and the progress indicator is cleared.
		until(() -> ShadowToast.showedToast("显示工具条"));
		assertNull(ProgressRounder.getInstance().mProgress);
	}

	@Test
	public void loginCancelledOrRefused() throws Exception {
		start();
		listen();
		SDKWrapper.login();
		device.run(100);
		// The negative button ends in code 112 and an empty name in 111; afterwards the wrapper is
		// neither logging in nor logged in, and the engine is never told to enter.
		answer(LOGIN, null, AlertDialog.BUTTON_NEGATIVE);
		until(() -> got("{\"code\":112,"));
		SDKWrapper.login();
		device.run(100);
		answer(LOGIN, "", AlertDialog.BUTTON_POSITIVE);
		until(() -> got("{\"code\":111,"));
		assertFalse(SDKWrapper.isSDKLogining() || SDKWrapper.isSDKLogined());
		assertFalse(said("nativeEnterGame("));
	}

	@Test
	public void loginWithoutContentStillEntersTheGame() throws Exception {
		start();
		// Sets the logging-in flag by hand, then feeds the listener a 110 success whose data holds
		// only a uid; that data is passed to nativeEnterGame as it is, and the flags switch to
		// logged in.
		SDKWrapper.setSDKLogining(true);
		SDKListener.getInstance().onCallBack("{\"code\":110,\"info\":\"登录成功\",\"data\":{\"uid\":\"7\"}}");
		until(() -> said("GLThread: nativeEnterGame({\"uid\":\"7\"})"));
		assertFalse(SDKWrapper.isSDKLogining());
		assertTrue(SDKWrapper.isSDKLogined());
	}

	@Test
	public void switchAccountLogsInAnew() throws Exception {
		start();
		login("first");
		// switchAccount brings the login dialog back, and the second name's server uid must then
		// reach the game.
		SDKWrapper.switchAccount();
		device.run(100);
		answer(LOGIN, "second", AlertDialog.BUTTON_POSITIVE);
		until(() -> said("\"uid\":\"" + UnionServer.users.get("second") + "\""));
	}

	@Test
	public void logoutReachesTheGame() throws Exception {
		start();
		login("leaver");
		// Within 50 ms, logout must tell the engine nativeExitGame, hide the float bar and clear
		// the logged-in flag.
		SDKWrapper.logout();
		device.run(50);
		assertTrue(said("nativeExitGame()"));
		assertTrue(ShadowToast.showedToast("隐藏工具条"));
		assertFalse(SDKWrapper.isSDKLogined());
	}

	@Test
	public void roleInfoIsHandedOnAndSaved() throws Exception {
		start();
		// A party name of a single space is saved and handed on as 无帮派 rather than as the space.
		SDKWrapper.setLoginInfo("{\"RoleId\":\"7\",\"RoleName\":\"悟空\",\"RolePartyName\":\" \"}");
		SharedPreferences sp = NetGameApp.getInstance().getSharedPreferences("shua_times", 0);
		assertEquals("悟空", sp.getString("RoleName", null));
		assertEquals("无帮派", sp.getString("RolePartyName", null));
		// The union SDK keeps its common info behind the private mAdapter field and
		// getNorvofenInfo, reached by reflection; it must hold the same substituted party name and
		// the role id.
		Field adapter = Norvofen.class.getDeclaredField("mAdapter");
		adapter.setAccessible(true);
		Method info = NorvofenAdapter.class.getDeclaredMethod("getNorvofenInfo");
		info.setAccessible(true);
		Map<?, ?> common = (Map<?, ?>) info.invoke(adapter.get(Norvofen.getInstance()));
		assertEquals("无帮派", common.get("RolePartyName"));
		assertEquals("7", common.get("RoleId"));
	}

	/** The demo reports the server's answer only: 141 unpaid (no 140), 140 once when a test set it paid; its cancel gives 141. */
	@Test
	public void payThroughTheUnionServer() throws Exception {
		start();
		listen();
		login("payer");
		String order = "{\"ProductName\":\"元宝\",\"MoneyAmount\":\"600\"}";
		SDKWrapper.pay(order);
		until(() -> dialog(PAY) != null);
		// The pay dialog's edit box is filled from the order's MoneyAmount, 600.
		assertEquals("600", edit(dialog(PAY).getWindow().getDecorView()).getText().toString());
		answer(PAY, null, AlertDialog.BUTTON_POSITIVE);
		until(() -> got("{\"code\":141,\"info\":\"支付失败\""));
		assertFalse(got("{\"code\":140,"));
		// The recorded callbacks are cleared and the server is marked paid, so the second payment
		// can succeed.
		sdk.clear();
		UnionServer.paid = true;
		// Order count before this payment, compared once the 140 answer arrives.
		int orders = UnionServer.orders.size();
		SDKWrapper.pay(order);
		until(() -> dialog(PAY) != null);
		answer(PAY, null, AlertDialog.BUTTON_POSITIVE);
		until(() -> got("{\"code\":140,") && UnionServer.orders.size() == orders); // the server took the paid order
		// A further 200 ms confirms that only one 140 arrives for the single payment.
		device.run(200);
		assertEquals(1, sdk.stream().filter(s -> s.startsWith("{\"code\":140,")).count());
		assertFalse(got("{\"code\":141,"));
		SDKWrapper.pay(order);
		until(() -> dialog(PAY) != null);
		answer(PAY, null, AlertDialog.BUTTON_NEGATIVE);
		until(() -> got("{\"code\":141,"));
		// After logout, pay answers 141 with a request to log in first.
		SDKWrapper.logout();
		SDKWrapper.pay(order);
		until(() -> got("{\"code\":141,\"info\":\"请先登录\""));
	}

	@Test
	public void payWithEmptyAmountIsRefused() throws Exception {
		start();
		login("blank");
		SDKWrapper.pay("{\"ProductName\":\"元宝\",\"MoneyAmount\":\"600\"}");
		until(() -> dialog(PAY) != null);
		// Confirming with an emptied amount field brings up a dialog titled 支付金额不正确.
		answer(PAY, "", AlertDialog.BUTTON_POSITIVE);
		assertTrue(dialog("支付金额不正确") != null);
	}

	@Test
	public void userCentreAndExtensionKeys() throws Exception {
		start();
		SDKWrapper.openUserCenter();
		// These three keys have no effect the test checks; they only have to return without
		// throwing.
		for (String key : new String[] {"INVITES", "SHARE", "BINDING"}) {
			SDKWrapper.runExtkey(key, "{}");
		}
		// simon_openweburl opens its argument as the data of an ACTION_VIEW intent.
		SDKWrapper.runExtkey("simon_openweburl", "http://platform.example/notice");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://platform.example/notice", view.getDataString());
	}

	@Test
	public void floatToastsAndConfig() throws Exception {
		start();
		// showFloat and hideFloat toast right away, while toastMsg needs device time before its
		// toast shows.
		SDKWrapper.showFloat();
		assertEquals("显示工具条", ShadowToast.getTextOfLatestToast());
		SDKWrapper.hideFloat();
		assertEquals("隐藏工具条", ShadowToast.getTextOfLatestToast());
		SDKWrapper.toastMsg("你好");
		device.run(50);
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// The demo channel's name and the access_platform field of the config JSON are both demo.
		assertEquals("demo", SDKWrapper.getChannelName());
		assertEquals("demo", new JSONObject(SDKWrapper.getConfig()).getString("access_platform"));
	}
}
