/*
 * Static bridge between the game's native code and the Norvofen SDK. init registers SDKListener
 * and reads two flags from the SDK config, and the lifecycle methods forward activity callbacks.
 * Login, account switching, logout, payment and extension requests are relayed with data parsed
 * from JSON strings. The lifecycle, login, payment and extension calls are skipped until
 * SDKListener reports a successful initialization. Login state lives in static fields: login sets
 * a logging-in flag and timestamp so that repeated calls within six seconds are ignored.
 */
package com.lt.netgame.jni;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;
import com.lt.netgame.sdk.SDKListener;
import com.lt.netgame.util.LTLog;
import com.lt.netgame.util.PluginUtil;
import com.solrolin.xiyou.install.R;
import com.norvofen.union.Norvofen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKWrapper {
	static public String TAG = "SDKWrapper";
	
	/**
	 * Filled by init from the config keys lt_usejoymenglogin and lt_platformautologin. A missing
	 * key yields the default "false", and any value other than a case-insensitive "true" also
	 * gives false.
	 */
	public static boolean s_IsUseNORVOFEN = false;
	public static boolean s_IsAutoLogin = false;
	/**
	 * Public and writable; within this class it is only cleared, in login, switchAccount and
	 * logout.
	 */
	public static boolean s_IsSDKLogined = false;
	
	/**
	 * Window in milliseconds (6000) after which a pending login no longer blocks a new one, as
	 * checked by isLoginingTimeTooLong.
	 */
	private static final int m_LoginingLimitTime = 6*1000;
	private static boolean m_IsSDKLogining = false; // 是否正在登录中
	/**
	 * Wall-clock time of the last login start. It is 0 before any login, so the first check always
	 * counts as too long.
	 */
	private static long m_lastLoginTime = 0; 
	
	public native static void nativeEnterGame(String args);
	public native static void nativeSetUserType(int type);
	public native static void nativeExitGame();
	public native static void nativeInviteSuccess();
	public native static void nativeOpenExit();
	
	static public void toastMsg(String toastmsg) {
		GameHandler.getInstance().showToast(toastmsg);
	}

	public static void openGameExit() {
        SDKWrapper.quit();//自带退出窗口
	}
	
	/**
	 * Queued with runOnGLThread, so nativeOpenExit runs on the GL thread rather than on the
	 * calling thread.
	 */
	public static void openNativeGameExit() {
		Game.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				SDKWrapper.nativeOpenExit();
			}
		});
	}
	
	/**
	 * Registers SDKListener as the SDK's callback target and then reads the two flags; until init
	 * runs, both stay false.
	 */
	static public void init(Activity act) {
		
		Norvofen.getInstance().init(act, SDKListener.getInstance(), true, true);
		
		s_IsUseNORVOFEN = Boolean.parseBoolean(Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "lt_usejoymenglogin", "false"));
		s_IsAutoLogin = Boolean.parseBoolean(Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "lt_platformautologin", "false"));
	}
	
	public static boolean isUseNORVOFEN() {
		return s_IsUseNORVOFEN;
	}
	
	public static boolean isAutoLogin(){
		return s_IsAutoLogin;
	}

	public static boolean isSDKLogined() {
		return s_IsSDKLogined;
	}
	
	public static void setSDKLogining(boolean b) {
		m_IsSDKLogining = b;
	}
	
	private static boolean isLoginingTimeTooLong() {
		long cur = System.currentTimeMillis();
		
		if((cur - m_lastLoginTime ) > m_LoginingLimitTime){
			return true;
		}
		
		return false;
	}
	
	public static boolean isSDKLogining() {
		return m_IsSDKLogining;
	}
	
	/**
	 * Each lifecycle hook forwards to the SDK only after initialization succeeded, so calls made
	 * before that are dropped, not queued.
	 */
	public static void onStart() {
		if(SDKListener.getInstance().isHadInitOK()){
			Norvofen.getInstance().start();
		}
	}
	
	public static void onRestart() {
		if(SDKListener.getInstance().isHadInitOK()){
			Norvofen.getInstance().restart();
		}
	}
	
	public static void onNewIntent(Intent intent) {
		if(SDKListener.getInstance().isHadInitOK()){
			Norvofen.getInstance().newIntent(intent);
		}
	}
	
	public static void onResume(Activity act) {
		if(SDKListener.getInstance().isHadInitOK()){
			Norvofen.getInstance().resume(act);
		}
	}
	
	public static void onPause() {
		if(SDKListener.getInstance().isHadInitOK()){
			Norvofen.getInstance().pause();
		}
	}
	
	public static void onStop() {
		if(SDKListener.getInstance().isHadInitOK()){
			Norvofen.getInstance().stop();
		}
	}
	
	public static void onDestroy() {
		if(SDKListener.getInstance().isHadInitOK()){
			Norvofen.getInstance().destroy();
		}
	}
	
	public static void quit() {
		Norvofen.getInstance().quit();
	}
	
	/**
	 * Scene names sent as sceneType by setLoginInfo; enterServer is used when the JSON has no
	 * sceneType.
	 */
	public static class SCENETYPE{
		public static String selectServer = "selectServer";//选服
		public static String enterServer = "enterServer";//进入游戏
		public static String levelUp = "levelUp";//等级提升
		public static String createRole = "createRole";//创建角色
		public static String exitServer = "exitServer";//退出游戏	
	}
	
	/**
	 * Keys shared by the JSON strings from native code and the maps given to the SDK, so each JSON
	 * key and its map key are the same text.
	 */
	public static final String LtJoyId = "LtJoyId";
	public static final String LtAppId = "LtAppId";
	public static final String LtInstantId = "LtInstantId";
	public static final String LtInstantAlias = "LtInstantAlias";
	public static final String LtReserve = "LtReserve";
	public static final String AppName = "AppName";
	public static final String RoleId = "RoleId";
	public static final String RoleName = "RoleName";
	public static final String RoleLevel = "RoleLevel";
	public static final String RoleFighting = "RoleFighting";
	public static final String RoleVipLevel = "RoleVipLevel";
	public static final String RoleBalance = "RoleBalance";
	public static final String RolePartyName = "RolePartyName";
	
	public static final String ProductId = "ProductId";
	public static final String ProductName = "ProductName";
	public static final String ProductIcon = "ProductIcon";
	public static final String ProductDescript = "ProductDescript";
	public static final String MoneyAmount = "MoneyAmount";
	public static final String AppExt1 = "AppExt1";
	public static final String AppExt2 = "AppExt2";
	public static final String AppExt3 = "AppExt3";

	// 角色类型
	final public static String sceneType = "sceneType";
	final public static String professionId = "professionId";
	final public static String profession = "profession";
	final public static String gender = "gender";

	// 社团信息
	final public static String RolePartyId = "RolePartyId";
	final public static String partyId = "partyId";
	final public static String partyName = "partyName";

	// 好友
	final public static String friendlist = "friendlist";

	/**
	 * 用户登陆成功后设置的用户信息。
	 * 
	 * @param roleInfoJson
	 */
	static public void setLoginInfo(String roleInfoJson) {
		// LtAppId comes from the SDK config (default "0") and AppName from resources, so both are
		// present even when the JSON fails to parse.
		Map<String, String> map = new HashMap<String, String>();
		map.put("LtAppId",
				Norvofen.getInstance().getConfig(NetGameApp.getInstance(),
						"lt_appid", "0"));
		map.put("AppName", NetGameApp.getInstance().getResources()
				.getString(R.string.lt_netgame_string_appname));
		
		try {
			// A malformed string throws here, before any role field is read. The map then holds
			// only LtAppId and AppName and is still passed to setCommon.
			JSONObject json = new JSONObject(roleInfoJson);
			// optString without a default returns an empty string for an absent key, so missing
			// role fields are sent as empty text.
			map.put("LtInstantId", json.optString(LtInstantId));
			map.put("LtInstantAlias", json.optString(LtInstantAlias));
			map.put("RoleId", json.optString(RoleId)); // 对应游戏中角色id
			map.put("RoleLevel", json.optString(RoleLevel)); // 对应游戏中角色等级
			map.put("RoleFighting", json.optString(RoleFighting)); // 对应游戏中角色战力
			map.put("RoleName", json.optString(RoleName)); // 角色名
			String rolePartyName = json.optString(RolePartyName);
			if (rolePartyName == null || rolePartyName.trim().equals("")) {
				rolePartyName = "无帮派";
			}
			map.put("RolePartyName", rolePartyName); // 帮派名，如果无帮派可设置为“无帮派”
			map.put("RoleVipLevel", json.optString(RoleVipLevel)); // VIP等级

			// These keys have explicit defaults ("0" for ids, "无" for names, enterServer for
			// sceneType), so absent keys get those values instead of empty text.
			map.put("sceneType", json.optString(sceneType, SCENETYPE.enterServer));
			map.put("professionId", json.optString(professionId, "0")); // 角色职业id
			map.put("profession", json.optString(profession, "无")); // 角色职业
			map.put("gender", json.optString(gender, "无")); // 角色性别
			map.put("RolePartyId", json.optString(RolePartyId, "0")); // 帮派ID
			map.put("partyId", json.optString(partyId, "0")); // 公会ID
			map.put("partyName", json.optString(partyName, "无")); // 公会名字
			map.put("friendlist", json.optString(friendlist, "无")); // 好友名列表
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Norvofen.getInstance().setCommon(map);
		
		// The raw JSON is handed on unchanged, even when parsing above failed.
		PluginUtil.saveLoginInfo(roleInfoJson);
	}
	
	
	/**
	 * A new login starts if none is pending or the pending one began more than 6000 ms ago;
	 * otherwise the call only logs. Example: a login at t=0 sets the flag, a second call at t=5000
	 * is ignored, and one at t=7000 starts again. Before calling the SDK, it clears s_IsSDKLogined
	 * and calls lockGameWithProgress.
	 */
	static public void login() {
		if(SDKListener.getInstance().isHadInitOK()){
			if(isLoginingTimeTooLong() || (!isSDKLogining())){
				LTLog.i(TAG, "[SDK] login Start");
				setSDKLogining(true);
				m_lastLoginTime = System.currentTimeMillis();
				s_IsSDKLogined = false;
				GameHandler.getInstance().lockGameWithProgress();
				Norvofen.getInstance().login();
				LTLog.i(TAG, "[SDK] login End");
			}
			else {
				LTLog.i(TAG, "[SDK] SDK is logining, return");
			}
		}
	}

	/**
	 * Sets the logging-in flag but leaves m_lastLoginTime unchanged, so login's 6000 ms window is
	 * still measured from the last login call.
	 */
	static public void switchAccount() {
		if(SDKListener.getInstance().isHadInitOK()){
			s_IsSDKLogined = false;
			setSDKLogining(true);
			GameHandler.getInstance().lockGameWithProgress();
			Norvofen.getInstance().switchAccount();
		}
	}
	
	/**
	 * Clears only the logged-in flag; the logging-in flag and the timestamp are left as they are.
	 */
	static public void logout() {
		if(SDKListener.getInstance().isHadInitOK()){
			s_IsSDKLogined = false;
			Norvofen.getInstance().logout();
		}
	}
	
	static public void openUserCenter() {
		if(SDKListener.getInstance().isHadInitOK()){
			Norvofen.getInstance().extension("OPEN_SETTING", null);
		}
	}
	
	/**
	 * Dispatches on the exact key text. INVITES, SHARE and BINDING go to the SDK's extension call
	 * with data unchanged, simon_openweburl opens data as a URL in a viewing activity, and any
	 * other key does nothing. A null key throws, because equals is called on it.
	 */
	static public void runExtkey(String key, String data) {
		if(SDKListener.getInstance().isHadInitOK()){
			if(key.equals("INVITES")) {
				Norvofen.getInstance().extension("INVITES", data);
			} else if (key.equals("SHARE")) {
				Norvofen.getInstance().extension("SHARE", data);
			} else if (key.equals("BINDING")) {
				Norvofen.getInstance().extension("BINDING", data);
			}
			else if (key.equals("simon_openweburl")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
				Game.getInstance().startActivity(intent);
			}
			else if (key.equals("simon_statistics_kochava")) {
				
			}
			else if (key.equals("simon_statistics_facebook")) {
				
			}
		}
		
	}
	
	static public String getConfig() {
	
	   	return Norvofen.getInstance().getConfig(NetGameApp.getInstance(), null, null);
	}

	/**
	 * Returns "unknow" when the config has no access_platform entry.
	 */
	static public String getChannelName() {
	    return Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "access_platform", "unknow");
	}

	static public void showFloat() {
		if(SDKListener.getInstance().isHadInitOK()){
			Norvofen.getInstance().showToolbar();
		}
	}
	
	static public void hideFloat() {
		if(SDKListener.getInstance().isHadInitOK()){
			Norvofen.getInstance().hideToolbar();
		}
	}
	
	
	/**
	 * 支付接口 PayInfo：export class PayInfo extends CommonInfo { //产品ID，需控制在Int
	 * ProductId: string; //产品名称 ProductName: string; //产品图标 ProductIcon: string;
	 * //产品描述 ProductDescript: string;
	 * 
	 * //充值人民币金额，单位元 ， 必须大于或者等于0.1元(10角=100分=1000perCent) MoneyAmount: string;
	 * //扩展1 AppExt1: string; //扩展2 AppExt2: string;
	 * 
	 */
	static public void pay(String payInfo) {
		// Does nothing before SDK initialization. After it, the SDK's pay is called even when
		// payInfo is malformed, and in that case the map is empty, because the constructor throws
		// before any put.
		if(SDKListener.getInstance().isHadInitOK()){
			Map<String, String> payMap = new HashMap<String, String>();
			try {
				JSONObject json = new JSONObject(payInfo);
				// Each field is read with optString, so an absent key becomes an empty string;
				// only RolePartyName gets a substitute value, and AppName always comes from
				// resources.
				payMap.put(LtJoyId, json.optString(LtJoyId));
				payMap.put(LtAppId, json.optString(LtAppId));
				payMap.put(LtInstantId, json.optString(LtInstantId));
				payMap.put(LtInstantAlias, json.optString(LtInstantAlias));
				payMap.put(LtReserve, json.optString(LtReserve));
				payMap.put(AppName, NetGameApp.getInstance().getResources()
						.getString(R.string.lt_netgame_string_appname));

				payMap.put(RoleId, json.optString(RoleId)); // 对应游戏中角色id
				payMap.put(RoleName, json.optString(RoleName));
				payMap.put(RoleLevel, json.optString(RoleLevel)); // 对应游戏中角色等级
				payMap.put(RoleFighting, json.optString(RoleFighting)); // 对应游戏中角色战力
				payMap.put(RoleVipLevel, json.optString(RoleVipLevel)); // VIP等级
				payMap.put(RoleBalance, json.optString(RoleBalance)); // 角色余额
				String rolePartyName = json.optString(RolePartyName);
				if (rolePartyName == null || rolePartyName.trim().equals("")) {
					rolePartyName = "无帮派";
				}
				payMap.put(RolePartyName, rolePartyName); // 帮派名，如果无帮派可设置为“无帮派”

				payMap.put(ProductId, json.optString(ProductId));
				payMap.put(ProductName, json.optString(ProductName));
				payMap.put(ProductIcon, json.optString(ProductIcon));
				payMap.put(ProductDescript, json.optString(ProductDescript));
				payMap.put(MoneyAmount, json.optString(MoneyAmount));
				payMap.put(AppExt1, json.optString(AppExt1, ""));
				payMap.put(AppExt2, json.optString(AppExt2, ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Norvofen.getInstance().pay(payMap);
		}
	}
}
