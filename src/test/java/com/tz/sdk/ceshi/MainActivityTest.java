/*
 * Runs the SDK's test screen through ScreenRun against SdkServer and checks init and the splash,
 * login by password, saved accounts, register, one-key register, auto-login and the loading
 * dialog. Each test seeds the server with account() or the device with saved login info before
 * start. It then reads the results from toasts, AppConfig's current user, SaveInfo, the DataHelper
 * account database and the top activity of the device.
 */
package com.tz.sdk.ceshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tz.sdk.AppConfig;
import com.tz.sdk.db.DataHelper;
import com.tz.sdk.utils.LoadingDialog;
import com.tz.sdk.utils.MyFloatView;
import com.tz.sdk.utils.SaveInfo;
import com.tz.sdk.utils.Utils;
import com.tz.sdk.view.BindPhoneFirstActivity;
import com.tz.sdk.view.WebViewActivity;
import com.tz.sdk.widget.AutoLoginDialog;
import com.tz.sdk.widget.LoginDialog;
import com.tz.sdk.widget.SplashDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

/** The platform SDK run from its test screen against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenRun {
	/**
	 * Reads the text of the named view in the dialog; that view must be a TextView.
	 */
	private String text(Dialog d, String name) {
		return ((TextView) view(d, name)).getText().toString();
	}

	@Test
	public void initKeepsTheLogoutListenerAndTheSplashComesDown() throws Exception {
		Utils.putData(app, "floatHide", 1);
		start(0);
		// Picks the SplashDialog out of every dialog shown, since it need not be the latest one.
		Dialog splash = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SplashDialog).findFirst().get();
		assertTrue(splash.isShowing());
		assertTrue(Utils.isOpen(app));
		// Two and a half seconds of device time take the splash down.
		device.run(2500);
		assertFalse(splash.isShowing());
		// MyFloatView.listener is static and set by init, and calling it must show the logout
		// toast.
		MyFloatView.listener.onLogoutSucess();
		assertEquals("注销成功,回到游戏登录页面", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginChecksSavesTheAccountAndAsksForAPhoneEveryFifthTime() throws Exception {
		account("player01", "secret1", "");
		Dialog login = start(500);
		type(login, "tz_et_account", "player01");
		type(login, "tz_et_pwd", "wrong1");
		((CheckBox) view(login, "tz_checkbox")).setChecked(false);
		click(login, "tz_btn_login");
		assertEquals("请选中用户账号协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) view(login, "tz_checkbox")).setChecked(true);
		// With the box checked, a wrong password gets the server's error and no user is set.
		click(login, "tz_btn_login");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(AppConfig.getUser());
		type(login, "tz_et_pwd", "secret1");
		click(login, "tz_btn_login");
		assertFalse(login.isShowing());
		assertEquals("player01", AppConfig.getUser().getLoginname());
		// SaveInfo holds "name,password" of the last login, and DataHelper's database also stores
		// the account.
		assertEquals("player01,secret1", SaveInfo.getInfo(app));
		assertTrue(new DataHelper(app).isExist("player01"));
		// An account with an empty phone opens BindPhoneFirstActivity on this first login, and
		// finishing it returns to the screen.
		assertEquals(BindPhoneFirstActivity.class, device.top().getClass());
		device.top().finish();
		// without a phone, logins 2 to 5 ask nothing and the sixth asks again
		for (int i = 2; i <= 5; i++) {
			click(login, "tz_btn_login");
			assertEquals(MainActivity.class, device.top().getClass());
		}
		click(login, "tz_btn_login");
		assertEquals(BindPhoneFirstActivity.class, device.top().getClass());
	}

	@Test
	public void savedAccountsAreOfferedAndDeletedAndTheAgreementOpens() throws Exception {
		// saveData stores the account in the saved-account list, which the choice popup shows as
		// one row.
		SaveInfo.saveData(app, "player02", "secret2");
		Dialog login = start(500);
		click(login, "tz_ll_choice");
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("player02", text(login, "tz_et_account"));
		assertEquals("secret2", text(login, "tz_et_pwd"));
		click(login, "tz_ll_choice");
		// The row's delete button removes the account from the list and from the database.
		list.getAdapter().getView(0, null, list).findViewById(id("tz_ll_select_del")).performClick();
		assertEquals(0, list.getCount());
		assertFalse(new DataHelper(app).isExist("player02"));
		click(login, "tz_tv_protocol");
		assertEquals(WebViewActivity.class, device.top().getClass());
		WebView web = (WebView) device.top().findViewById(id("tz_webview"));
		// The agreement link opens WebViewActivity on the SDK's protocol page.
		assertEquals("http://sdk.sample-games.example/SdkProtocol", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void registerMakesTheAccountAndLogsIn() throws Exception {
		Dialog login = start(500);
		// Register opens a second dialog, and a successful register closes both dialogs.
		click(login, "tz_btn_reg");
		Dialog reg = ShadowDialog.getLatestDialog();
		type(reg, "tz_et_account", "newbie01");
		type(reg, "tz_et_pwd", "passw0rd");
		click(reg, "tz_btn_reg");
		assertTrue(SdkServer.accounts.containsKey("newbie01"));
		assertEquals("newbie01", AppConfig.getUser().getLoginname());
		assertEquals("newbie01,passw0rd", SaveInfo.getInfo(app));
		assertFalse(login.isShowing() || reg.isShowing());
		assertEquals(BindPhoneFirstActivity.class, device.top().getClass());
	}

	@Test
	public void oneKeyRegisterGivesAnAccountAndLogsIn() throws Exception {
		Dialog login = start(500);
		click(login, "tz_btn_reg");
		Dialog reg = ShadowDialog.getLatestDialog();
		// One-key register makes up an account name, and the next dialog sets its password.
		click(reg, "tz_btn_onekey_reg");
		Dialog pwd = ShadowDialog.getLatestDialog();
		type(pwd, "tz_et_login_psw", "onekey1");
		click(pwd, "tz_btn_login");
		String name = AppConfig.getUser().getLoginname();
		// The generated name must pass Utils.CheckAccount and exist on the server.
		assertTrue(Utils.CheckAccount(name) && SdkServer.accounts.containsKey(name));
		assertEquals(name + ",onekey1", SaveInfo.getInfo(app));
		assertFalse(login.isShowing() || reg.isShowing() || pwd.isShowing());
		assertEquals(BindPhoneFirstActivity.class, device.top().getClass());
	}

	@Test
	public void autoLoginUsesTheSavedAccountAfterItsWait() throws Exception {
		account("auto0001", "secret1", "");
		SaveInfo.saveInfo(app, "auto0001,secret1");
		// start(1000) ends before the auto-login wait runs out, so no user is set yet; three more
		// seconds complete the login.
		Dialog auto = start(1000);
		assertTrue(auto instanceof AutoLoginDialog && auto.isShowing());
		assertNull(AppConfig.getUser());
		device.run(3000);
		assertFalse(auto.isShowing());
		assertEquals("auto0001", AppConfig.getUser().getLoginname());
		// the test screen's role reports reach the server with the new session
		int id = AppConfig.getUser().getId();
		// Counts the role reports with this user's id, because other tests' reports may sit in the
		// same static list.
		assertEquals(3, SdkServer.reports.stream().filter(r -> r.optInt("userid") == id).count());
	}

	@Test
	public void changeAccountOpensTheLoginDialogInstead() throws Exception {
		account("auto0002", "secret2", "");
		SaveInfo.saveInfo(app, "auto0002,secret2");
		Dialog auto = start(0);
		// Change opens LoginDialog with the saved name filled in. With no user 3.5 s later, the
		// pending auto-login is shown to have been dropped.
		click(auto, "tz_btn_change");
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LoginDialog && login.isShowing());
		assertEquals("auto0002", text(login, "tz_et_account"));
		device.run(3500);
		assertNull(AppConfig.getUser());
	}

	@Test
	public void theLoadingDialogHidesWhenAsked() throws Exception {
		start(0);
		LoadingDialog loading = new LoadingDialog(screen);
		loading.show();
		// setVisibility on the dialog hides its window's decor view.
		loading.setVisibility(View.GONE);
		assertEquals(View.GONE, loading.getWindow().getDecorView().getVisibility());
	}
}
