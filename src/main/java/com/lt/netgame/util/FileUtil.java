/*
 * Helpers for the app's file work. They read and write single keys of a properties file, create
 * files and parent directories, and list or delete directory trees. They also extract zip archives
 * and bundled assets into a target directory, hash files, and locate, copy and load native
 * libraries under the app's data directory. The extraction methods first call checkDirExists on
 * each target file path so its parent directories exist, then report every finished entry to
 * UpdateHandler as a text message and a percentage for the progress bar. Native library paths are
 * built as getAppDataDir() plus ApkInfo.LT_GAME_NATIVE_SO_PATH plus "lib" + name + ".so".
 */
package com.lt.netgame.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.UpdateHandler;
import com.solrolin.xiyou.install.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.zeroturnaround.zip.commons.IOUtils;

public class FileUtil {
	/**
	 * Formats the current local time as year-month-day hour:minute:second in the default locale;
	 * setProperty uses it in the header comment of the saved file.
	 */
	public static String getTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return df.format(new Date());
	}

	/**
	 * Loads the whole file on every call and returns null when the key is absent. A missing file
	 * is first created empty, so that case also yields null; IO errors are only printed.
	 */
	public static String getProperty(String filePath, String key) {
		checkFileExists(filePath, true);
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(filePath);
			p.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return p.getProperty(key);
	}

	/**
	 * Read-modify-write of the whole file: every existing key is loaded, one key is set,
	 * overwriting any earlier value, and all keys are stored back with a timestamped header
	 * comment.
	 */
	public static void setProperty(String filePath, String key, String value) {
		checkFileExists(filePath, true);
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(filePath);
			p.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		p.setProperty(key, value);
		try {			
			OutputStream fos = new FileOutputStream(filePath);
			p.store(fos, "update at " + getTime());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查文件是否存在，如果不存在，进行创建
	 */
	public static boolean checkFileExists(String path, boolean createAuto) {
		// Returns whether the file existed before the call, so it returns false even when
		// createAuto has just created it. Creation failures are printed, not thrown, and
		// createNewFile does not create missing parent directories.
		boolean rt = false;
		File f = new File(path);
		if (f.exists())
			rt = true;
		else {
			if (createAuto) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rt;
	}

	/**
	 * 检查目录是否存在，如果不存在就进行创建
	 */
	public static boolean checkDirExists(String dir, boolean mkdirAuto) {
		// Returns only whether the path already existed, even after creating directories. With
		// mkdirAuto it creates each directory up to the last "/" and treats the rest as a file
		// name, so a path must end in "/" for its last segment to become a directory too.
		boolean rt = false;
		File f = new File(dir);
		if (f.exists()) {
			rt = true;
		} else {
			if (mkdirAuto) {
				String temp = dir;
				// Example: "/data/x/a.txt" gives "/data/x", which splits into "", "data" and "x",
				// so the loop makes "/", "/data/" and "/data/x/"; the empty first part roots the
				// built path. A path with no "/" creates nothing.
				if (temp.lastIndexOf("/") != -1) {
					String[] strs = temp.substring(0, temp.lastIndexOf("/"))
							.split("/");
					String dirtemp = "";
					for (String s : strs) {
						dirtemp += s;
						dirtemp += File.separator;
						File f1 = new File(dirtemp);
						if (!f1.exists())
							f1.mkdir();
					}
				}
			}
		}
		return rt;
	}

	/**
	 * Recursively adds every regular file under path to result. With full false, each occurrence
	 * of root is removed, so root "/a/" and file "/a/b/c.txt" give "b/c.txt". A path that does not
	 * exist adds nothing, because listFiles returns null.
	 */
	public static void listFile(String root, String path,
			ArrayList<String> result, boolean full) {
		File f = new File(path);
		if (f.isFile()) {
			if (full)
				result.add(f.getPath());
			else
				result.add(f.getPath().replace(root, ""));
		} else {
			File[] files = f.listFiles();
			if (files != null) {
				for (File tf : files) {
					listFile(root, tf.getPath(), result, full);
				}
			}
		}
	}

	/**
	 * Deletes path recursively. A file is kept when its name contains any fileExclude string. A
	 * directory whose name contains any dirExclude string, with separators stripped so "cache/"
	 * acts as "cache", is left untouched with all its contents. Children are always deleted
	 * themselves; delself only decides whether the top directory goes. A directory still holding a
	 * kept file stays, since File.delete fails on a non-empty directory.
	 */
	public static void delFile(String path, boolean delself,
			String[] fileExclude, String[] dirExclude) {
		File f = new File(path);
		if (!f.exists())
			return;
		if (f.isFile()) {
			boolean del = true;
			if(fileExclude != null){
				for (String exc : fileExclude) {
					if (f.getName().indexOf(exc) != -1) {
						del = false;
						break;
					}
				}
			}
			
			if (del)
				f.delete();
		} else if (f.isDirectory()) {
			if(dirExclude != null) {
				for (String exc : dirExclude) {
					if (f.getName()
							.indexOf(
									String.valueOf(exc.replace(File.separator,
											"")).replace(File.separator, "")) != -1) {
						return;
					}
				}
			}
			
			File files[] = f.listFiles();
			if (files != null) {
				for (File tf : files) {
					delFile(tf.getPath(), true, fileExclude,dirExclude);
				}
			}
			if (delself)
				f.delete();
		}
	}

	/**
	 * Does nothing when oldpath is missing; otherwise it creates the parent directories of newpath
	 * before renaming.
	 */
	public static void rename(String oldpath, String newpath) {
		File f = new File(oldpath);
		if (f.exists()) {
			checkDirExists(newpath, true);
			f.renameTo(new File(newpath));
		}
	}

	/**
	 * Extracts every entry of the zip at filePath below dstPath. It returns false when the archive
	 * is missing or any IOException occurs, and entries already written stay on disk.
	 */
	public static boolean unZip(String filePath, String dstPath) {
		boolean rtCode = true;
		if (checkFileExists(filePath, false)) {
			ZipFile zip = null;
			try {
				zip = new ZipFile(filePath);
				int count = zip.size();
				Enumeration<? extends ZipEntry> et = zip.entries();
				int cur = 1;
				// The trailing separator stops a sibling such as "/out2" from passing the prefix
				// check meant for "/out".
				String dstRoot = new File(dstPath).getCanonicalPath() + File.separator;
				while (et.hasMoreElements()) {
					ZipEntry e = et.nextElement();
					File o = new File(dstPath, e.getName());
					// skip entries that would land outside the target directory
					if (!o.getCanonicalPath().startsWith(dstRoot)) {
						continue;
					}
					if (e.isDirectory()) {
						// The added separator makes checkDirExists create the entry's own
						// directory, not just its parents.
						checkDirExists(o.getPath() + File.separator, true);
						continue;
					} else {
						// With no trailing separator only the parent directories are created,
						// ready for the file to be written.
						checkDirExists(o.getPath(), true);
					}
					InputStream in = zip.getInputStream(e);
					OutputStream out = new FileOutputStream(o);
					try {
						IOUtils.copy(in, out);
					} finally {
						IOUtils.closeQuietly(in);
						IOUtils.closeQuietly(out);
					}
					UpdateHandler.getInstance().postMsg(
							UpdateHandler.MSG_REFRESH_UPDATE_TEXT,
							R.string.lt_netgame_string_tip_unziping,
							cur + "/" + count + " - ",
							e.getName());

					// Entry 3 of 4 gives (int)(3 / 4.0 * 100) = 75. Directory and skipped entries
					// post nothing and do not advance cur, although count includes them.
					UpdateHandler.getInstance().postMsg(UpdateHandler.MSG_REFRESH_UPDATE_PROGRESS_BAR, (int) (cur / (count*1.0) * 100), new String[0]);
					cur++;
				}
			} catch (IOException e) {
				rtCode = false;
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(zip);
			}
		} else {
			rtCode = false;
		}
		return rtCode;
	}

	/**
	 * Returns the file's SHA-1 as 40 uppercase hex characters, or null when the file is missing or
	 * SHA-1 is unavailable. It reads in 3 MB blocks; an OutOfMemoryError from the buffer is
	 * printed and rethrown, and the stream is closed in every case.
	 */
	public static String SHA1(String path) throws IOException, OutOfMemoryError {
		String rt = null;
		File file = new File(path);
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			try {
				MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
				int read = 0;
				final int BUFFER_SIZE = 3 * 1024 * 1024;
				byte[] buffer = new byte[BUFFER_SIZE];

				while ((read = in.read(buffer)) > 0) {
					messagedigest.update(buffer, 0, read);
				}
				rt = byte2hex(messagedigest.digest()).toUpperCase(
						Locale.getDefault());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				throw e;
			} finally {
				in.close();
			}
		}
		return rt;
	}

	private static String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			// Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
			// "ffffffff". Byte 10 gives "a", which the next lines pad to "0a".
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				hs = hs.append("0").append(stmp);
			else
				hs = hs.append(stmp);

		}
		return String.valueOf(hs);
	}

	/**
	 * Does nothing when srcFile is missing; otherwise it copies with at most a 1 MB buffer, and
	 * the source stream is closed by the overload.
	 */
	public static void copyFile(String srcFile, String dstFile)
			throws IOException {
		File f = new File(srcFile);
		if(f.exists())
			copyFile(new FileInputStream(f), dstFile, 1);
	}

	/**
	 * Overwrites dstFile with the stream's contents, using a buffer of available() bytes capped at
	 * bufferMB megabytes: 300 KB available with bufferMB 1 gives a 300 KB buffer. in is closed
	 * even if dstFile cannot be opened, so callers hand the stream over.
	 */
	public static void copyFile(InputStream in, String dstFile, int bufferMB)
			throws IOException {
		FileOutputStream fos = null;
		byte[] buffer = null;
		int read = 0;
		try {
			fos = new FileOutputStream(dstFile);
			if (in.available() > 1024 * 1024 * bufferMB) {
				buffer = new byte[1024 * 1024 * bufferMB];
			} else {
				buffer = new byte[in.available()];
			}
			while ((read = in.read(buffer)) > 0) {
				fos.write(buffer, 0, read);
			}

		} finally {
			in.close();
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		}
	}

	/**
	 * Extracts the assets listed in assets.ini into outPath, which must end with a separator
	 * because asset paths are appended directly. The first line of the list is the file count,
	 * used only for progress; every later line is an asset path. Each file is copied by a channel
	 * transfer from the asset's file descriptor, and AssetManager.openFd opens only assets stored
	 * uncompressed.
	 */
	public static void unzipAssetsNIO(String outPath) throws IOException {
		AssetManager am = NetGameApp.getInstance().getApplicationContext()
				.getAssets();
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(am.open("assets.ini"));
			br = new BufferedReader(isr);
			int fileCount = Integer.valueOf(br.readLine());
			int index = 1;
			String filePath = null;
			while ((filePath = br.readLine()) != null) {
				try {
					AssetFileDescriptor afd = am.openFd(filePath);

					FileChannel inChannel = null;
					FileChannel outChannel = null;
					FileInputStream inStream = null;
					FileOutputStream outStream = null;
					checkDirExists(outPath + filePath, true);

					inStream = new FileInputStream(
							afd.getFileDescriptor());
					outStream = new FileOutputStream(outPath + filePath);
					inChannel = inStream.getChannel();
					outChannel = outStream.getChannel();
					try {
						// the descriptor covers the whole apk, the asset is only a slice of it
						inChannel.transferTo(afd.getStartOffset(), afd.getLength(), outChannel);
					} finally {
						if (inStream != null)
							inStream.close();
						if (inChannel != null)
							inChannel.close();
						if (outStream != null)
							outStream.close();
						if (outChannel != null)
							outChannel.close();
						afd.close();
					}
				} finally {
					// This is posted in finally, so progress advances even for a file whose copy
					// throws, just before the exception ends the whole extraction.
					UpdateHandler.getInstance().postMsg(
							UpdateHandler.MSG_REFRESH_UPDATE_TEXT,
							R.string.lt_netgame_string_tip_unzip_apk,
							index + "/" + fileCount);
					UpdateHandler.getInstance().postMsg(UpdateHandler.MSG_REFRESH_UPDATE_PROGRESS_BAR,
							(int) (index / (fileCount * 1.0) * 100), new String[0]);
					index++;
				}
			}
		} finally {
			if (br != null)
				br.close();
			if (isr != null)
				isr.close();
		}
	}

	/**
	 * Uses the same list and progress reporting as unzipAssetsNIO, but streams each asset through
	 * copyFile, so compressed assets work too.
	 */
	public static void unzipAssets(String outPath) throws IOException {
		AssetManager am = NetGameApp.getInstance().getApplicationContext()
				.getAssets();
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(am.open("assets.ini"));
			br = new BufferedReader(isr);
			int fileCount = Integer.valueOf(br.readLine());
			int index = 1;
			String filePath = null;
			while ((filePath = br.readLine()) != null) {
				try {
					InputStream is = am.open(filePath);
					checkDirExists(outPath + filePath, true);
					copyFile(is, outPath + filePath, 1);
				} finally {
					UpdateHandler.getInstance().postMsg(
							UpdateHandler.MSG_REFRESH_UPDATE_TEXT,
							R.string.lt_netgame_string_tip_unzip_apk,
							index + "/" + fileCount);
					UpdateHandler.getInstance().postMsg(UpdateHandler.MSG_REFRESH_UPDATE_PROGRESS_BAR,
							(int) (index / (fileCount * 1.0) * 100), new String[0]);
					index++;
				}
			}
		} finally {
			if (br != null)
				br.close();
			if (isr != null)
				isr.close();
		}
	}

	/**
	 * Reads assets.ini and the listed files straight out of the installed apk opened as a zip,
	 * where assets sit under "assets/". It returns false only when the package cannot be found;
	 * other IO errors propagate.
	 */
	private static boolean unzipAssetsByZip(String outPath) throws IOException {
		boolean result = true;
		try {
			String apkFile = getApkSrc(ApkInfo.getPackageName());
			ZipFile zip = new ZipFile(apkFile);
			ZipEntry e = zip.getEntry("assets/assets.ini");
			InputStreamReader isr = new InputStreamReader(
					zip.getInputStream(e));
			BufferedReader br = new BufferedReader(isr);
			int fileCount = Integer.valueOf(br.readLine());
			int index = 1;
			String filePath = null;
			while ((filePath = br.readLine()) != null) {
				InputStream in = zip.getInputStream(zip
						.getEntry("assets/" + filePath));

				checkDirExists(outPath + filePath, true);

				OutputStream out = new FileOutputStream(outPath + filePath);
				IOUtils.copy(in, out);
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
				UpdateHandler.getInstance().postMsg(
						UpdateHandler.MSG_REFRESH_UPDATE_TEXT,
						R.string.lt_netgame_string_tip_unzip_apk,
						index + "/" + fileCount);
				UpdateHandler.getInstance().postMsg(UpdateHandler.MSG_REFRESH_UPDATE_PROGRESS_BAR,
						(int) (index / (fileCount * 1.0) * 100), new String[0]);
				index++;
			}
			br.close();
			isr.close();
			zip.close();
		} catch (NameNotFoundException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Returns the installed apk's path from ApplicationInfo.sourceDir; a lookup failure is printed
	 * and rethrown.
	 */
	public static String getApkSrc(String packageName)
			throws NameNotFoundException {
		try {
			PackageManager packageManager = NetGameApp.getInstance()
					.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(packageName,
							PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
			return applicationInfo.sourceDir;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * System.load needs an absolute path, so the library is loaded from the app data directory;
	 * name "game" loads libgame.so under LT_GAME_NATIVE_SO_PATH.
	 */
	public static void loadNative(String name) {
		String so = "lib" + name + ".so";
		String soPath = getAppDataDir()
				+ ApkInfo.LT_GAME_NATIVE_SO_PATH
				+ so;
		System.load(soPath);
	}

	/**
	 * The parent of getFilesDir() is the app's private data root; the trailing separator lets
	 * subpaths be appended directly.
	 */
	public static String getAppDataDir() {
		String fileDir = NetGameApp.getInstance().getFilesDir().getParent();
		return fileDir + File.separator;
	}

	public static boolean checkNativeExists(String name) {
		String so = "lib" + name + ".so";
		String soPath = getAppDataDir()
				+ ApkInfo.LT_GAME_NATIVE_SO_PATH
				+ so;
		File f = new File(soPath);
		return f.exists();
	}

	public static String getNativePath(String name) {
		String so = "lib" + name + ".so";
		String soPath = getAppDataDir()
				+ ApkInfo.LT_GAME_NATIVE_SO_PATH
				+ so;
		return soPath;
	}
	
	public static String getNativeDataPath() {
		return getAppDataDir() + ApkInfo.LT_GAME_NATIVE_SO_PATH;
	}

	/**
	 * Copies lib<soSourcePath>.so into the native directory under the app data directory. With
	 * apkPath null it reads from assets under LT_GAME_NATIVE_SO_PATH; otherwise apkPath is a
	 * directory prefix on disk and needs a trailing separator.
	 */
	public static void unzipSO(String soSourcePath, String apkPath)
			throws IOException {
		String soName = "lib" + soSourcePath + ".so";
		InputStream is = null;
		if (apkPath == null) {
			AssetManager am = NetGameApp.getInstance().getApplicationContext()
					.getAssets();
			is = am.open(ApkInfo.LT_GAME_NATIVE_SO_PATH+ soName);
		} else {
			is = new FileInputStream(apkPath+ soName);
		}
		
		// Creates the destination's parent directories; the library file name after the last "/"
		// is not made a directory.
		checkDirExists(getAppDataDir()
				+ ApkInfo.LT_GAME_NATIVE_SO_PATH
				+ soName, true);
		
		copyFile(is,
				getAppDataDir()
						+ ApkInfo.LT_GAME_NATIVE_SO_PATH
						+ soName,
				1);
	}
	
	/**
	 * Copies src into the native directory as lib<name>.so; copyFile ignores a missing src.
	 */
	public static void copySO(String name, String src) throws IOException{
		String soName = "lib" + name + ".so";
		copyFile(src, getAppDataDir()
				+ ApkInfo.LT_GAME_NATIVE_SO_PATH
				+ soName);
	}
}
