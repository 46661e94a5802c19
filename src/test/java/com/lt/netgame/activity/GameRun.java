package com.lt.netgame.activity;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lt.netgame.jni.SDKWrapper;
import com.lt.netgame.sdk.SDKListener;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.FileUtil;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
import standin.Servers;
import standin.UnionServer;

/**
 * Tests on a running Game: start() starts it as Update leaves it (libGame.so copied from the assets as
 * step 7000 does, SD card in), with the stand-in servers; records what the engine prints ("thread: call")
 * and, after listen(), what the channel SDK reports to the game.
 */
public abstract class GameRun implements NorvofenListener {
	/**
	 * Each start wraps this original stream rather than the current System.out, so repeated starts
	 * do not stack wrappers.
	 */
	private static final PrintStream OUT = System.out;
	/**
	 * Thread-safe lists: the engine prints from its own threads (e.g. GLThread) while the test
	 * thread searches them.
	 */
	private final List<String> engine = new CopyOnWriteArrayList<String>();
	public final List<String> sdk = new CopyOnWriteArrayList<String>();
	public final Device device = new Device();
	public Game game;

	public void start() throws Exception {
		// The SD card and servers must be ready before the library is copied and Game is launched.
		sdCard();
		Servers.start();
		FileUtil.unzipSO("Game", null);
		// Autoflush is on. Only println(String) is recorded, each line stored as "thread: text",
		// e.g. "GLThread: nativeOpenExit()".
		System.setOut(new PrintStream(OUT, true) {
			@Override
			public void println(String s) {
				engine.add(Thread.currentThread().getName() + ": " + s);
				super.println(s);
			}
		});
		game = (Game) device.launch(new Intent(RuntimeEnvironment.getApplication(), Game.class));
	}

	/** The SD card in, with the game's folder on it. */
	public static void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApkInfo.getInstance().setExtendPath(Environment.getExternalStorageDirectory().getPath() + "/xiyou/");
	}

	/** The game's process ends: no later test finds its Game. */
	@After
	public void endGame() {
		ReflectionHelpers.setStaticField(Game.class, "instance", null);
		// paid is static and would otherwise carry into the next test.
		UnionServer.paid = false;
	}

	/** Puts this recorder between the channel SDK and SDKListener. */
	public void listen() {
		Norvofen.getInstance().init(game, this, true, true);
	}

	@Override
	public void onCallBack(String data) {
		sdk.add(data);
		// 130 makes SDKListener call NetGameApp.finishApp(), which ends the process (System.exit).
		if (!data.startsWith("{\"code\":130,")) {
			SDKListener.getInstance().onCallBack(data);
		}
	}

	public boolean got(String prefix) {
		for (String s : sdk) {
			if (s.startsWith(prefix)) return true;
		}
		return false;
	}

	public boolean said(String line) {
		for (String s : engine) {
			if (s.contains(line)) return true;
		}
		return false;
	}

	public void until(BooleanSupplier done) throws Exception {
		// Gives up after 200 rounds of 50 ms, i.e. 10 s of device time, then fails the assertion.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			device.run(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs the device until the engine has printed the line, and what the app posted before the call. */
	public void await(String line) throws Exception {
		until(() -> said(line));
		device.run(50);
	}

	/** The showing dialog that carries this text. */
	public AlertDialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Matches any text in the window, the title included. The first showing match wins.
			if (d.isShowing() && Device.texts(d.getWindow().getDecorView()).contains(text)) return (AlertDialog) d;
		}
		return null;
	}

	public int showing(String text) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && Device.texts(d.getWindow().getDecorView()).contains(text)) n++;
		}
		return n;
	}

	/** Types into the dialog (when text is given) and presses one of its buttons. */
	public void answer(String title, String text, int button) throws Exception {
		AlertDialog d = dialog(title);
		// Types into the first EditText found depth-first.
		if (text != null) edit(d.getWindow().getDecorView()).setText(text);
		// The device runs 50 ms so work the click posted gets done.
		d.getButton(button).performClick();
		device.run(50);
	}

	public static EditText edit(View v) {
		if (v instanceof EditText) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null) return e;
		}
		return null;
	}

	/** Logs in through the demo login dialog and waits for the engine to enter the game. */
	public void login(String name) throws Exception {
		SDKWrapper.login();
		device.run(100);
		answer("用户登录：", name, AlertDialog.BUTTON_POSITIVE);
		// Waits for the enter call and for the uid UnionServer gave this name, so another user's
		// login does not satisfy it.
		until(() -> said("GLThread: nativeEnterGame(") && said("\"uid\":\"" + UnionServer.users.get(name) + "\""));
	}
}
