/*
 * Runs the game through GameRun's start and checks three behaviours. The first is channel init and
 * the float toolbar, before and after the activity is destroyed. The second is ProgressRounder's
 * short and long waiting dialogs, driven by GameHandler on the main looper. The third is the back
 * key leading to the engine's exit call, with the exit choices reported back as codes 133 and 130.
 */
package com.lt.netgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.lt.netgame.jni.SDKWrapper;
import com.lt.netgame.sdk.SDKListener;
import com.lt.netgame.util.ProgressRounder;
import com.solrolin.xiyou.install.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends GameRun {
	@Test
	public void gameStartsOnTheDemoChannel() throws Exception {
		// The init-success callback is delivered straight to SDKListener before the game starts;
		// isHadInitOK is then expected to be true after start.
		SDKListener.getInstance().onCallBack("{\"code\":101,\"info\":\"\",\"data\":{}}");
		start();
		assertTrue(SDKListener.getInstance().isHadInitOK());
		assertTrue(said("nativeSetFileUtilsAddress("));
		SDKWrapper.showFloat();
		assertTrue(ShadowToast.showedToast("显示工具条"));
		// onDestroy reaches the adapter and Norvofen drops it: the float has no adapter any more
		device.activities.get(0).pause().stop().destroy();
		int toasts = ShadowToast.shownToastCount();
		SDKWrapper.showFloat();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void waitingDialogTimesOutOrIsUnlocked() throws Exception {
		start();
		ProgressRounder rounder = ProgressRounder.getInstance();
		GameHandler.getInstance().lockGameWithShortProgress();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rounder.mProgress.isShowing());
		// Advancing the clock by exactly SHOW_SHORT_TIME_LIMIT closes the short dialog and clears
		// mProgress. The same wait leaves the long dialog showing until unlockGameProgress is
		// called.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressRounder.SHOW_SHORT_TIME_LIMIT));
		assertNull(rounder.mProgress);
		GameHandler.getInstance().lockGameWithProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressRounder.SHOW_SHORT_TIME_LIMIT));
		assertTrue(rounder.mProgress.isShowing());
		GameHandler.getInstance().unlockGameProgress();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(rounder.mProgress);
	}

	/** 130 is seen arriving from the exit dialog; finishApp itself is not run (it ends the process). */
	@Test
	public void backKeyAndExitDialogs() throws Exception {
		start();
		listen();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(() -> said("GLThread: nativeOpenExit()"));
		SDKWrapper.openGameExit();
		// Item 3 of the choice list reports code 133 and brings up the game's own exit dialog.
		// Item 0 reports 130, which GameRun records but does not pass on, and the game activity is
		// then expected to be finishing.
		shadowOf(dialog("选择退出结果：")).clickOnItem(3);
		until(() -> dialog(game.getString(R.string.lt_netgame_string_exit)) != null);
		assertTrue(got("{\"code\":133,"));
		SDKWrapper.openGameExit();
		shadowOf(dialog("选择退出结果：")).clickOnItem(0);
		device.run(50);
		assertTrue(got("{\"code\":130,"));
		assertTrue(game.isFinishing());
	}
}
