package com.lt.netgame.jni;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.lt.netgame.activity.Game;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
import standin.Servers;

/** Tests on a running Game, with what the engine's stand-in prints collected. */
public abstract class OnGame {
	private static final PrintStream console = System.out;
	private static final ByteArrayOutputStream engine = new ByteArrayOutputStream();
	public static Device device;

	/** Game as the update leaves it (libGame.so copied as by UpdateHandler's step 7000), SD card in. */
	public static Game startGame() throws Exception {
		sdCard();
		Servers.start();
		FileUtil.unzipSO("Game", null);
		engine.reset();
		System.setOut(new PrintStream(new FilterOutputStream(console) {
			@Override
			public void write(int b) throws IOException {
				super.write(b);
				engine.write(b);
			}
		}, true, "UTF-8"));
		device = new Device();
		return (Game) device.launch(new Intent(RuntimeEnvironment.getApplication(), Game.class));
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
	}

	/** Runs the device until the engine has printed the line (at most 10 s). */
	public static void await(String line) throws Exception {
		for (int i = 0; i < 200 && !engine.toString("UTF-8").contains(line); i++) {
			device.run(50);
		}
		assertTrue(line, engine.toString("UTF-8").contains(line));
		device.run(50); // what the app posted before the call
	}
}
