/*
 * Gathers device identifiers, locale, model, memory, screen and OS details once into a lazily
 * created singleton, and joins them with the current network type into an encoded key=value string
 * for reporting. getInstance creates the instance and runs init on first call, so the getters
 * return the values captured then; only the network type is read fresh on each call. As a
 * broadcast receiver it listens for connectivity changes through the filter from getReciverFilter
 * and tells native code, on the game's GL thread, whether the active network is Wi-Fi.
 */
package com.lt.netgame.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo extends BroadcastReceiver{
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_MOBILE = 1;
	public static final int NETWORKTYPE_WIFI = 2;
	
	private static DeviceInfo instance = null;
	private static IntentFilter reciverFilter = null;
	
	private static final String TAG = "NetGame DeviceInfo";
	/**
	 * Placeholders until init runs; init overwrites each, and falls back to these same telephony
	 * defaults when a lookup throws.
	 */
	private String IMEI = "000-000";
	private String IMSI = "000-000";
	private String androidId = "000-000";
	private String phoneMode = "000-000";
	private int memory = 0;
	private String screenSize = "0x0";
	private String androidVer = "0.0";
	private String operator = "000";
	private String country = "CN";
	private String language = "zh";
	
	/**
	 * Builds and fills the instance on first use only; later calls return the same object without
	 * refreshing its values.
	 */
	public static DeviceInfo getInstance(){
		if(instance == null){
			instance = new DeviceInfo();
			instance.init();
		}
		return instance;
	}
	
	public String getUuid(){
		String str = null;
		try{
			TelephonyManager tm = (TelephonyManager)NetGameApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);  
			final String tmDevice,tmSerial,androidId;
			tmDevice = tm.getDeviceId();
			tmSerial = tm.getSimSerialNumber();
			androidId = Settings.Secure.getString(NetGameApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);  
			// The ANDROID_ID hash becomes the high 64 bits and the device id hash shifted 32 bits,
			// OR-ed with the SIM serial hash, becomes the low 64 bits.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			str =deviceUuid.toString();
		}catch(Exception e){
			// Any failure, such as a null identifier making hashCode throw, yields this fixed
			// fallback string instead of an exception.
			str = "00000000-0000-0000-ffff-000000000000";
		}
		return str;
	}

	private void init(){
		TelephonyManager mgr = (TelephonyManager)NetGameApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);  
		// Each telephony query has its own try block, so one failing lookup keeps the other values
		// instead of aborting init.
		try{
			IMEI = mgr.getDeviceId();
		}catch(Exception e){
			e.printStackTrace();
			IMEI = "000-000";
		}
		try{
			IMSI = mgr.getSubscriberId();
		}catch(Exception e){
			e.printStackTrace();
			IMSI = "000-000";
		}
		try{
			operator = mgr.getSimOperator();
		}catch (Exception e) {
			e.printStackTrace();
			operator = "000";
		}
		country = Locale.getDefault().getCountry();
		language = Locale.getDefault().getLanguage();
		androidId = Settings.Secure.getString(NetGameApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		phoneMode = Build.MODEL;
		// getMem returns whole megabytes as a string, for example "2000", which is parsed back to
		// the int 2000.
		memory = Float.valueOf(getMem()).intValue();
		DisplayMetrics dm = NetGameApp.getInstance().getResources().getDisplayMetrics();
		screenSize = dm.widthPixels + "x" + dm.heightPixels;
		androidVer = Build.VERSION.RELEASE;
		LTLog.i(TAG, "IMEI:" + IMEI + ",IMSI" + IMSI + ",androidId:"+ androidId + "phoneMode:" + phoneMode + "TotalMem:" + memory + ",screenSize:" + screenSize + "androidVer:" + androidVer);
	}  
	  
	//以M为单位
	private String getMem() { 
		int mTotalMem = 0;
		final String path = "/proc/meminfo"; 
		FileReader fileReader;
		try {
			fileReader = new FileReader(path);
			BufferedReader bufferedReader =  new BufferedReader(fileReader, 8192);
			// Only the first line of /proc/meminfo is read, the MemTotal line.
			String memtotal = bufferedReader.readLine();
			// Splitting "MemTotal:  2048000 kB" on runs of whitespace gives ["MemTotal:",
			// "2048000", "kB"], so index 1 is the kilobyte count.
			String totalMem = memtotal.split("\\s+")[1];
			mTotalMem = Integer.valueOf(totalMem);
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// Integer division turns kilobytes into megabytes, e.g. 2048000 / 1024 = 2000; after an
		// IOException the result is "0".
		return String.valueOf(mTotalMem / 1024);  
    }  

	public String getIMEI() {
		return IMEI;
	}
	
	public String getIMSI(){
		return IMSI;
	}
	
	public String getOperator(){
		return operator;
	}
	
	public String getCountry(){
		return country;
	}
	
	public String getLanguage(){
		return language;
	}
	
	public String getAndroidID(){
		return androidId;
	}
	
	public String getPhoneMode(){
		return phoneMode;
	}
	
	public int getMemory(){
		return memory;
	}
	
	public String getScreenSize(){
		return screenSize;
	}
	
	public String getAndroidVer(){
		return androidVer;
	}
	
	static public int getNetWorkType(){
		int mNetWorkType = NETWORKTYPE_INVALID;
		ConnectivityManager manager = (ConnectivityManager)NetGameApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// A missing or unavailable network, or an available one whose type name is neither WIFI
		// nor MOBILE, stays NETWORKTYPE_INVALID.
		if(networkInfo != null && networkInfo.isAvailable()){
			String type = networkInfo.getTypeName();
			if(type.equalsIgnoreCase("WIFI")){
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if(type.equalsIgnoreCase("MOBILE")){
				mNetWorkType = NETWORKTYPE_MOBILE;
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}
		return mNetWorkType;
	}
	
	/**
	 * Maps the network type code to the label used in reports and in onReceive, so those labels
	 * must stay as "WIFI", "MOBILE" and "INVALID".
	 */
	static public String getNetWorkTypeStr(){
		String res = "UNKNOW";
		int mNetWorkType = getNetWorkType();
		if(NETWORKTYPE_INVALID == mNetWorkType){
			res = "INVALID";
		} else if(NETWORKTYPE_MOBILE == mNetWorkType){
			res = "MOBILE";
		} else if(NETWORKTYPE_WIFI == mNetWorkType){
			res = "WIFI";
		}
		
		return res;
	}
	
	static public void openSetting(){
		ActivityUtil.openSetting(Game.getInstance());
	}
	
	
	/********************** 上报用  *************************************/
	public String getDeviceInfoURL(String split){
		StringBuilder result = new StringBuilder();
		// The leading separator lets the result be appended straight after existing parameters;
		// with "&" the output reads "&screenSize=1080x1920&operator=...&memory=2000".
		result.append(split);
		result.append("screenSize=").append(Uri.encode(this.getScreenSize())).append(split);
		result.append("operator=").append(Uri.encode(this.getOperator())).append(split);
		result.append("language=").append(Uri.encode(this.getLanguage())).append(split);
		result.append("country=").append(Uri.encode(this.getCountry())).append(split);
		result.append("imsi=").append(Uri.encode(this.getIMSI())).append(split);
		result.append("imei=").append(Uri.encode(this.getIMEI())).append(split);
		result.append("androidId=").append(Uri.encode(this.getAndroidID())).append(split);
		result.append("osVersion=").append(Uri.encode(this.getAndroidVer())).append(split);
		result.append("phoneModel=").append(Uri.encode(this.getPhoneMode())).append(split);
		result.append("netState=").append(Uri.encode(getNetWorkTypeStr())).append(split);
		// Memory is last, so it has no trailing separator, and is an int, so it is not
		// URL-encoded.
		result.append("memory=").append(this.getMemory());
		
		return result.toString();
	}
	
	/********************** 以下是网络监听用 ************************************/

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			if(intent.getAction() != null){
				if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
					// Any non-Wi-Fi state, including no network, passes false.
					if(getNetWorkTypeStr().equals("WIFI")){
						// The native callback is posted to the game's GL thread instead of being
						// called on the broadcast thread.
						Game.getInstance().runOnGLThread(new Runnable() {
							 @Override
							 public void run() {
								 DeviceInfo.nativeContinueDown(true);
							}
						});
					} else {
						Game.getInstance().runOnGLThread(new Runnable() {
							 @Override
							 public void run() {
								 DeviceInfo.nativeContinueDown(false);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * true 表示wifi连接
	 */
	public static native void nativeContinueDown(boolean isWifi);
	
	/**
	 * Built once and shared statically; it matches only CONNECTIVITY_ACTION, the one action
	 * onReceive handles.
	 */
	public IntentFilter getReciverFilter(){
		if(reciverFilter == null){
			reciverFilter = new IntentFilter();
			reciverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		return reciverFilter;
	}
}
