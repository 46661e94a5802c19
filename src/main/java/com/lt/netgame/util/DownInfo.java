/*
 * Holds one pending download's description: URL, size, local and temporary names, a second source,
 * target version and patch SHA-1. setInfo fills it from strings, and switchToSecond replaces the
 * primary URL, size and name with the second set; both round the size, set the large-download
 * warning flag and classify the download type from the name's suffix. The availability flag is set
 * only through setAvail.
 */
package com.lt.netgame.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DownInfo {
	public static final String RANGE_FIX = ".lttmp";
	public static final byte DOWN_RESZIP = 0;
	public static final byte DOWN_APKPATCH = 1;
	public static final byte DOWN_APK = 2;
	public static final byte DOWN_SOPATCH = 3;
	public static final byte DOWN_SO = 4;
	private static DownInfo instance = null;
	/**
	 * Size threshold in bytes for needWanning, 5 * 1024 * 1024 = 5242880.
	 */
	private static final int WARNNING_SIZE = 5 * 1024 * 1024;//5M
	
	private String fileUrl;
	private double fileSize;
	private boolean needWanning;
	private boolean isAvail;
	private String fileName;
	private String tempFileName;
	private String secondUrl;
	private String secondSize;
	private String secondName;
	private byte downType;
	private String newVersion;
	private String patchSHA1;
	
	public static DownInfo getInstance(){
		if(instance == null){
			instance = new DownInfo();
		}
		return instance;
	}
	
	public void setInfo(String newVersion,String fileUrl,String fileSize,String fileName,String secondName,String secondUrl,String secondSize , String patchSHA1){
		String name = null,name2 = null;
		if(fileName != null){
			// Drops the last four characters, so "game.so.zip.bin" is stored as "game.so.zip" and
			// the suffix checks in chechDownType see ".so.zip".
			name = fileName.substring(0, fileName.length() - 4);
		}
		if(secondName != null){
			name2 = secondName.substring(0, secondName.length() - 4);
		}
		this.newVersion= newVersion;
		this.fileUrl = fileUrl;
		try{
			// An unparsable size string becomes 0, which never triggers the warning.
			this.fileSize = Double.valueOf(fileSize);
		}catch (NumberFormatException e) {
			this.fileSize = 0;
		}
		// Rounds to two decimals with US symbols so the formatted string always uses '.', letting
		// Double.valueOf parse it in any locale; 1234.567 becomes 1234.57.
		this.fileSize = Double.valueOf(new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US)).format(this.fileSize));
		needWanning = false;
		if(this.fileSize > WARNNING_SIZE){
			needWanning = true;
		}
		this.fileName = name;
		// The temporary name is the stored name plus ".lttmp", e.g. "game.so.zip.lttmp".
		this.tempFileName = name + RANGE_FIX;
		this.secondName = name2;
		this.secondUrl = secondUrl;
		this.secondSize = secondSize;
		this.patchSHA1 = patchSHA1;
		chechDownType();
	}
	
	private void chechDownType(){
		// The longer suffixes are tested first, so ".so.zip" and ".so.patch" are not caught by the
		// ".zip" and ".patch" checks; with no match, downType keeps its previous value.
		if(fileName.endsWith(".so.zip")){
			this.setDownType(DOWN_SO);
		} else  if(fileName.endsWith(".so.patch")){
			this.setDownType(DOWN_SOPATCH);
		} else if(fileName.endsWith(".zip")){
			this.setDownType(DOWN_RESZIP);
		} else if(fileName.endsWith(".apk")){
			this.setDownType(DOWN_APK);
		} else if(fileName.endsWith(".patch")){
			this.setDownType(DOWN_APKPATCH);
		}
	}
	
	public void switchToSecond(){
		this.fileUrl = secondUrl;
		try{
			this.fileSize = Double.valueOf(secondSize);
		}catch (NumberFormatException e) {
			this.fileSize = 0;
		}
		this.fileSize = Double.valueOf(new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US)).format(this.fileSize));
		needWanning = false;
		if(this.fileSize > WARNNING_SIZE){
			needWanning = true;
		}
		this.fileName = secondName;
		// fileName already holds secondName here, so the temporary name follows the second file.
		this.tempFileName = fileName + RANGE_FIX;
		chechDownType();
	}
	
	public String getNewVersion() {
		return newVersion;
	}
	public String getUrl(){
		return fileUrl;
	}
	public double getFileSize(){
		return fileSize;
	}
	public double getFileSizeMB(){
		// Converts bytes to megabytes rounded to two decimals, e.g. 6815744 becomes 6.5.
		double size = fileSize / 1024 / 1024;
		return Double.valueOf((new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US)).format(size))); 
	}
	public String getFileName(){
		return fileName;
	}
	
	public String getPatchSHA1() {
		return patchSHA1;
	}
	public boolean isNeedWanning(){
		return needWanning;
	}
	public boolean isAvail() {
		return isAvail;
	}
	public void setAvail(boolean isAvail) {
		this.isAvail = isAvail;
	}
	public String getTempFileName() {
		return tempFileName;
	}
	public byte getDownType() {
		return downType;
	}
	public void setDownType(byte downType) {
		this.downType = downType;
	}
}
