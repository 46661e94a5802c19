/*
 * Starts the app from its launcher Intent with the test servers running and checks that Logo is on
 * top first. After 5000 ms of device time, the first tracked activity must be Update and the top
 * screen must contain the update progress text view.
 */
package com.lt.netgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.solrolin.xiyou.install.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherShowsLogosThenUpdate() throws Exception {
		Servers.start();
		Application app = RuntimeEnvironment.getApplication();
		Device device = new Device();
		device.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals(Logo.class, device.top().getClass());
		device.run(5000);
		assertEquals(Update.class, device.activities.get(0).get().getClass());
		assertNotNull(device.top().findViewById(R.id.lt_netgame_update_progress_text));
	}
}
