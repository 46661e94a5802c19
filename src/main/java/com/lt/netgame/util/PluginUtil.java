/*
 * Saves login times, a JSON config and the current role's details as key-value pairs in one
 * private SharedPreferences file, shua_times. Each method opens the file through the application
 * instance, writes through an editor and ends with a synchronous commit, so the values are on disk
 * when it returns.
 */
package com.lt.netgame.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lt.netgame.NetGameApp;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUtil {
	//shua_times.xml
	private static final String PLUGIN_CONFIG_FILE = "shua_times";
	
	//标识是否第一次登陆
	private static final String PLUGIN_FIRST_LOGIN_FLAG = "plugin_first_login_flag";
	//首次登录时间
	private static final String PLUGIN_FIRST_LOGIN_TIME = "regist_time";
	//最后登录时间
	private static final String PLUGIN_LASTE_LOGIN_TIME = "login_time";
	
	//保存用户登录时间
	public static void saveLoginTime(){
		SharedPreferences sp = NetGameApp.getInstance().getSharedPreferences(PLUGIN_CONFIG_FILE, Context.MODE_PRIVATE);
		// The flag defaults to true when absent, so only the first call on a fresh install records
		// regist_time; later calls update login_time alone.
		boolean isFirst = sp.getBoolean(PLUGIN_FIRST_LOGIN_FLAG, true);  
		SharedPreferences.Editor editor = sp.edit();
		long curTime = System.currentTimeMillis();
		if(isFirst){
			editor.putBoolean(PLUGIN_FIRST_LOGIN_FLAG, false);
			editor.putLong(PLUGIN_FIRST_LOGIN_TIME, curTime);
		}
		editor.putLong(PLUGIN_LASTE_LOGIN_TIME, curTime);
		editor.commit();
	}
	//保存刺灯配置
	public static void saveCidengConfig(String cideng){
		if(cideng != null){
			JSONObject jCideng = null;
			try {
				// Malformed JSON leaves jCideng null and nothing is written.
				jCideng = new JSONObject(cideng);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jCideng != null){
				SharedPreferences sp = NetGameApp.getInstance().getSharedPreferences(PLUGIN_CONFIG_FILE, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				Iterator<?> iterator = jCideng.keys();
				while(iterator.hasNext()){
					String key = iterator.next().toString();
					// optString turns numbers and booleans into text, so every value is saved as a
					// string.
					String val = jCideng.optString(key, null);
					if(val != null){
						editor.putString(key, val);
					}
				}
				editor.commit();
			}
		}
	}
	public static void saveLoginInfo(String loginInfo){
		SharedPreferences sp = NetGameApp.getInstance().getSharedPreferences(PLUGIN_CONFIG_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try{
			// Only this constructor can throw here; optString returns "" for absent keys, so
			// missing fields are saved as empty strings.
			JSONObject jLogin = new JSONObject(loginInfo);
			//登录实例ID
			editor.putString("LtInstantId", jLogin.optString("LtInstantId"));
			editor.putString("LtInstantAlias", jLogin.optString("LtInstantAlias"));
			editor.putString("RoleId", jLogin.optString("RoleId"));
			editor.putString("RoleLevel", jLogin.optString("RoleLevel"));
			editor.putString("RoleFighting", jLogin.optString("RoleFighting"));
			editor.putString("RoleName", jLogin.optString("RoleName"));
			//角色帮派名称,为空或NULL时统一存-无帮派-
			String partyName = jLogin.optString("RolePartyName");
			// Example: a party name of "  " trims to "" and is stored as 无帮派.
			if(partyName == null || partyName.trim().equals("")){
				editor.putString("RolePartyName", "无帮派");
			}else{
				editor.putString("RolePartyName", partyName);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}finally{
			// Also commits after a parse failure, when the editor holds no changes.
			editor.commit();
		}
	}
}
