/*
 * Drives the float icon and its popup menu after a login: docking and the saved position, the
 * boutique, gift and notice lists with paging, the game download service, password and phone
 * changes, password retrieval, logout and hiding. login() builds FxService from the intent that
 * the login started, so the icon exists. menu() taps the icon and then an entry of the latest
 * popup. Screens opened from the menu are reached through device.top(), with a second of device
 * time after each click for SdkServer's reply. The list tests rely on SdkServer serving ITEMS
 * entries in pages of AppConfig.PAGE_SIZE.
 */
package com.tz.sdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrolin.xiyou.install.R;
import com.tz.sdk.AppConfig;
import com.tz.sdk.ceshi.MainActivity;
import com.tz.sdk.ceshi.ScreenRun;
import com.tz.sdk.down.DownloadFileService;
import com.tz.sdk.service.FxService;
import com.tz.sdk.utils.MyFloatView;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SdkServer;

/** The platform SDK's float icon and menu, its list screens and account security, from the test screen after a login. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest extends ScreenRun {
	/**
	 * Phone of the accounts that have one bound, also used for code requests; the ten-digit number
	 * at the bind step is the same number minus its last digit.
	 */
	private static final String PHONE = "13800138000";
	private ServiceController<FxService> fx;
	private MyFloatView icon;

	/** Starts the test screen up to its login dialog, with the account on the server. */
	private Dialog start(String name, String phone) throws Exception {
		account(name, "secret1", phone);
		return start(500);
	}

	/** Logs in through the login dialog and runs the float service that the login started. */
	private void login(Dialog login, String name, String pwd) throws Exception {
		type(login, "tz_et_account", name);
		type(login, "tz_et_pwd", pwd);
		click(login, "tz_btn_login");
		// Login only records a service start. The service is built from that intent and started so
		// that FxService.mFloatLayout gets set.
		fx = Robolectric.buildService(FxService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		icon = FxService.mFloatLayout;
	}

	private void login(String name, String phone) throws Exception {
		login(start(name, phone), name, "secret1");
	}

	private void touch(int action, float x, float y) {
		// Builds each event with down and event time 0 and no meta state, so only the action and
		// position matter.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Taps the icon and an entry of its menu. */
	private void menu(String entry) throws Exception {
		// A down and an up at the same point count as a tap and open the menu, not a drag.
		touch(MotionEvent.ACTION_DOWN, 20, 200);
		touch(MotionEvent.ACTION_UP, 20, 200);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id(entry)).performClick();
		device.run(1000);
	}

	private void type(String name, String text) {
		((TextView) device.top().findViewById(id(name))).setText(text);
	}

	private void click(String name) throws Exception {
		click(device.top().findViewById(id(name)));
	}

	private ListView list() {
		return (ListView) device.top().findViewById(id("tz_lv"));
	}

	/** Scrolls the list to its end, where it comes to rest: "load more". */
	private void loadMore(ListView lv) throws Exception {
		// Selects the last row and then fetches the list's own scroll listener from
		// mOnScrollListener, telling it that scrolling went idle at the end; that is what asks for
		// the next page.
		lv.setSelection(lv.getCount() - 1);
		device.run(100);
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(lv, "mOnScrollListener").onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		device.run(1000);
	}

	/** The menu entry's list keeps its first page when the next one gets no answer, and loads it on the next try. */
	private void nextPageWithoutAnswer(String entry) throws Exception {
		// substring(6) drops "tz_ll_", so "tz_ll_gift" gives the account "gift01".
		login(entry.substring(6) + "01", PHONE);
		menu(entry);
		ListView lv = list();
		sdkDown(true);
		try {
			loadMore(lv);
		} finally {
			sdkDown(false);
		}
		// With sdk.example down, the list stays visible and keeps its first page. The adapter
		// counts one row more than the items, hence the minus 1.
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(AppConfig.PAGE_SIZE, lv.getAdapter().getCount() - 1);
		loadMore(lv);
		// The retry after the server is back loads the rest, SdkServer.ITEMS items in all.
		assertEquals(SdkServer.ITEMS, lv.getAdapter().getCount() - 1);
	}

	@Test
	public void floatIconDocksKeepsItsPlaceAndOpensTheMenu() throws Exception {
		login("float001", PHONE);
		assertTrue(icon.isAttachedToWindow() && icon.getVisibility() == View.VISIBLE);
		// The display width, the right edge that the icon docks to.
		int w = icon.wm.getDefaultDisplay().getWidth();
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// The drag from (10,10) to (250,210) moves the icon by 240 and 200. On release it docks at
		// x = w, and y stays at 200.
		touch(MotionEvent.ACTION_MOVE, 250, 210);
		touch(MotionEvent.ACTION_UP, 250, 210);
		assertEquals(w, icon.params.x);
		assertEquals(200, icon.params.y);
		// After 2.5 s without a touch, the icon shows tz_img_float_right_h.
		device.run(2500);
		assertEquals(ResourceUtil.getDrawableId(app, "tz_img_float_right_h"), shadowOf(icon.getDrawable()).getCreatedFromResId());
		touch(MotionEvent.ACTION_DOWN, 300, 200);
		touch(MotionEvent.ACTION_UP, 300, 200);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		// the next start of the service puts the icon where it was left
		fx.destroy();
		ReflectionHelpers.setStaticField(MyFloatView.class, "instance", null);
		Robolectric.buildService(FxService.class).create();
		assertEquals(w, FxService.mFloatLayout.params.x);
		assertEquals(200, FxService.mFloatLayout.params.y);
	}

	@Test
	public void boutiqueLoadsMoreAndDownloadsOneGameAtATime() throws Exception {
		login("games001", PHONE);
		menu("tz_ll_boutique");
		ListView lv = list();
		assertEquals(AppConfig.PAGE_SIZE, lv.getAdapter().getCount() - 1);
		loadMore(lv);
		assertEquals(SdkServer.ITEMS, lv.getAdapter().getCount() - 1);
		lv.setSelection(0);
		device.run(100);
		// Row 0's download button asks for DownloadFileService, which is built from that intent
		// and started with id 1.
		lv.getChildAt(0).findViewById(id("tz_btn_down_item")).performClick();
		ServiceController<DownloadFileService> down = Robolectric.buildService(DownloadFileService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// started again while it downloads, it keeps the running download
		down.startCommand(0, 2);
		assertEquals("已有下载任务,请稍后点击下载", ShadowToast.getTextOfLatestToast());
		// With DownloadFileService listed as running in ActivityManager, row 1's button refuses
		// and starts no service.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, DownloadFileService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		lv.getChildAt(1).findViewById(id("tz_btn_down_item")).performClick();
		assertEquals("已有下载任务,请稍后点击下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		// Two seconds let game1 finish: a toast, the served bytes under aaa/game1.apk,
		// notification 1 with the tz_item_down layout, an install intent, and the service stopped.
		device.run(2000);
		assertEquals("游戏1已下载完成,请查看通知栏", ShadowToast.getTextOfLatestToast());
		File apk = new File(Environment.getExternalStorageDirectory(), "aaa/game1.apk");
		assertArrayEquals(SdkServer.apk("game1.apk"), Files.readAllBytes(apk.toPath()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(ResourceUtil.getLayoutId(app, "tz_item_down"), shadowOf(nm).getNotification(1).contentView.getLayoutId());
		// FLAG_NO_CREATE returns null unless a matching PendingIntent exists already, so a
		// non-null result shows that the download registered one for the file.
		assertNotNull(PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive"), PendingIntent.FLAG_NO_CREATE));
		assertEquals(down.get().getClass().getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void boutiqueKeepsItsPageWhenTheNextGetsNoAnswer() throws Exception {
		nextPageWithoutAnswer("tz_ll_boutique");
	}

	@Test
	public void giftsKeepTheirPageWhenTheNextGetsNoAnswer() throws Exception {
		nextPageWithoutAnswer("tz_ll_gift");
	}

	@Test
	public void noticesKeepTheirPageWhenTheNextGetsNoAnswer() throws Exception {
		nextPageWithoutAnswer("tz_ll_notice");
	}

	@Test
	public void theDownloadServiceRestartedWithoutItsIntentStops() {
		DownloadFileService down = Robolectric.buildService(DownloadFileService.class).create().get();
		// A null intent with START_FLAG_RETRY, the way a restarted service is called, must make
		// the service stop itself.
		down.onStartCommand(null, Service.START_FLAG_RETRY, 1);
		assertTrue(shadowOf(down).isStoppedBySelf());
	}

	@Test
	public void giftClaimShowsItsCodeThatCopies() throws Exception {
		login("gift0001", PHONE);
		menu("tz_ll_gift");
		list().getChildAt(0).findViewById(id("tz_btn_right_item")).performClick();
		device.run(1000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// SdkServer.claims keys each code by "giftId/userId"; the first visible row's gift id is
		// its position plus 1.
		String code = SdkServer.claims.get(list().getFirstVisiblePosition() + 1 + "/" + AppConfig.getUser().getId());
		assertEquals(code, shadowOf(dialog).getMessage());
		// The positive button copies the code to the clipboard.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run(100);
		assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticeRowOpensItsPage() throws Exception {
		login("note0001", PHONE);
		menu("tz_ll_notice");
		// Position 2 is the third notice, whose title and URL both carry 3.
		list().performItemClick(null, 2, 2);
		device.run(500);
		assertEquals("公告3", ((TextView) device.top().findViewById(id("tz_tv_title"))).getText());
		WebView web = (WebView) device.top().findViewById(id("tz_webview"));
		assertEquals("http://sdk.example/notice/3", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void accountChangesThePasswordBindsAndUnbindsThePhone() throws Exception {
		// With an empty phone, the first login opens the bind-phone screen, which is finished
		// before the menu opens.
		login("acct0001", "");
		device.top().finish();
		menu("tz_ll_account");
		click("tz_ll_changepwd");
		type("tz_ev_newpwd", "secret2");
		click("tz_btn_confirm");
		// With the old password empty, the change is refused by a toast.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type("tz_ev_oldpwd", "secret1");
		click("tz_btn_confirm");
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// This is the server's live record, so the later bind and unbind show in it as well.
		JSONObject account = SdkServer.accounts.get("acct0001");
		assertEquals("secret2", account.get("password"));
		click("tz_ll_bindphone");
		click("tz_btn_binding_confirm");
		// Ten digits fail the phone-format check.
		type("tz_ev_phoneno", "1380013800");
		click("tz_btn_getcode");
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		type("tz_ev_phoneno", PHONE);
		click("tz_btn_getcode");
		String code = SdkServer.codes.get(PHONE);
		// Picks a code that always differs from the real one.
		type("tz_ev_validate", code.equals("123456") ? "654321" : "123456");
		click("tz_btn_confirm");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type("tz_ev_validate", code);
		click("tz_btn_confirm");
		assertEquals("绑定手机号码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, account.get("pnumber"));
		click("tz_ll_unbindphone");
		type("tz_ev_phoneno", PHONE);
		click("tz_btn_getcode");
		type("tz_ev_validate", SdkServer.codes.get(PHONE));
		click("tz_btn_confirm");
		assertEquals("解绑手机成功", ShadowToast.getTextOfLatestToast());
		// Unbinding leaves an empty phone and returns to UserCenterActivity.
		assertEquals("", account.get("pnumber"));
		assertEquals(UserCenterActivity.class, device.top().getClass());
	}

	@Test
	public void retrievedPasswordLogsIn() throws Exception {
		Dialog login = start("lost0001", PHONE);
		// Forgot password resets the password by phone code and returns to MainActivity, where the
		// same login dialog is still usable.
		view(login, "tz_tv_forget_pwd").performClick();
		device.run(500);
		type("tz_ev_user", "lost0001");
		type("tz_ev_phoneno", PHONE);
		click("tz_btn_getcode");
		type("tz_ev_validate", SdkServer.codes.get(PHONE));
		type("tz_ev_newpwd", "found01");
		click("tz_btn_confirm");
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, device.top().getClass());
		// Logs in with the new password through that dialog.
		login(login, "lost0001", "found01");
		assertEquals("lost0001", AppConfig.getUser().getLoginname());
	}

	@Test
	public void logoutEndsTheSdkUserAndReachesTheGame() throws Exception {
		login("bye00001", PHONE);
		menu("tz_ll_logout");
		assertEquals("注销成功,回到游戏登录页面", ShadowToast.getTextOfLatestToast());
		// no user until the game logs in again
		click(screen.findViewById(R.id.btn_pay));
		assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
		menu("tz_ll_account");
		assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hideKeepsTheIconHidden() throws Exception {
		login("hide0001", PHONE);
		menu("tz_ll_hide");
		// Confirming hide makes Utils.isOpen false and leaves the icon GONE.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run(500);
		assertFalse(Utils.isOpen(app));
		assertEquals(MainActivity.class, device.top().getClass());
		assertEquals(View.GONE, icon.getVisibility());
	}
}
