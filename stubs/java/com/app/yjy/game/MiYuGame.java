/*
 * Stand-in for the MiYu channel's sign-in and billing SDK (com.app.yjy.game.MiYuGame), with the
 * members NorvofenMiyu calls. Login makes a channel user id (kept until changeAccount makes the
 * next one) and answers at once, as {"result":1,"userid":..,"sessionid":..}. Pay answers unpaid
 * (onMiYuGameFailure) unless a test has called setPaid(true). exitGame answers exit. Role reports
 * print one line each; splash and lifecycle calls do nothing (no channel UI here).
 */
package com.app.yjy.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.callback.MiYuGameExitCallback;
import com.miyu.game.lib.callback.MiYuGameLogoutListener;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MiYuGame {
	private static int userCount = 0;
	private static String userId;
	private static boolean paid = false;

	/** Billing switch for tests: false (the default) makes every pay answer unpaid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void onCreate(Activity activity, MiYuGameLogoutListener listener) {
	}

	public static void splash(Activity activity, boolean isLandscape) {
	}

	public static void login(Activity activity, MiYuGameCallback callback) {
		if (userId == null) {
			userId = "miyu" + (10000 + ++userCount);
		}
		try {
			callback.onMiYuGameSucess(new JSONObject().put("result", 1).put("userid", userId)
					.put("sessionid", UUID.randomUUID().toString()).toString());
		} catch (JSONException e) {
			callback.onMiYuGameFailure();
		}
	}

	public static void changeAccount(Activity activity, MiYuGameCallback callback) {
		userId = null;
		login(activity, callback);
	}

	public static void pay(Activity activity, String userId, String orderId, int amount, String productId,
			String descript, String productName, String goldName, String vipLevel, int roleLevel,
			String partyName, String roleId, String roleName, String serverId, String serverName,
			String gameId, String balance, String gameName, MiYuGameCallback callback) {
		if (paid) {
			callback.onMiYuGameSucess("{\"result\":1,\"orderid\":\"" + orderId + "\"}");
		} else {
			callback.onMiYuGameFailure();
		}
	}

	public static void exitGame(Activity activity, MiYuGameExitCallback callback) {
		callback.exitGame();
	}

	private static void report(String name, Object... args) {
		System.out.println("MiYuGame." + name + " " + Arrays.toString(args));
	}

	public static void selectServer(Context context, String uid, String serverId, String serverName,
			String gameName, String ext, int action) {
		report("selectServer", uid, serverId, serverName, gameName, ext, action);
	}

	public static void createRole(Context context, String uid, String serverId, String serverName, String roleId,
			String roleName, String level, String partyName, String gameName, String roleType, String vip,
			String gameMoney, String ext, int action, long roleCTime, long roleChangeTime) {
		report("createRole", uid, serverId, serverName, roleId, roleName, level, partyName, gameName,
				roleType, vip, gameMoney, ext, action, roleCTime, roleChangeTime);
	}

	public static void enterGame(Context context, String uid, String serverId, String serverName, String roleId,
			String roleName, String level, String partyName, String gameName, String roleType, String vip,
			String gameMoney, String ext, int action, long roleCTime, long roleChangeTime) {
		report("enterGame", uid, serverId, serverName, roleId, roleName, level, partyName, gameName,
				roleType, vip, gameMoney, ext, action, roleCTime, roleChangeTime);
	}

	public static void levelChange(Context context, String uid, String serverId, String serverName, String roleId,
			String roleName, String level, String partyName, String gameName, String roleType, String vip,
			String gameMoney, String ext, int action, long roleCTime, long roleChangeTime) {
		report("levelChange", uid, serverId, serverName, roleId, roleName, level, partyName, gameName,
				roleType, vip, gameMoney, ext, action, roleCTime, roleChangeTime);
	}

	public static void exitGame(Context context, String uid, String serverId, String serverName, String roleId,
			String roleName, String level, String partyName, String gameName, String roleType, String vip,
			String gameMoney, String ext, int action, long roleCTime, long roleChangeTime) {
		report("exitGame", uid, serverId, serverName, roleId, roleName, level, partyName, gameName,
				roleType, vip, gameMoney, ext, action, roleCTime, roleChangeTime);
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onNewIntent(Intent intent, Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
