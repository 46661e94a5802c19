/*
 * Reports game-initialization events to a remote HTTP endpoint, at most once per installed version
 * and event type, counting a report as sent only when it gets a non-empty reply. addInitLog reads
 * the app's versionCode and asks isSendLog whether that version/type pair is still unreported. If
 * it is, a cached pool thread posts app, channel, version, device and memory fields. Sent pairs
 * are kept in SharedPreferences as "<version>_<type>" flags, and a version change wipes them all.
 * getTotalMemory supplies the RAM figure in MB.
 */
package com.norvofen.union.biz;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class InitLogBiz {
	/** 
	 * 记录游戏初始化过程问题日志，每个版本每种 type 只成功上报一次
	 */
	
	private static InitLogBiz instance = null;
	/**
	 * Static, so each constructor call replaces the context used by every instance.
	 */
	private static Context mContext = null;
	private SharedPreferences spf = null;
	
	public InitLogBiz(Context context) {
		mContext = context;
		spf = mContext.getSharedPreferences("init_log_file",Context.MODE_PRIVATE);
	}
	
	/**
	 * Creates the instance once; a context passed on later calls is ignored.
	 */
	public static InitLogBiz getInstance(Context context) {
		if (instance == null) {
			instance = new InitLogBiz(context);
		}
		return instance;
	}
	
	public void addInitLog(final String type) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(),PackageManager.GET_ACTIVITIES);
			final int version = info.versionCode;
			
			// Runs on the caller's thread, so any reset of the stored flags happens before the
			// background request starts.
			final boolean isSend = isSendLog(version, type);
			if (isSend) {
				FJThread.getCachedPool().execute(new Runnable() {
					@Override
					public void run() {
						String url = "http://initlog.example:8100/game/addInitLog";
						TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
						String mLtAppId = PropertyUtil.getConfig(mContext, "lt_appid", "");
						String mLtChannelId = PropertyUtil.getConfig(mContext, "lt_channelid", "");
						HashMap<String, String> request = new HashMap<String, String>();
						request.put("app_id", mLtAppId);
						request.put("channel_id", mLtChannelId);
						request.put("versionCode", version+"");
						if (SystemUtil.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
							try {
								request.put("imei", telManager.getDeviceId() + "");
							} catch (SecurityException e) {
								// Android 10 起普通应用即使有该权限也不能读设备ID，日志不带 imei 照常上报
								e.printStackTrace();
							}
						}
						request.put("type", type);
						request.put("mobile", Build.MODEL+"");
						request.put("ram", getTotalMemory()+"");
						try {
							String ret = FJHttp.request(url, request, "post");
							Log.i("InitLogBiz", ">> addInitLog() ---> "+ret);
							// The flag is set only on a non-empty reply. An empty or failed
							// response leaves the pair unmarked, so the next addInitLog call for
							// it sends again.
							if (! "".equals(ret)) {
								SharedPreferences.Editor edit = spf.edit();
								// For version 12 and type "3" the key is "12_3".
								edit.putBoolean(version+"_"+type, true);
								edit.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isSendLog(int version, String type) {
		boolean isSend = false;
		try {
			// A fresh store reads 0 here, so any nonzero versionCode takes the reset branch on
			// first use.
			int spfVersionCode = spf.getInt("init_log_version_key", 0);
			if (spfVersionCode == version) {
				boolean isSendType = spf.getBoolean(spfVersionCode+"_"+type, false);
				if (isSendType) {
					isSend = false;
				} else {
					isSend = true;
				}
			} else {
				// 版本变化时清空已上报记录
				SharedPreferences.Editor edit = spf.edit();
				// Clearing before writing the new version drops every flag from older versions, so
				// only the current version's keys build up.
				edit.clear();
				edit.commit();
				edit.putInt("init_log_version_key", version);
				edit.commit();
				// After a reset every type counts as unsent. If an exception is thrown, the method
				// returns false and nothing is sent.
				isSend = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isSend;
	}
	
	/**
	 * Reads only the first line of /proc/meminfo ("MemTotal: <n> kB"). Splitting on whitespace
	 * puts the kB count at index 1, and dividing by 1024 turns it into MB, so 3906148 kB gives
	 * 3814. An IOException yields 0.
	 */
	public long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String firstLine;
        String[] fields;
        long totalMemory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            firstLine = reader.readLine();


            fields = firstLine.split("\\s+");


            totalMemory = Integer.valueOf(fields[1]).intValue();


            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalMemory / 1024;
    }
	
}
