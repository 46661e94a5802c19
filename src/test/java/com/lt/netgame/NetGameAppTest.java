/*
 * Checks that restartApp, called on a started game, finishes the Game activity. It then launches
 * the next Intent the application started on the test device and expects a Logo screen from it.
 */
package com.lt.netgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lt.netgame.activity.GameRun;
import com.lt.netgame.activity.Logo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** finshToMarket is not run: like finishApp it ends in System.exit. */
@RunWith(RobolectricTestRunner.class)
public class NetGameAppTest extends GameRun {
	@Test
	public void restartBringsTheAppBackAtLogo() throws Exception {
		start();
		NetGameApp.getInstance().restartApp();
		assertTrue(game.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Logo.class, device.launch(next).getClass());
	}
}
