package com.tz.sdk.ceshi;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;

import com.tz.sdk.AppConfig;
import com.tz.sdk.utils.MyFloatView;
import com.tz.sdk.utils.ResourceUtil;

import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
import standin.SdkServer;
import standin.Servers;

/** Tests of the platform SDK run from its test screen against the SDK server stand-in. */
public abstract class ScreenRun {
	/**
	 * The Robolectric application of the running test.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	public final Device device = new Device();
	public MainActivity screen;

	/**
	 * Starts the test screen (init with its update check, splash, login), runs it for the given time, gives the top
	 * dialog. MyFloatView keeps one icon per process: each test starts with none.
	 */
	public Dialog start(long millis) throws Exception {
		Servers.start();
		ReflectionHelpers.setStaticField(MyFloatView.class, "instance", null);
		// The user is kept statically, so earlier tests' logins are cleared.
		AppConfig.setUser(null);
		screen = (MainActivity) device.launch(new Intent(app, MainActivity.class));
		device.run(millis);
		return ShadowDialog.getLatestDialog();
	}

	/** An account the server knows. */
	public static void account(String name, String pwd, String phone) throws Exception {
		// Ids follow the map size, so the first account gets 1. A repeated name replaces the old
		// entry and gets size + 1, not its old id.
		SdkServer.accounts.put(name, new JSONObject().put("id", SdkServer.accounts.size() + 1).put("loginname", name)
				.put("password", pwd).put("pnumber", phone));
	}

	/** While down, sdk.example answers each request with 404: the SDK's requests get no result. */
	@SuppressWarnings("unchecked")
	public static void sdkDown(boolean down) {
		((Map<String, HttpHandler>) System.getProperties().get("standin.servers")).put("sdk.example",
				down ? ex -> Servers.send(ex, 404, "down") : new SdkServer());
	}

	public int id(String name) {
		return ResourceUtil.getId(app, name);
	}

	public View view(Dialog d, String name) {
		// The SDK's views are found by resource name through ResourceUtil.
		return d.findViewById(id(name));
	}

	public void type(Dialog d, String name, String text) {
		((TextView) view(d, name)).setText(text);
	}

	public void click(View v) throws Exception {
		v.performClick();
		// Each click runs the device for 1 s so requests and UI updates can finish.
		device.run(1000);
	}

	public void click(Dialog d, String name) throws Exception {
		click(view(d, name));
	}
}
