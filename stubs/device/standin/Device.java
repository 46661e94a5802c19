package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device: runs the app on Robolectric from its manifest, with the stand-in servers
 * of stubs/. It launches the launcher activity (or -Dactivity=...), runs the main looper as a device
 * would for -Dseconds=..., launches the app's own activities as they are started, prints each
 * activity, dialog and toast that comes up, and saves the top window as target/device.png.
 * mvn -B test -Dtest=Device -Dactivity=com.lt.netgame.activity.Logo -Dseconds=10
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private final List<Dialog> dialogs = new ArrayList<>();
	private int toasts;

	@Test
	public void run() throws Exception {
		Servers.start();
		state(ConnectivityManager.TYPE_WIFI);
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity", "");
		launch(name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name));
		run(Long.getLong("seconds", 10) * 1000);
		View top = dialogs.isEmpty() ? top().getWindow().getDecorView()
				: dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), 1), Math.max(top.getHeight(), 1), Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/device.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("device: screen saved in target/device.png");
	}

	/** The device's state: SD card mounted, a connection of the given type (-1: none). */
	public static void state(int netType) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NetworkInfo info = netType < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, netType, 0, true, true);
		if (info != null) {
			// a device's network has a type name; Robolectric's has none
			ReflectionHelpers.setField(info, "mTypeName", netType == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	/** Starts an activity of the app, or hands a single-instance one its new intent. */
	public Activity launch(Intent intent) throws ClassNotFoundException {
		System.out.println("activity: " + intent.getComponent().getClassName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get().getClass() == cls && !c.get().isFinishing()) {
				c.newIntent(intent);
				return c.get();
			}
		}
		if (!activities.isEmpty() && !top().isFinishing()) {
			activities.get(activities.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		activities.add(c);
		c.setup();
		return c.get();
	}

	public Activity top() {
		return activities.get(activities.size() - 1).get();
	}

	/** Runs the main looper for the given time, as a device would, with what comes up on the way. */
	public void run(long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
				if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
					launch(next);
				} else {
					System.out.println("intent: " + next);
				}
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
				if (c.get().isFinishing()) {
					activities.remove(c);
					c.pause().stop().destroy();
					if (!activities.isEmpty()) {
						activities.get(activities.size() - 1).start().resume();
					}
				}
			}
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && !dialogs.contains(d)) {
					dialogs.add(d);
					System.out.println("dialog: " + texts(d.getWindow().getDecorView()));
				}
			}
			dialogs.removeIf(d -> !d.isShowing());
			if (toasts < ShadowToast.shownToastCount()) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	public static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}
}
