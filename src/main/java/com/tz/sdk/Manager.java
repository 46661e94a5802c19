/*
 * Static facade that the game calls for the SDK's visible flows. init resets the floating-window
 * state, arms auto-login and starts a version check. login wraps the game's listener so that a
 * success first starts FxService, which holds the floating window. pay and the four role-report
 * methods build a request map with roleMap from the user in AppConfig and send it with
 * AllAsyncTask, under protocol 10010 or 10011. onPause and onResume hide and restore the floating
 * layout held by FxService.
 */
package com.tz.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.tz.sdk.bean.PayTypeBean;
import com.tz.sdk.bean.User;
import com.tz.sdk.listener.ExitGame;
import com.tz.sdk.listener.LoginListener;
import com.tz.sdk.listener.LogoutListener;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.listener.PayListener;
import com.tz.sdk.listener.PayTypeListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.net.UpdateManager;
import com.tz.sdk.service.FxService;
import com.tz.sdk.utils.MyFloatView;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.SaveInfo;
import com.tz.sdk.utils.Utils;
import com.tz.sdk.widget.AutoLoginDialog;
import com.tz.sdk.widget.ExitDialog;
import com.tz.sdk.widget.LoginDialog;
import com.tz.sdk.widget.PayTypeDialog;
import com.tz.sdk.widget.SplashDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK 对游戏的入口：初始化、闪屏、登录、支付、退出、角色上报、前后台切换
 */
public class Manager {
	/** 支付下单的协议号 */
	private static final int PROTOCOL_PAY = 10010;
	/** 角色上报的协议号，typeid 2 创建角色、3 进入游戏、4 等级变化、5 退出游戏 */
	private static final int PROTOCOL_ROLE = 10011;
	/** init 后的第一次 login 用保存的账号自动登录，之后(如"切换账号")显示登录框 */
	private static boolean autoLogin;

	/**
	 * Must run before login, because only init sets autoLogin; the static flag otherwise stays
	 * false.
	 */
	public static void init(Context context, LogoutListener listener) {
		// 悬浮菜单的"注销"回调游戏
		MyFloatView.listener = listener;
		// 上次隐藏的悬浮窗在重新启动游戏时恢复
		Utils.putData(context, "floatHide", 0);
		// Only the first login after each init may auto-login, and login clears this flag.
		autoLogin = true;
		UpdateManager.getUpdateManager().checkVersion(context);
	}

