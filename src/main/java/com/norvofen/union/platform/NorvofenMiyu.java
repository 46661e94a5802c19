/*
 * Connects the game's adapter calls to the MiYuGame SDK. init registers a logout listener, shows
 * the splash screen and requests permissions. platformLogin gets an SDK userid and sessionid,
 * which ltuserLogin posts to the union login endpoint to get the Lt user ID. createLtOrder then
 * gets an order ID and currency name that platformPay passes to MiYuGame.pay, so outside debug
 * mode the calls must run in that order. setCommon forwards role data to the SDK by scene,
 * lifecycle events are relayed, and results return through DefaultCallback codes: 10/11/12 for
 * init and login, 20/21/22 for pay, 30/33 for quit.
 */
package com.norvofen.union.platform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.app.yjy.game.MiYuGame;
import com.fxlib.util.FAApk;
import com.fxlib.util.FADevice;
import com.fxlib.util.FJHttp;
import com.norvofen.union.NorvofenKey;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;
import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.callback.MiYuGameExitCallback;
import com.miyu.game.lib.callback.MiYuGameLogoutListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds session state in instance fields that later calls read: miyu_Uid and sessionid from SDK
 * login, mLtUserId from the back-end login, and the order fields from createLtOrder.
 */
public class NorvofenMiyu extends NorvofenAdapter {
	/**
	 * ltuserLogin posts the SDK session here and reads the Lt user ID from the reply.
	 */
	private static final String NORVOFEN_LOGIN_URL = "http://netuser.union.example/user/platlogin";
	/**
	 * createLtOrder posts here; the reply must carry orderId, gold_name and gold_rate.
	 */
	private static final String NORVOFEN_ORDER_URL = "http://netuser.union.example/order/allplat";

	private String SDKName = "SDK_91_miyu";//米娱渠道名称
	/**
	 * Set by ltuserLogin from content.uid and cleared by switchAccount; createLtOrder refuses to
	 * order without it outside debug, and uploadUserInfo prefixes role IDs with it.
	 */
	private String mLtUserId;//乐堂用户ID
	/**
	 * Set from platform_data.platform_uid in ltuserLogin and only logged in this class.
	 */
	private String mUserId;//渠道用户ID
	private String mLtOrderId;//乐堂订单号
	/**
	 * Keeps this default until createLtOrder overwrites it; platformPay sends it as the currency
	 * name.
	 */
	private String mLtGoldName = "元宝"; //游戏货币名称
	/**
	 * Filled by createLtOrder and only logged in this class.
	 */
	private String mLtGoldRate;//游戏货币与人民币兑换比例

	private Activity activity;
	private DefaultCallback loginCallback;// 登录回调
	/**
	 * Created once by getMiYuCallback and shared by login and account change, so both report to
	 * whatever loginCallback holds at that moment.
	 */
	private MiYuGameCallback MiYuLoginCallback;// 米娱登录回调

	/**
	 * Set on a successful SDK login; platformPay requires it outside debug, and uploadUserInfo
	 * sends it.
	 */
	private String miyu_Uid;//米娱用户访问标识
	private String sessionid;
	/**
	 * Set at the end of init; login, account switch and quit all branch on it.
	 */
	private boolean isInitSuccess;//初始化成功标志
	private boolean isSwitchAccount;//切换用户标志
	/**
	 * Read from manifest meta-data in init, sent as gameid in login plat_data and as the notify
	 * game ID in pay.
	 */
	private String tz_gameid;//通知游戏ID，从meta-data读取

	/**
	 * uploadUserInfo uses the package label when true, otherwise the AppName entry from
	 * getNorvofenInfo.
	 */
	private boolean AutoGetAppName = true; //自动获取游戏名字，否则手动设置名字
	private String permissions = ""; //额外申请的权限列表，多个权限用逗号分隔，例如：“a,b,c,d,e”，详情参阅工具类：SystemUtil
	
