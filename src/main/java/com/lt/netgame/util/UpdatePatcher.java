/*
 * Rebuilds a new APK from an old one plus a patch through native code, then accepts it only if its
 * SHA1 equals the expected value.
 */
package com.lt.netgame.util;

public class UpdatePatcher {
	
	/**
	 * 用补丁合成新版本文件并校验SHA1
	 * oldApk		旧版本文件
	 * newApk		新版本文件
	 * patch		补丁文件
	 * sha1			新版本SHA1值
	 */
	public static boolean patcherFile(String oldApk, String newApk, String patch, String sha1) {
		boolean result = false;
		try {
			// -1 from the native call means failure.
			result = packApk(oldApk, newApk, patch) != -1;
			if(result){
				String newSha1 = FileUtil.SHA1(newApk);
				result = newSha1.equals(sha1);
			}
			System.gc();
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}
	
	public static native int packApk(String oldApk, String newApk, String patch);
}