	/** 闪屏，across 为横屏，2 秒后关闭 */
	public static void splash(Context context, boolean across) {
		// The dialog style is looked up by name at runtime through ResourceUtil.
		final SplashDialog dialog = new SplashDialog(context, across, ResourceUtil.getStyleId(context, "tz_style_Dialog"));
		dialog.show();
		// new Handler() binds to the calling thread's looper, so splash has to be called on a
		// thread that has one. The dialog is dismissed after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	public static void login(final Context context, final LoginListener game) {
		// 登录成功后显示悬浮窗(FxService)，再回调游戏
		LoginListener listener = new LoginListener() {
			@Override
			public void onLoginSucess(User user) {
				// The service is started before the game is told of the success.
				context.startService(new Intent(context, FxService.class));
				game.onLoginSucess(user);
			}

			@Override
			public void onLoginFailed() {
				game.onLoginFailed();
			}

			@Override
			public void onLoginCancelled() {
				game.onLoginCancelled();
			}
		};
		// The flag is read and cleared before any dialog shows. So even when auto-login is skipped
		// for lack of saved info, later calls such as an account switch go straight to the login
		// dialog.
		boolean auto = autoLogin;
		autoLogin = false;
		// Auto-login needs both the flag and non-empty info from SaveInfo. Either dialog reports
		// through the same wrapping listener.
		if (auto && !TextUtils.isEmpty(SaveInfo.getInfo(context))) {
			new AutoLoginDialog.Builder(context).setNegativeButton(listener).create().show();
		} else {
			LoginDialog.Builder builder = new LoginDialog.Builder(context);
			// This button only dismisses the dialog; login results reach listener, the third
			// argument.
			builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, listener);
			builder.create().show();
		}
	}

	/**
	 * 支付：选支付方式(上次的选择记在 payType 的 tz_pay)后向服务端下单，
	 * 应答 result 为 1 表示已支付，否则显示 msg 并按取消回调。amount 单位为元。
	 */
	public static void pay(final Context context, final String cporderid, String serverid, String servername,
			String roleid, String rolename, String rolelevel, String partyname, String vip,
			final String productname, final String productdesc, final int productid, final String amount,
			final String ext, final PayListener listener) {
		// Without a logged-in user, only a toast appears and no PayListener method is called.
		if (AppConfig.getUser() == null) {
			Utils.toast(context, "请您先登录");
			return;
		}
		// map is final because the type-selection callback fills and sends it later. Its userid
		// and sessionid come from the user checked above.
		final Map<String, Object> map = roleMap(PROTOCOL_PAY, serverid, servername, roleid, rolename, rolelevel,
				partyname, vip);
		ArrayList<PayTypeBean> types = new ArrayList<PayTypeBean>();
		types.add(new PayTypeBean("1", "支付宝", "alipay"));
		types.add(new PayTypeBean("2", "银联", "unionpay"));
		types.add(new PayTypeBean("3", "微信", "wxpay"));
		// The saved type string goes to the dialog along with the three options. When nothing is
		// saved, the first option's type is used.
		String payType = context.getSharedPreferences("payType", Context.MODE_PRIVATE).getString("tz_pay", "alipay");
		new PayTypeDialog.Builder(context, payType, types, new PayTypeListener() {
			@Override
			public void onType(PayTypeBean bean) {
				// Order fields join the role fields only once a type is chosen. productid goes in
				// as an Integer, and amount stays the string given.
				map.put("paytype", bean.getType());
				map.put("cporderid", cporderid);
				map.put("productname", productname);
				map.put("productdesc", productdesc);
				map.put("productid", productid);
				map.put("amount", amount);
				map.put("ext", ext);
				map.put("isshowLoading", "true");
				map.put("msg", "正在提交订单...");
				new AllAsyncTask(context, map, new NetResultListener() {
					@Override
					public void getResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// Only result 1 counts as paid. Any other value, e.g. 0, shows the
							// server's msg and then calls onPayCancel. A missing field also reads
							// as 0 through optInt. Unparsable JSON skips the toast but still ends
							// in onPayCancel.
							if (json.optInt("result") == 1) {
								listener.onPaySuccess();
								return;
							}
							Utils.toast(context, json.optString("msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						listener.onPayCancel();
					}
				}).execute();
			}
		}).create().show();
	}

	/**
	 * Two exitGame overloads exist: this one shows the exit dialog, and the long one reports a
	 * role leaving.
	 */
	public static void exitGame(Context context, ExitGame exitGame) {
		new ExitDialog.Builder(context, exitGame).create().show();
	}

	/**
	 * createRole, enterGame, levelChange and the role exitGame all forward identical arguments to
	 * report. typeid, not the method called, tells the server which event it is. For example,
	 * createRole called with typeid 3 is reported as entering the game.
	 */
	public static void createRole(Context context, String serverid, String servername, String roleid,
			String rolename, String rolelevel, String partyname, String vip, String balance, int typeid,
			String roleCTime, String roleLevelMTime) {
		report(context, serverid, servername, roleid, rolename, rolelevel, partyname, vip, balance, typeid,
				roleCTime, roleLevelMTime);
	}

	public static void enterGame(Context context, String serverid, String servername, String roleid,
			String rolename, String rolelevel, String partyname, String vip, String balance, int typeid,
			String roleCTime, String roleLevelMTime) {
		report(context, serverid, servername, roleid, rolename, rolelevel, partyname, vip, balance, typeid,
				roleCTime, roleLevelMTime);
	}

	public static void levelChange(Context context, String serverid, String servername, String roleid,
			String rolename, String rolelevel, String partyname, String vip, String balance, int typeid,
			String roleCTime, String roleLevelMTime) {
		report(context, serverid, servername, roleid, rolename, rolelevel, partyname, vip, balance, typeid,
				roleCTime, roleLevelMTime);
	}

	public static void exitGame(Context context, String serverid, String servername, String roleid,
			String rolename, String rolelevel, String partyname, String vip, String balance, int typeid,
			String roleCTime, String roleLevelMTime) {
		report(context, serverid, servername, roleid, rolename, rolelevel, partyname, vip, balance, typeid,
				roleCTime, roleLevelMTime);
	}

	/** 游戏转入后台时隐藏悬浮窗 */
	public static void onPause() {
		// The static layout may be null, and then nothing happens.
		if (FxService.mFloatLayout != null) {
			FxService.mFloatLayout.setVisibility(View.GONE);
		}
	}

	/** 回到前台时重新显示悬浮窗(未被隐藏时) */
	public static void onResume() {
		// Both conditions matter: a null layout is skipped, and when isOpen is false the layout
		// keeps the GONE that onPause set.
		if (FxService.mFloatLayout != null && Utils.isOpen(FxService.mFloatLayout.getContext())) {
			FxService.mFloatLayout.setVisibility(View.VISIBLE);
		}
	}

	private static void report(Context context, String serverid, String servername, String roleid,
			String rolename, String rolelevel, String partyname, String vip, String balance, int typeid,
			String roleCTime, String roleLevelMTime) {
		Map<String, Object> map = roleMap(PROTOCOL_ROLE, serverid, servername, roleid, rolename, rolelevel,
				partyname, vip);
		// These report extras sit on top of the roleMap fields. typeid goes in as an Integer, and
		// the two time strings pass through unchanged.
		map.put("balance", balance);
		map.put("typeid", typeid);
		map.put("rolectime", roleCTime);
		map.put("rolemtime", roleLevelMTime);
		// The empty listener ignores the reply, so the game never hears the outcome of a report.
		new AllAsyncTask(context, map, new NetResultListener() {
			@Override
			public void getResult(String result) {
			}
		}).execute();
	}

	/** 请求里的用户与角色字段 */
	private static Map<String, Object> roleMap(int protocol, String serverid, String servername, String roleid,
			String rolename, String rolelevel, String partyname, String vip) {
		// Values are Objects so that protocol stays a number: 10010 marks an order and 10011 a
		// role report.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("protocol", protocol);
		User user = AppConfig.getUser();
		// Without a user, the map simply lacks userid and sessionid. pay never gets here without
		// one, but role reports can.
		if (user != null) {
			map.put("userid", user.getId());
			map.put("sessionid", user.getSessionid());
		}
		map.put("serverid", serverid);
		map.put("servername", servername);
		map.put("roleid", roleid);
		map.put("rolename", rolename);
		map.put("rolelevel", rolelevel);
		map.put("partyname", partyname);
		map.put("vip", vip);
		return map;
	}
}