	/**
	 * Despite its name this only writes a debug log, posted through the main handler.
	 */
	private void showText(final String info) {
		FAApk.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				Log.d("NorvofenAdapter", info);
			}
		});
	}
	//是否为横向
	protected boolean isLandscape(Activity activity) {
        // A null activity counts as landscape, so the splash screen defaults to landscape.
        if (activity == null) {
            return true;
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

	//获取游戏名
	private String getAppName(Activity activity) {
		// Reads the launcher label through PackageManager; uploadUserInfo calls it when
		// AutoGetAppName is set.
		PackageManager pm = activity.getPackageManager();
		ApplicationInfo appInfo = activity.getApplicationInfo();
		String appName = pm.getApplicationLabel(appInfo).toString();
		return appName;
	}

	/**
	 * Always asks for READ_PHONE_STATE and SEND_SMS plus any extras. For example, "A；B, A" becomes
	 * "A,B, A" and then adds A and B once each. Any exception is logged and swallowed, so init
	 * still reports success.
	 */
	private static void requestPermission(Activity activity, String permissions){
		try {
			//默认申请的权限
			ArrayList<String> list = new ArrayList<String>();
			list.add(Manifest.permission.READ_PHONE_STATE); //获取设备信息
			list.add(Manifest.permission.SEND_SMS); //发送短信

			//额外申请的权限，格式逗号分隔
			if (!permissions.equals("")) {
				//替换非英文逗号
				permissions = permissions.replace(';', ',');
				permissions = permissions.replace('；', ',');
				permissions = permissions.replace('，', ',');

				String[] Array = permissions.split(",");
				for (String p : Array) {
					p = p.trim();
					// Skips entries already listed, including the two defaults.
					if (list.contains(p) == false) {
						list.add(p);
					}
				}
			}

			SystemUtil.requestPermission(activity, SystemUtil.toStrArray(list));
		}catch (Exception e){
			e.printStackTrace();
			Log.d("NorvofenAdapter", "requestPermission()请求权限失败！");
		}
	}

	/**
	 * Returns the meta-data value's toString, or null when the bundle is absent, the key is
	 * missing or the package lookup fails.
	 */
	private String getMetaData(Activity act, String key) {
		String value = null;
		ApplicationInfo appInfo;
		try {
			appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			Object meta = appInfo.metaData == null ? null : appInfo.metaData.get(key);
			value = meta == null ? null : meta.toString();
			Log.d("NorvofenAdapter", key + " == " + value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			value = null;
		};
		return value;
	}

	@Override
	protected void init(DefaultCallback callback) {
		// Cached activity; every later SDK call uses it instead of the one passed to lifecycle
		// methods.
		activity = getActivity();
		// Any value other than exactly "true" switches to the manually set name.
		AutoGetAppName = PropertyUtil.getConfig(activity, "AutoGetAppName", "true").equals("true"); //自动获取游戏名字，否则手动设置名字
		permissions = PropertyUtil.getConfig(activity,"permissions","").trim(); //额外申请的权限列表，格式逗号分隔
		
		tz_gameid = getMetaData(activity, "tz_gameid");
		
		/**
		 * 注册游戏退出/切换用户的监听
		 */
		MiYuGame.onCreate(activity, new MiYuGameLogoutListener() {
			@Override
			public void onLogoutSuccess() {
				platformAccountSwitch("切换用户成功");
				switchAccount(); // 切换用户，直接登录
			}
		});
		
		// Orientation comes from the current configuration so the splash screen matches the
		// screen.
		MiYuGame.splash(activity, isLandscape(activity)); //纵屏false, 横屏true
		isSwitchAccount = false;
		// Marked initialized before the permission request, and success code 10 is sent whatever
		// that request does.
		isInitSuccess = true;
		requestPermission(activity, permissions); //申请权限
		callback.onCallback(10, "初始化成功", null);
	}

	/**
	 * Builds the SDK login callback once. It reads loginCallback when each event fires, so a newer
	 * callback stored by platformLogin is the one notified.
	 */
	private MiYuGameCallback getMiYuCallback() {
		if (MiYuLoginCallback == null) {
			MiYuLoginCallback = new MiYuGameCallback() {
				@Override
				public void onMiYuGameSucess(String msg) {
					try {
						JSONObject obj = new JSONObject(msg);
						// result 1 means success; optInt gives 0 when the key is missing, so an
						// absent result counts as failure.
						int result = obj.optInt("result");
						if (1 == result) {
							// optString yields an empty string for missing keys, which ltuserLogin
							// later treats as not logged in.
							miyu_Uid = obj.optString("userid");
							sessionid = obj.optString("sessionid");
							if (loginCallback != null) {
								loginCallback.onCallback(10, "登录成功", null);
							}
							Log.d("NorvofenAdapter" , "platformLogin() ->>登录成功：" + obj.toString());
						} else {
							if (loginCallback != null) {
								loginCallback.onCallback(11, "登录失败:\r\n" + obj.toString(), null);
							}
							showText("platformLogin() ->>登录失败:\r\n" + obj.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (loginCallback != null) {
							loginCallback.onCallback(11, "登录失败:\r\n" + e.toString(), null);
						}
						showText("platformLogin() ->>登录失败:\r\n" + e.toString());
					}
				}

				@Override
				public void onMiYuGameFailure() {
					if (loginCallback != null) { loginCallback.onCallback(11, "登录失败", null); }
					showText("platformLogin() ->>登录失败");
				}

				@Override
				public void onMiYuGameCancel() {
					if (loginCallback != null) { loginCallback.onCallback(12, "登录取消", null); }
					showText("platformLogin() ->>登录取消");
				}
			};
		}
		return MiYuLoginCallback;
	}

	// Platform Api
	@Override
	protected void platformLogin(DefaultCallback callback) {
		// A null argument keeps the earlier callback, which then receives this login's result.
		if (callback != null) { loginCallback = callback; }
		if (isInitSuccess) {
			MiYuGame.login(activity, getMiYuCallback());
		} else {
			// Before init the login is refused with code 11 and the SDK is not called.
			if (loginCallback != null) { loginCallback.onCallback(11, "未初始化", null); }
		}
	}

	@Override
	protected void ltuserLogin(DefaultCallback callback) {
		// Requires a completed SDK login, because the session ID is what the back end verifies.
		if (sessionid == null || sessionid.equals("")) {
			callback.onCallback(11, "请先登录", null);
			return;
		}

		try {
			//-------------------------------请求cps后台-------------------------------
			String NorvofenLoginUrl = NORVOFEN_LOGIN_URL;//乐堂后台登录接口
            
	    		// plat_data is sent as a JSON string field holding version "1", the SDK session,
	    		// the SDK user ID and tz_gameid.
	    		JSONObject platData = new JSONObject();
	    		platData.put("version", "1");
	    		platData.put("sessionid", sessionid);
	    		platData.put("userid", miyu_Uid);
	    		platData.put("gameid", tz_gameid); //通知游戏ID
	
		            Map<String,String> request = new HashMap<String, String>();
		            
		            request.put("app_id", getLtAppId());
		            request.put("channel_id", getLtChannelId());
		            request.put("uuid", FADevice.getUUID(getAppContext()));
		            request.put("plat_type", getAccessPlatform());
		            request.put("plat_data", platData.toString());		            
		            
		            // Any exception from the request or the JSON parsing below reaches the catch
		            // and reports 11 with the message.
		            String UserData = FJHttp.request(NorvofenLoginUrl, request, "post");

		            Log.d("NorvofenAdapter", "ltuserLogin() ->> request:" + request.toString());
		            Log.d("NorvofenAdapter", "ltuserLogin() ->> userData:" + UserData);
	
		            JSONObject json = new JSONObject(UserData);
		            int status = json.getInt("status");
		            // Only status 1 succeeds. The Lt and channel user IDs are stored, and
		            // platform_data is removed before the rest of the reply is handed to the
		            // caller. Any other status reports 11 with no data.
		            switch(status) {
		              case 1:{
		            		mLtUserId = json.getJSONObject("content").getString("uid");
		            		mUserId = json.getJSONObject("platform_data").getString("platform_uid");
		            		json.remove("platform_data");
		            		Log.d("NorvofenAdapter", "乐堂用户ID: " + mLtUserId);
		                Log.d("NorvofenAdapter", SDKName + "用户ID: " + mUserId);
		                callback.onCallback(10, "登录成功", json);
		                break;
		              }
		              default:{
		              	callback.onCallback(11, "ltuserLogin - 登录失败", null);
		              }
		            }
		    } catch (Exception e) {
				e.printStackTrace();
				callback.onCallback(11, "登录失败，Exception: "+e.getMessage(), null);
		    }  
	}

	/**
	 * Clears mLtUserId so orders fail outside debug until ltuserLogin runs again. If initialized,
	 * it opens the SDK account change, whose result reaches loginCallback; otherwise it reports
	 * 11.
	 */
	@Override
	public void switchAccount() {
		/**
		 * 切换用户
		 */
			mLtUserId = null;
			if (isInitSuccess) {
				// The SDK account change runs on the main handler's thread.
				FAApk.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						MiYuGame.changeAccount(activity, getMiYuCallback());
					}
				});
			} else {
				if (loginCallback != null) { loginCallback.onCallback(11, "未初始化", null); }
			}
	}

	@Override
	protected void createLtOrder(DefaultCallback callback) {
		try {
			// In debug mode with no Lt user the order step is skipped and pay starts directly with
			// a null callback, amount 1 and whatever mLtOrderId was left earlier.
			if (mLtUserId == null) { 
				  if(isDebug()){
					platformPay(null);
					return;
				  }else{
					if (callback != null) { callback.onCallback(11, "乐堂用户Id为空，请先登录！", null); }
					return;
				  }
				
			}
			
			String CreateOrderTokenUrl = NORVOFEN_ORDER_URL;
				JSONObject platData = new JSONObject();
				platData.put("version", "1");

				Map<String,String> rparams = new HashMap<String, String>();
				rparams.put("userid", mLtUserId);
				// These values come from the shared info map filled through the parent adapter.
				rparams.put("appId", getNorvofenInfo().get("LtAppId"));
				rparams.put("instantid", getNorvofenInfo().get("LtInstantId"));
				rparams.put("reserve", getNorvofenInfo().get("LtReserve"));
				rparams.put("plat_type", getAccessPlatform());
				rparams.put("plat_data", platData.toString());
				
				String rdata = FJHttp.request(CreateOrderTokenUrl, rparams, "post");

                Log.d("NorvofenAdapter", "createLtOrder() ->> request:" + rparams.toString());
                Log.d("NorvofenAdapter", "createLtOrder() ->> rdata:" + rdata);

                // getString throws if orderId, gold_name or gold_rate is missing, so all three are
                // required; the catch then reports 11.
                JSONObject rjson = new JSONObject(rdata);

                //下单唯一标识
                this.mLtOrderId = rjson.getString("orderId");
                this.mLtGoldName = rjson.getString("gold_name"); //游戏货币名称
                this.mLtGoldRate = rjson.getString("gold_rate"); //游戏货币与人民币兑换比例

                Log.d("NorvofenAdapter", "OrderId: " + mLtOrderId);
                Log.d("NorvofenAdapter", "gold_name(商品单位): " + mLtGoldName);
                Log.d("NorvofenAdapter", "gold_rate(兑换比例): " + mLtGoldRate);

                // An empty order ID counts as a failed order even when the request succeeded.
                if (mLtOrderId != null && mLtOrderId.length() > 0) {
                	callback.onCallback(10, "订单创建成功", null);
                } else {
                	callback.onCallback(11, "订单创建失败, orderid=" + 0, null);
                }
                
		} catch (Exception e) {
			callback.onCallback(11, "订单创建失败，Exception: "+e.getMessage(), null);
		}
	}

	@Override
	protected void platformPay(DefaultCallback callback) {
		// Outside debug an empty SDK user ID stops payment with code 21; in debug it continues.
		if (miyu_Uid == null || miyu_Uid.equals("")) {
			if(!isDebug()){//非测试环境才需要登录
                  if (callback != null) { callback.onCallback(21, "请重新登录", null); }
                  return;
            }
		}
		int MoneyAmount;
		if(isDebug()){
			MoneyAmount = 1;//默认金额为1做测试
		}else{
			// The amount is parsed as a float and truncated: "6.99" becomes 6, and "0.5" becomes
			// 0, which the Amount > 0 check below then skips.
			MoneyAmount = (int)Float.parseFloat(getNorvofenInfo().get("MoneyAmount")); //支付金额
		}
		String Descript = getNorvofenInfo().get("ProductDescript"); //交易描述
        String ProductId = getNorvofenInfo().get("ProductId"); //商品ID
		String ProductName = getNorvofenInfo().get("ProductName"); //商品名称
        String RoleVipLevel = getNorvofenInfo().get("RoleVipLevel"); //用户vip等级
        // RoleLevel must be an integer string; parseInt throws here otherwise, before anything is
        // posted.
        int RoleLevel = Integer.parseInt(getNorvofenInfo().get("RoleLevel")); //角色等级
        String RolePartyName = getNorvofenInfo().get("RolePartyName"); //用户所在帮派名称
        String RoleId = getNorvofenInfo().get("RoleId"); //用户角色ID
        String RoleName = getNorvofenInfo().get("RoleName"); //用户角色名称
        String ServerId = getNorvofenInfo().get("LtInstantId"); //服务器ID
        String ServerName = getNorvofenInfo().get("LtInstantAlias"); //服务器名称
        String Balance = getNorvofenInfo().get("RoleBalance"); //用户余额
        String GameName;
        if(isDebug()){
           GameName = "游戏名称XXX";
       }else{
           GameName = getNorvofenInfo().get("AppName"); //游戏名称
       }
        /** 测试时，也可以使用对接文档中提供的一些测试数据 */
        if (Descript.equals("商品描述") && ProductName.equals("商品名称")) {
			MoneyAmount = 1;
		}
        // Copied into a final local so the posted Runnable can capture it.
        final int Amount = MoneyAmount;
        if(Amount>0){
	        FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						// Success ignores the SDK's result string and reports only code 20.
						MiYuGameCallback payCall = new MiYuGameCallback() {
							@Override
							public void onMiYuGameSucess(String result) {
								if (callback != null) { callback.onCallback(20, "支付成功", null); }
								Log.d("NorvofenAdapter", "platformPay() ->>支付成功");
							}
							@Override
							public void onMiYuGameFailure() {
								if (callback != null) { callback.onCallback(21, "支付失败", null); }
								showText("platformPay() ->>支付失败");
							}
							@Override
							public void onMiYuGameCancel() {
								if (callback != null) { callback.onCallback(22, "支付取消", null); }
								showText("platformPay() ->>支付取消");
							}
						};
						// Combines miyu_Uid from login, the order ID and currency name from
						// createLtOrder, and role fields read above.
						MiYuGame.pay(activity,
								miyu_Uid, //用户id(SDK登录成功后返回的用户信息中获得)
				                mLtOrderId, //订单号
				                Amount, //支付金额
				                ProductId, //商品ID
				                Descript, //交易描述
				                ProductName, //商品名称
				                mLtGoldName, //游戏货币名称
				                RoleVipLevel, //用户vip等级
				                RoleLevel, //角色等级
				                RolePartyName, //用户所在帮派名称
				                RoleId, //用户角色ID
				                RoleName, //用户角色名称
				                ServerId, //服务器ID
				                ServerName, //服务器名称
				                tz_gameid, //通知游戏ID
				                Balance, //用户余额
				                GameName, //游戏名称
				                payCall);
					} catch (Exception e) {
						// An exception from the SDK call is only logged, and the caller receives
						// no result code.
						e.printStackTrace();
						showText("乐堂 " + SDKName + " 支付异常！");
					}
				}
			});
        }
	}

	@Override
	protected void quit(final DefaultCallback callback) {
		// When initialized, the SDK exit flow runs on the main handler and its exit callback
		// reports 30 and then finishes the activity. Otherwise 33 tells the caller to handle
		// quitting itself.
		if (isInitSuccess) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					MiYuGame.exitGame(activity, new MiYuGameExitCallback() {
						@Override
						public void exitGame() {
							if (callback != null) { callback.onCallback(30, "退出成功", null); }
							activity.finish();
						}
					});
				}
			});
		} else {
			if (callback != null) { callback.onCallback(33, "自定义退出", null); }
		}
	}

	@Override
	public void setCommon(Map<String, String> common) {
		super.setCommon(common);
		// Each time common data is stored, the role information is also reported to the SDK.
		uploadUserInfo();
	}

	/**
	 * 转换数值
	 */
	private int ToInt(String num, String tipInfo) {
		// Falls back to 0 when parsing fails.
		return ToInt(num, 0, tipInfo);
	}

	/**
	 * 转换数值
	 */
	private int ToInt(String num, int defaultNum, String tipInfo) {
		// On a parse failure the tip and the bad value are logged and the default is returned, so
		// "abc" with default 3 yields 3.
		int N;
		try {
			N = Integer.parseInt(num);
		} catch (NumberFormatException e) {
			showText(tipInfo + "\r\n当前值为：" + num + "\r\n" + e.toString());
			N = defaultNum;
		}
		return N;
	}

	/**
	 * 转换数值
	 */
	private long ToLong(String num, long defaultNum, String tipInfo) {
		// Same as ToInt for long values; null or "" returns the default.
		long N;
		try {
			N = Long.parseLong(num);
		} catch (NumberFormatException e) {
			showText(tipInfo + "\r\n当前值为：" + num + "\r\n" + e.toString());
			N = defaultNum;
		}
		return N;
	}

	private String CheckStr(String str, String tipInfo) {
		return CheckStr(str, "无", tipInfo);
	}

	/**
	 * Null, empty and the literal string "null" are all replaced by the default, and the tip is
	 * logged. The two-argument overload uses a fixed placeholder.
	 */
	private String CheckStr(String str, String defaultStr, String tipInfo) {
		String S = str;
		if (str == null || str.equals("") || str.equals("null")) {
			showText(tipInfo + "\r\n当前值为：" + str);
			S = defaultStr;
		}
		return S;
	}

	/**
	 * Maps the four NorvofenKey.SCENETYPE_360 values to the SDK digits 3, 2, 4 and 5. Other input
	 * is returned trimmed, so "1" passes through for server selection. A null sceneType throws
	 * here, and uploadUserInfo's catch logs it.
	 */
	private String sceneTypeRename(String sceneType) {
		String scene = sceneType.trim();
		if (scene.equals(NorvofenKey.SCENETYPE_360.enterServer)) {
			scene = "3"; //进入服务器
		} else if (scene.equals(NorvofenKey.SCENETYPE_360.createRole)) {
			scene = "2"; //角色创建
		} else if (scene.equals(NorvofenKey.SCENETYPE_360.levelUp)) {
			scene = "4"; //等级提升
		} else if (scene.equals(NorvofenKey.SCENETYPE_360.exitServer)) {
			scene = "5"; //退出游戏
		}
		return scene;
	}
	

	/**
	 * Collects role fields with CheckStr defaults, converts the scene to an action number and
	 * calls the matching SDK reporting method.
	 */
	private void uploadUserInfo() {
		Log.d(SDKName, "uploadUserInfo() - 上传游戏角色信息");
		try {
			Map<String, String> sdkInfo = this.getNorvofenInfo();

			Context context = activity;
			String uid = CheckStr(miyu_Uid, "米娱uid");
			String serviceid = CheckStr(sdkInfo.get("LtInstantId"), "LtInstantId:服务器id"); //服务器Id
			String serviceName = CheckStr(sdkInfo.get("LtInstantAlias"), "LtInstantAlias:服务器名"); //服务器
			String roleId = CheckStr(sdkInfo.get("RoleId"), "RoleId:角色Id"); //用户角色ID
			// A role ID of "R7" with Lt user "1001" is sent as "1001,R7".
			roleId = mLtUserId + "," + roleId; //加上乐堂用户ID
			String roleName = CheckStr(sdkInfo.get("RoleName"), "RoleName:角色名"); //用户角色名称
			String level = CheckStr(sdkInfo.get("RoleLevel"), "RoleLevel:角色等级");//用户角色等级
			String partyName = CheckStr(sdkInfo.get("RolePartyName"), "RolePartyName:用户所在帮派名称"); //用户所在帮派名称
			String gameName = CheckStr((AutoGetAppName)?getAppName(activity):getNorvofenInfo().get("AppName"),"AppName:游戏名称"); //游戏名称
			String roleType = CheckStr(sdkInfo.get("profession"), "profession:角色职业");                                //用户角色职业
			String vip = CheckStr(sdkInfo.get("RoleVipLevel"), "RoleVipLevel:角色vip等级");                                                               //用户角色vip等级
			String gamemoney = CheckStr(sdkInfo.get("RoleBalance"), "RoleBalance:用户余额");                                                           //用户余额
			String ext = CheckStr(sdkInfo.get("AppExt1"), "拓展参数","AppExt1:拓展参数"); //CP自定义拓展参数

			String actionTip = "sceneType:米娱渠道上传信息所在场景类型：选择服务器、创建角色、进入游戏、等级提升、退出游戏（SELECTSERVER = 1, CREATEROLE = 2, ENTERGAME = 3, LEVELCHANGE = 4, EXITGAME = 5）";
			String sceneType = sceneTypeRename(sdkInfo.get("sceneType")); // 米娱要求场景使用数字表示
			// An unmapped, unparsable scene falls back to 3 (enter game), while the levelUp key
			// becomes "4" and then 4.
			int action = ToInt(sceneType, 3, actionTip);
			// A missing or invalid creation time becomes 0.
			long roleCTime = ToLong(sdkInfo.get("roleCTime"), 0, "roleCTime:角色创建时间");

			// The change time is the current epoch time in milliseconds at the moment of
			// reporting.
			long rolechangeTime = System.currentTimeMillis();

			// Action 1 sends only the server and game fields. Values outside 1–5 call nothing but
			// still log completion.
			if (action == 1) { //选择服务器
				MiYuGame.selectServer(context, uid, serviceid, serviceName, gameName, ext, action);
			} else if (action == 2) {  //CREATEROLE = 2, 角色创建
				MiYuGame.createRole(context, uid, serviceid, serviceName, roleId, roleName, level, partyName,
                        gameName, roleType,
                        vip, gamemoney, ext, action, roleCTime, rolechangeTime);
			} else if (action == 3) { //进入游戏
				 MiYuGame.enterGame(context, uid, serviceid, serviceName, roleId, roleName, level, partyName, gameName, roleType, vip, gamemoney, ext, action, roleCTime, rolechangeTime);
			} else if (action == 4) { //LEVELCHANGE = 4, 等级提升
				 MiYuGame.levelChange(context, uid, serviceid, serviceName, roleId, roleName, level, partyName, gameName, roleType, vip, gamemoney, ext, action, roleCTime, rolechangeTime);
			} else if (action == 5) { //退出游戏
				 MiYuGame.exitGame(context, uid, serviceid, serviceName, roleId, roleName, level, partyName, gameName, roleType, vip, gamemoney, ext, action, roleCTime, rolechangeTime);
			}
			
			Log.d(SDKName, "uploadUserInfo() ->> 上传游戏角色信息完成");
		} catch (Exception ex) {
			// Any failure while collecting or sending is logged and not passed on.
			showText("上传游戏角色信息异常：" + ex.toString());
		}
	}

	// ///////////////////////////////生命周期方法，转发给米娱SDK////////////////////////////////////////////////
	@Override
	public void onPause() {
		// For pause, resume, start, stop, new intent and restart the SDK is told first and the
		// parent second.
		MiYuGame.onPause(activity);
		super.onPause();
	}

	@Override
	public void onResume(Activity act) {
		// The SDK receives the cached activity, while the parent receives the one passed in.
		MiYuGame.onResume(activity);
		super.onResume(act);
	}

	@Override
	public void onStart() {
		MiYuGame.onStart(activity);
		super.onStart();
	}

	@Override
	public void onStop() {
		MiYuGame.onStop(activity);
		super.onStop();
	}

	@Override
	public void onNewIntent(Intent intent) {
		MiYuGame.onNewIntent(intent, activity);
		super.onNewIntent(intent);
	}

	@Override
	public void onRestart() {
		MiYuGame.onRestart(activity);
		super.onRestart();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Back, destroy and activity result run the parent first and the SDK second.
		super.onBackPressed();
		MiYuGame.onBackPressed(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MiYuGame.onDestroy(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MiYuGame.onActivityResult(activity, requestCode, resultCode, data);
	}

}
