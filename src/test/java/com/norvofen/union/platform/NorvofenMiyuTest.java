/*
 * Exercises the NorvofenMiyu adapter only through the NorvofenAdapter methods: init, login, pay,
 * quit, setCommon, plus its channel callback. Each call's result reaches the listener given to
 * init as a JSON string, and the listener appends it to heard. next() reads those results in order
 * by advancing seen, idling the main looper while it waits. Every test starts from a finished init
 * that reported code 100. login() must come first for pay, the role reports and the channel
 * failure.
 */
package com.norvofen.union.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.miyu.game.lib.callback.MiYuGameCallback;
import com.norvofen.union.NorvofenKey;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Servers;
import standin.UnionServer;

/** The MiYu channel through the adapter's public methods, the ones Norvofen forwards to. */
@RunWith(RobolectricTestRunner.class)
public class NorvofenMiyuTest {
	/**
	 * Callback results in order of arrival; a CopyOnWriteArrayList lets one thread add while
	 * another reads, without locking.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<>();
	/**
	 * Index of the next unread entry in heard; only next() advances it.
	 */
	private int seen;
	private Activity activity;
	private NorvofenAdapter miyu;

	@Before
	public void init() throws Exception {
		Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// as NorvofenAdapter.create makes it for access_platform=miyu
		miyu = (NorvofenAdapter) Class.forName("com.norvofen.union.platform.NorvofenMiyu").newInstance();
		miyu.init(activity, heard::add, true, true);
		assertEquals(100, next().getInt("code"));
	}

	/**
	 * Runs pending main-looper tasks and sleeps 50 ms, up to 200 rounds (about ten seconds), until
	 * heard holds more than seen entries. If nothing arrives, heard.get throws and the test fails.
	 */
	private JSONObject next() throws Exception {
		for (int i = 0; i < 200 && heard.size() <= seen; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return new JSONObject(heard.get(seen++));
	}

	/**
	 * Logs in and returns data.content of the code 110 result, which holds user_name and uid. The
	 * first assert puts the whole JSON in its message, so a wrong code shows what came back.
	 */
	private JSONObject login() throws Exception {
		miyu.login();
		JSONObject login = next();
		assertEquals(login.toString(), 110, login.getInt("code"));
		return login.getJSONObject("data").getJSONObject("content");
	}

	@Test
	public void loginPostsMiyuUserToUnion() throws Exception {
		JSONObject content = login();
		assertTrue(content.getString("user_name").startsWith("miyu"));
		// UnionServer.users maps each user name to the uid it issued, so the uid handed to the
		// game must be the server's.
		assertEquals(UnionServer.users.get(content.getString("user_name")), content.getString("uid"));
	}

	@Test
	public void unpaidPayReachesGameAsFailure() throws Exception {
		login();
		Map<String, String> pay = new HashMap<>();
		// An amount of "600" is sent while nothing is paid in the channel.
		pay.put("MoneyAmount", "600");
		pay.put("ProductDescript", "60元宝");
		pay.put("ProductName", "元宝");
		pay.put("RoleLevel", "5");
		miyu.pay(pay);
		JSONObject result = next();
		// An unpaid order reaches the game as code 141.
		assertEquals(141, result.getInt("code"));
		assertEquals("支付失败", result.getString("info"));
	}

	@Test
	public void exitFinishesWith130() throws Exception {
		miyu.quit();
		assertEquals(130, next().getInt("code"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void roleReportsGoToMiyuByScene() throws Exception {
		String uid = login().getString("uid");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// Each of the four scene types is sent once, in this order. The channel's calls are
			// printed to System.out, which is captured here and restored in finally.
			for (String scene : new String[] {NorvofenKey.SCENETYPE_360.createRole, NorvofenKey.SCENETYPE_360.enterServer,
					NorvofenKey.SCENETYPE_360.levelUp, NorvofenKey.SCENETYPE_360.exitServer}) {
				Map<String, String> role = new HashMap<>();
				role.put("sceneType", scene);
				role.put("RoleId", "77");
				miyu.setCommon(role);
			}
		} finally {
			System.setOut(old);
		}
		String s = out.toString("UTF-8");
		// The (?s) flag lets .* cross line breaks. The match needs createRole with a miyu name,
		// the login uid and role id 77, followed by enterGame, levelChange and exitGame in that
		// order.
		assertTrue(s, s.matches("(?s).*createRole \\[miyu\\d+, 无, 无, " + uid + ",77, .*enterGame .*levelChange .*exitGame .*"));
	}

	@Test
	public void initWithoutTheMetaDataKey() throws Exception {
		// Removes tz_gameid from the app's meta-data, and init must still report 100.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove("tz_gameid");
		miyu.init(activity, heard::add, true, true);
		assertEquals(100, next().getInt("code"));
	}

	@Test
	public void channelLoginFailureReachesGameAsJson() throws Exception {
		login();
		// getMiYuCallback is private and is reached by reflection. A success call whose result is
		// 0 must reach the game as code 111, with the raw JSON after the message line.
		Method channel = NorvofenMiyu.class.getDeclaredMethod("getMiYuCallback");
		channel.setAccessible(true);
		((MiYuGameCallback) channel.invoke(miyu)).onMiYuGameSucess("{\"result\":0}");
		JSONObject failed = next();
		assertEquals(111, failed.getInt("code"));
		assertEquals("登录失败:\r\n{\"result\":0}", failed.getString("info"));
	}
}
