/*
 * Keeps the game's install state in one lazily created singleton: where external resources live,
 * the APK, resource, native-library and force-unzip versions, and server and download settings.
 * init picks a base directory from the fixed storage mode, then reads the resource and force-unzip
 * versions from a .config properties file under that directory, falling back to the APK manifest
 * meta-data. Several getters cache a value in a field and fill it from the .config file on first
 * use, while setters update both the field and the file; the native-library version lives in
 * SharedPreferences instead. Callers reconcile files on disk with what the APK ships through
 * checkDelOldUpdate, isNeedUnzipAPK and saveUnzipAPK.
 */
package com.lt.netgame.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.GameHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

public class ApkInfo {
    private static final String TAG = "NetGame ApkInfo";
    /**
     * Directory segments below end in the platform separator so they can be concatenated straight
     * onto extendPath, which itself ends in a separator.
     */
    public static final String LT_GAME_PATH = "letanggame" + File.separator;
    private static final String LT_GAME_RES_PATH = "resource" + File.separator;
    public static final String LT_GAME_DOWN_PATH = "download" + File.separator;
    private static final String LT_GAME_RECORD_PATH = "record" + File.separator;
    private static final String LT_GAME_LIB_PATH = "libs" + File.separator;
    public static final String LT_GAME_NATIVE_SO_PATH = "gamelibs" + File.separator;
    private static final String LT_GAME_SETTING_PATH = "ini" + File.separator;

    public static final String LT_GAME_NATVE_SO = "Game";
    public static final String LT_GAME_ASSETS_INDEX = "assets.ini";
    public static final String LT_GAME_RES_INDEX = "index.res";
    private static final String LT_GAME_APKTYPE = "apksize";

    @Deprecated
    private static final String ressize = "100";//res size
    private static final boolean isAllResInExternal = false;  //all res in external
    private static final String LT_GAME_SETTING_FILE = "gameset.init";
    public static final String LT_GAME_ACOUNT_FILE = "acount.init";
    private static final String LT_GAME_AVATAR_PATH = "avatar";
    private static final String LT_GAME_IS_DOWNLOADER = "downloader";
    private static final String LT_GAME_TEST_SERVER = "ltnetgametestserverlist";
    public static final String LT_GAME_TEST_UPDATE = "ltnetgametestupdatejson";

    public static final String META_KEY_FORCEUNZIP = "forceunzip";
    public static final String META_KEY_NATIVEVER = "nativever";
    public static final String META_KEY_RESCODE = "rescode";
    public static final String META_KEY_PARTS = "respart";

    private static final String RES_PARTS = "res_parts";
    private static final String RES_VER_CODE = "res_ver_code";
    private static final String FORCE_UNZIP_CODE = "force_unzip_code";
    private static final String PRO_FILE = ".config";
    private static final String SERVER_LIST_URL = "server_list_url";
    private static final String WX_KEY = "wx_key";
    private static final String USE_IFLYTEK = "use_iflytek";
    private static final String SERVER_URL = "server_url";
    private static final String IS_NEW_USER = "is_new_user";
    private static final String RES_DOWN_URL = "res_down_url";
    private static final String PART2_DOWN_URL = "part2_down_url";
    private static final String SD_ERROR = "lt_netgame_sd_error";

    public static final String SD_OK = "OK";
    public static final String SD_STATE_NO_SPACE = "no_enough_space";

    public enum ResMode {RES_IN_ROM, RES_IN_SD, RES_IN_SD_DOWN}

    ;

    public enum ApkMode {UNZIP, NOTUNZIP};

    /**
     * Both modes are compile-time constants, so every branch in this class that tests them
     * resolves the same way on every run.
     */
    private static final ResMode resmode = ResMode.RES_IN_SD_DOWN;
    private static final ApkMode apkmode = ApkMode.NOTUNZIP;

    private String imgFormat = "ktx";
    private String apkVer = "0";
    private short resVer = 0;
    /**
     * Default force-unzip level; init writes it to .config when the file has no entry yet, so
     * later APKs with a higher forceunzip meta-data value trigger a re-unzip.
     */
    private short forceUnzip = 1;
    /**
     * Stays empty until init runs; after that it is either a base directory ending in a separator
     * or the SD_ERROR marker, and getProperty/setProperty build the .config path from it.
     */
    private String extendPath = "";
    /**
     * Only refreshed by init in the SD modes; checkExtendPath reports it when the external
     * directory could not be used.
     */
    private String sdState = Environment.MEDIA_UNMOUNTED;

    private String downURL = null;
    private String part2URL = null;

    private String serverListUrl;
    /**
     * -1 means not yet read; getNewUser leaves it at -1 when .config has no entry, so the lookup
     * repeats on each call until a value is stored.
     */
    private byte newUser = -1;

    private String weixinKey = null;
    /**
     * -1 means not yet read; unlike newUser, a missing .config entry is cached as 0.
     */
    private byte useIflytek = -1;

    private String serverUrl;
    private String recordDownUrl;
    private String recordUploadUrl;

    private boolean openResCmpCheck = false;
    private boolean isMiniRes = true;
    private int ageStatus = 0;

    private static ApkInfo instance = null;

    public static native void nativeSetFileUtilsAddress(String path);

    public static ApkInfo getInstance() {
        // The instance is assigned before init runs because init itself calls getInstance (through
        // the meta-data lookup), which then returns this same half-initialised object instead of
        // recursing.
        if (instance == null) {
            instance = new ApkInfo();
            instance.init();
        }
        return instance;
    }

    /**
     * Order matters: extendPath must be set first, since every getProperty and setProperty call
     * reads and writes extendPath plus ".config".
     */
    private void init() {
        //set apk ext resource path
        if (ResMode.RES_IN_ROM == ApkInfo.getResMode()) {
            this.setExtendPath(FileUtil.getAppDataDir());
        } else if (ResMode.RES_IN_SD == ApkInfo.getResMode() || ResMode.RES_IN_SD_DOWN == ApkInfo.getResMode()) {
            sdState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(sdState)) {
                // Builds external-storage-root/letanggame/<package>/, one directory per package
                // under a shared letanggame folder.
                this.setExtendPath(Environment.getExternalStorageDirectory().getPath() + File.separator + LT_GAME_PATH + this.getPackageName() + File.separator);
            } else {
                // The marker string replaces the path so the rest of the class can test for it; no
                // .config file is read or written in this state.
                this.setExtendPath(SD_ERROR);
            }
        }

        //get current version
        try {
            // apkVer keeps its "0" default if the package lookup fails.
            apkVer = String.valueOf(NetGameApp.getInstance().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!SD_ERROR.equals(this.getExtendPath())) {
            // A stored res_ver_code wins; for example a .config entry of "7" gives resVer 7
            // whatever the APK carries, and Short.valueOf throws for text that is not a number in
            // short range.
            String tempResVer = this.getProperty(RES_VER_CODE);
            if (tempResVer != null) {
                resVer = Short.valueOf(tempResVer);
            } else {
                if (ApkInfo.ApkMode.NOTUNZIP == ApkInfo.getApkMode()) {
                    // In NOTUNZIP mode a first run adopts the APK's rescode meta-data and persists
                    // it through setResVer, so later runs take the branch above.
                    setResVer(Short.valueOf(ApkInfo.getInstance().getMetaData(META_KEY_RESCODE).toString()));
                } else {
                    resVer = 0;
                }
            }
            //force unzip check
            String forceUn = this.getProperty(FORCE_UNZIP_CODE);
            if (forceUn == null) {
                this.setProperty(FORCE_UNZIP_CODE, forceUnzip);
            } else {
                forceUnzip = Short.valueOf(forceUn);
            }
        }
        LTLog.i(TAG, "Extend Path:" + extendPath + ",apkVer:" + apkVer + ",resVer:" + resVer);
    }

    /**
     * Returns SD_OK when resources can be stored, otherwise the raw storage state captured in
     * init, such as Environment.MEDIA_UNMOUNTED, so callers can show why external storage failed.
     */
    public String checkExtendPath() {
        if (ResMode.RES_IN_ROM == ApkInfo.getResMode()) {
            return SD_OK;
        } else if (ResMode.RES_IN_SD == ApkInfo.getResMode() || ResMode.RES_IN_SD_DOWN == ApkInfo.getResMode()) {
            if (!SD_ERROR.equals(extendPath)) {
                return SD_OK;
            }

            return sdState;
        }
        return "ERROR";
    }

    /**
     * Runs only meaningful work in NOTUNZIP mode: it drops external resources that the APK now
     * carries, seeds the settings file, moves the account file in ROM mode, and in every mode
     * finally clears the record directory.
     */
    public void checkDelOldUpdate() {
        if (ApkInfo.ApkMode.NOTUNZIP == ApkInfo.getApkMode()) {
            HttpUtil.logToServer("start");
            // When the stored resource version is not newer than the APK's, the ROM and SD modes
            // wipe the resource directory via FileUtil.delFile, passing the account and settings
            // file names and the avatar directory name, then record the APK version.
            if (resVer <= ApkInfo.getInstance().getResVerInAPK()) {
                if (ResMode.RES_IN_ROM == ApkInfo.getResMode() || ResMode.RES_IN_SD == ApkInfo.getResMode()) {
                    FileUtil.delFile(this.getExtendResPath(), false, new String[]{LT_GAME_ACOUNT_FILE, LT_GAME_SETTING_FILE}, new String[]{LT_GAME_AVATAR_PATH});
                    this.setResVer(ApkInfo.getInstance().getResVerInAPK());
                }
            }

            // In SD_DOWN mode the check is strict: with resVer 5 and an APK rescode of 5 nothing
            // is scanned, while resVer 4 scans every file listed under the resource directory.
            if ((resVer < ApkInfo.getInstance().getResVerInAPK()) && (ResMode.RES_IN_SD_DOWN == ApkInfo.getResMode())) {
                ArrayList<String> tempfiles = new ArrayList<String>();
                FileUtil.listFile(this.getExtendResPath(), this.getExtendResPath(), tempfiles, false);

                AssetManager am = NetGameApp.getInstance().getApplicationContext().getAssets();
                for (String temp : tempfiles) {
                    if (temp != null) {
                        LTLog.d(TAG, "Res in ext " + temp);
                        boolean had = true;
                        try {
                            if (temp.endsWith(".zip")) {
                                // Downloaded images are stored zipped while the APK holds them in
                                // imgFormat, so with the default "ktx" a listed "ui/bg.zip" is
                                // looked up as the asset "ui/bg.ktx".
                                String tempKTX = temp.replaceAll("\\.zip$", "." + this.imgFormat);
                                am.open(tempKTX).close();
                            } else {
                                // Opening the asset only tests that it exists; an IOException
                                // means the APK lacks it and the external copy is kept.
                                am.open(temp).close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            had = false;
                        }
                        if (had) {
                            // The external copy is removed only when the APK holds the same entry,
                            // so downloaded files the APK does not ship survive.
                            FileUtil.delFile(this.getExtendResPath() + temp, true, null, null);
                        }
                    }
                }

                // Recording the APK version here makes the strict comparison above false on the
                // next run, so the scan happens once per APK upgrade.
                this.setResVer(ApkInfo.getInstance().getResVerInAPK());
            }
            FileUtil.checkDirExists(this.getExtendResPath() + LT_GAME_SETTING_PATH, true);
            String gameSetting = this.getExtendResPath() + LT_GAME_SETTING_PATH + LT_GAME_SETTING_FILE;
            // The settings file is written only when FileUtil.checkFileExists reports it absent,
            // so an existing file is left as it is.
            if (!FileUtil.checkFileExists(gameSetting, true)) {
                BufferedWriter bw = null;
                try {
                    bw = new BufferedWriter(new FileWriter(gameSetting));
                    bw.write("gameset=511");
                    bw.newLine();
                    bw.write("");
                    bw.flush();
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (ResMode.RES_IN_ROM == ApkInfo.getResMode() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // In ROM mode an account file left on external storage at
                // letanggame/<package>/resource/ is copied into the internal resource directory
                // and then deleted from external storage.
                String acountIni = Environment.getExternalStorageDirectory().getPath() + File.separator + LT_GAME_PATH + this.getPackageName() + File.separator + LT_GAME_RES_PATH + LT_GAME_ACOUNT_FILE;
                File account = new File(acountIni);
                if (account.exists()) {
                    try {
                        FileUtil.copyFile(acountIni, this.getExtendResPath() + LT_GAME_ACOUNT_FILE);
                        FileUtil.delFile(acountIni, false, null, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Record files are cleared on every call, whatever ApkMode is.
        if (FileUtil.checkDirExists(getExtendRecordPath(), true)) {
            FileUtil.delFile(getExtendRecordPath(), false, null, null);
        }
    }

    public void checkDelOldDown() {
        // Clears the download directory through FileUtil.delFile, passing the ".lttmp" suffix.
        FileUtil.delFile(getExtendDownPath(), false, new String[]{".lttmp"}, null);
    }

    /**
     * Only UNZIP mode can return true: when nothing was unzipped yet (resVer 0), the APK carries
     * newer resources, or its forceunzip value exceeds the stored one; for example resVer 5,
     * forceUnzip 1 and APK values 5 and 2 give true.
     */
    public boolean isNeedUnzipAPK() {
        boolean needUnzip = false;
        if (ApkInfo.ApkMode.UNZIP == ApkInfo.getApkMode()) {
            short curResVer = getResVer();
            if (curResVer == 0 || curResVer < getResVerInAPK() || forceUnzip < getForceUnzipInAPK()) {
                needUnzip = true;
            }
        }

        return needUnzip;
    }

    /**
     * Call after a successful unzip so isNeedUnzipAPK compares equal values next time and returns
     * false.
     */
    public void saveUnzipAPK() {
        setResVer(getResVerInAPK());
        setForceUnzip(getForceUnzipInAPK());
    }

    public String getApkVer() {
        return apkVer;
    }

    public short getResVer() {
        return resVer;
    }

    /**
     * Writes the new value to .config at once, so it survives restarts and is what init reads next
     * time.
     */
    public void setResVer(short ver) {
        resVer = ver;
        setProperty(RES_VER_CODE, String.valueOf(resVer));
    }

    public short getResVerInAPK() {
        // Parses the manifest meta-data on each call; the value must be a number within short
        // range or Short.valueOf throws.
        return Short.valueOf(ApkInfo.getInstance().getMetaData(META_KEY_RESCODE).toString());
    }

    public void setForceUnzip(short force) {
        forceUnzip = force;
        setProperty(FORCE_UNZIP_CODE, forceUnzip);
    }

    public short getForceUnzipInAPK() {
        return Short.valueOf(ApkInfo.getInstance().getMetaData(META_KEY_FORCEUNZIP).toString());
    }

    public static String getPackageName() {
        return NetGameApp.getInstance().getPackageName();
    }

    public static ResMode getResMode() {
        return resmode;
    }

    public static ApkMode getApkMode() {
        return apkmode;
    }

    public String getExtendPath() {
        return extendPath;
    }

    /**
     * Returns the resource directory under the extend path; FileUtil.checkDirExists is skipped in
     * the SD error state, where the result is the relative text "lt_netgame_sd_error" plus
     * "resource/".
     */
    public String getExtendResPath() {
        String path = this.extendPath + ApkInfo.LT_GAME_RES_PATH;
        if (!this.extendPath.equals(ApkInfo.SD_ERROR)) {
            FileUtil.checkDirExists(path, true);
        }
        LTLog.d(TAG, path);
        return path;
    }

    public String getUpdateFileIndex() {
        return this.getExtendResPath() + ApkInfo.LT_GAME_RES_INDEX;
    }

    public String getExtendDownPath() {
        String path = this.extendPath + ApkInfo.LT_GAME_DOWN_PATH;
        if (!this.extendPath.equals(ApkInfo.SD_ERROR)) {
            FileUtil.checkDirExists(path, true);
        }

        return path;
    }

    public String getExtendRecordPath() {
        String path = this.extendPath + ApkInfo.LT_GAME_RECORD_PATH;
        if (!this.extendPath.equals(ApkInfo.SD_ERROR)) {
            FileUtil.checkDirExists(path, true);
        }

        return path;
    }

    /**
     * Returns null unless the APK ships an asset named "downloader"; the asset is opened only to
     * prove it exists.
     */
    public String getExtendLibPath() {
        //only available when the downloader asset is packaged
        AssetManager assets = NetGameApp.getInstance().getApplicationContext().getAssets();
        try {
            assets.open(LT_GAME_IS_DOWNLOADER).close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String s = this.extendPath + ApkInfo.LT_GAME_LIB_PATH;
        if (!this.extendPath.equals(ApkInfo.SD_ERROR)) {
            FileUtil.checkDirExists(s, true);
        }

        return s;
    }

    /**
     * Besides storing the path, calls FileUtil.checkDirExists and checkFileExists for a .nomedia
     * file, unless the path is the SD error marker.
     */
    public void setExtendPath(String path) {
        this.extendPath = path;
        if (!SD_ERROR.equals(this.extendPath)) {
            FileUtil.checkDirExists(this.extendPath, true);
            String nomediaFilePath = this.extendPath;
            if (ResMode.RES_IN_SD == ApkInfo.getResMode() || ResMode.RES_IN_SD_DOWN == ApkInfo.getResMode()) {
                // For SD modes the .nomedia file goes in the shared letanggame folder:
                // ".../letanggame/<package>/" loses the package name to become ".../letanggame//",
                // and dropping the last character leaves ".../letanggame/", giving
                // ".../letanggame/.nomedia".
                nomediaFilePath = nomediaFilePath.replace(this.getPackageName(), "");
                nomediaFilePath = nomediaFilePath.substring(0, nomediaFilePath.length() - 1);
            }
            FileUtil.checkFileExists(nomediaFilePath + ".nomedia", true);
        }
    }

    public String getImgFormat() {
        return imgFormat;
    }

    /**
     * Reads channelId from the cha.pro asset; any failure yields "0000000", while a readable file
     * lacking the key yields null because Properties.getProperty returns null.
     */
    public String getChannelId() {
        Properties properties = null;
        String channelStr = "0000000";
        try {
            AssetManager assetManager = NetGameApp.getInstance().getApplicationContext().getAssets();
            if (null != assetManager) {
                InputStream is = assetManager.open("cha.pro");
                if (null != is) {
                    properties = new Properties();
                    if (null != properties) {
                        properties.load(is);
                        is.close();
                        channelStr = properties.getProperty("channelId");
                    }
                }
            }
        } catch (Exception ex) {
            channelStr = "0000000";
            ex.printStackTrace();
        }
        return channelStr;
    }

    public void setDownURL(String downURL) {
        this.downURL = downURL;
        this.setProperty(ApkInfo.RES_DOWN_URL, downURL);
    }

    public String getDownURL() {
        if (downURL == null) {
            downURL = this.getProperty(ApkInfo.RES_DOWN_URL);
        }

        return downURL;
    }

    public String getPart2URL() {
        if (part2URL == null) {
            part2URL = this.getProperty(ApkInfo.PART2_DOWN_URL);
        }

        return part2URL;
    }

    public void setPart2URL(String part2url) {
        this.part2URL = part2url;
        setProperty(PART2_DOWN_URL, part2url);
    }

    /**
     * A file named ltnetgametestserverlist in the app's internal files directory, read whole,
     * overrides the configured value; that check only runs while external storage is mounted, and
     * otherwise or on a read failure the cached or .config value is returned.
     */
    public String getServerListUrl() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                FileInputStream is = new FileInputStream(NetGameApp.getInstance().getFilesDir().getPath() + File.separator + LT_GAME_TEST_SERVER);
                int len = is.available();
                byte[] datas = new byte[len];
                is.read(datas);
                // Decodes with the platform default charset; the whole file content is returned as
                // the URL, including any trailing newline.
                String s = new String(datas);
                is.close();
                return s;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (serverListUrl == null) {
            serverListUrl = this.getProperty(ApkInfo.SERVER_LIST_URL);
        }

        return serverListUrl;
    }

    public void setServerListUrl(String svrlurl) {
        serverListUrl = svrlurl;
        this.setProperty(SERVER_LIST_URL, svrlurl);
    }

    public String getWeixinKey() {
        // A missing entry is cached as an empty string, so .config is read at most once per
        // process for this key.
        if (weixinKey == null) {
            String tempk = this.getProperty(ApkInfo.WX_KEY);
            if (tempk == null) {
                tempk = "";
            }
            weixinKey = tempk;
        }
        return weixinKey;
    }

    public void setWeixinKey(final String weixinKey) {
        // Null is stored as "" so the getter's empty default and the stored value agree.
        if (weixinKey == null) {
            this.weixinKey = "";
            this.setProperty(ApkInfo.WX_KEY, "");
        } else {
            this.weixinKey = weixinKey;
            this.setProperty(ApkInfo.WX_KEY, weixinKey);
        }
    }

    public byte getUseIflytek() {
        if (useIflytek == -1) {
            String tempk = this.getProperty(ApkInfo.USE_IFLYTEK);
            if (tempk == null) {
                useIflytek = 0;
            } else {
                // Byte.valueOf throws for stored text that is not a number from -128 to 127.
                useIflytek = Byte.valueOf(tempk);
            }
        }
        return useIflytek;
    }

    public void setUseIflytek(byte useIflytek) {
        this.useIflytek = useIflytek;
        this.setProperty(ApkInfo.USE_IFLYTEK, useIflytek);
    }

    public String getServerUrl() {
        if (serverUrl == null) {
            serverUrl = this.getProperty(ApkInfo.SERVER_URL);
        }

        return serverUrl;
    }

    public void setServerUrl(String svrurl) {
        serverUrl = svrurl;
        this.setProperty(SERVER_URL, svrurl);
    }

    public byte getNewUser() {
        if (newUser == -1) {
            String tempk = this.getProperty(ApkInfo.IS_NEW_USER);
            if (tempk != null) {
                newUser = Byte.valueOf(tempk);
            }
        }

        return newUser;
    }

    public void setNewUser(byte newUser) {
        this.newUser = newUser;
        setProperty(IS_NEW_USER, newUser);
    }

    public boolean isMiniRes() {
        return isMiniRes;
    }

    public boolean isAllInExternal() {
        return isAllResInExternal;
    }

    public int getAgeStatus() {
        return ageStatus;
    }

    public void setAgeStatus(int ageStatus) {
        this.ageStatus = ageStatus;
    }

    public void setRecordUrl(String upload, String down) {
        recordUploadUrl = upload;
        recordDownUrl = down;
    }

    public String getRecordDownUrl() {
        return recordDownUrl;
    }

    public String getRecordUploadUrl() {
        return recordUploadUrl;
    }

    public boolean isOpenResCmpCheck() {
        return openResCmpCheck;
    }

    public void setOpenResCmpCheck(boolean openResCmpCheck) {
        this.openResCmpCheck = openResCmpCheck;
    }

    /**
     * Merges part names from the APK's respart meta-data with those stored in .config, APK entries
     * first and duplicates dropped; for example "1,2" in the APK and "2,3" in .config give [1, 2,
     * 3].
     */
    public ArrayList<String> getResParts() {
        String partInApk = ApkInfo.getInstance().getMetaData(META_KEY_PARTS).toString();
        String partInConfig = this.getProperty(RES_PARTS);
        ArrayList<String> parts = new ArrayList<String>();
        if (partInApk != null) {
            for (String s : partInApk.split(",")) {
                if (parts.indexOf(s) == -1) {
                    parts.add(s);
                }
            }
        }

        if (partInConfig != null) {
            for (String s : partInConfig.split(",")) {
                if (parts.indexOf(s) == -1) {
                    parts.add(s);
                }
            }
        }

        return parts;
    }

    /**
     * parts must be non-empty: values are joined with commas and the trailing comma is cut, so [1,
     * 3] is stored as "1,3", while an empty list makes substring(0, -1) throw.
     */
    public void setResParts(ArrayList<String> parts) {
        int len = parts.size();
        String value = "";

        for (int i = 0; i < len; ++i) {
            value += parts.get(i);
            value += ",";
        }
        this.setProperty(RES_PARTS, value.substring(0, value.length() - 1));
    }

    /**
     * Because getResParts already includes the APK parts, saving here also copies them into
     * .config.
     */
    public void addPart(String part) {
        ArrayList<String> parts = this.getResParts();
        if (parts.indexOf(part) == -1) {
            parts.add(part);
            this.setResParts(parts);
        }
    }

    /**
     * Returns the highest part number; for parts "1", "3", "2" this is 3, an empty list gives
     * Integer.MIN_VALUE, and a non-numeric part name throws NumberFormatException.
     */
    public int getDownPart() {
        ArrayList<String> parts = this.getResParts();
        int max = Integer.MIN_VALUE;

        for (String s : parts) {
            if (max < Integer.valueOf(s)) {
                max = Integer.valueOf(s);
            }
        }
        return max;
    }

    public String getNativeVerInAPK() {
        return ApkInfo.getInstance().getMetaData(META_KEY_NATIVEVER).toString();
    }

    /**
     * The native version is kept in SharedPreferences named after the package, not in .config, and
     * reads "0" until setNativeVer stores one.
     */
    public String getNativeVersion() {
        SharedPreferences sp = NetGameApp.getInstance().getSharedPreferences(this.getPackageName(), Activity.MODE_PRIVATE);
        String ver = sp.getString(META_KEY_NATIVEVER, "0");
        return ver;
    }

    /**
     * Parses the stored native version as a short, so a value such as "1.2" throws
     * NumberFormatException.
     */
    public short getNativeVer() {
        SharedPreferences sp = NetGameApp.getInstance().getSharedPreferences(this.getPackageName(), Activity.MODE_PRIVATE);
        String ver = sp.getString(META_KEY_NATIVEVER, "0");
        if (ver == "0") {
            return Short.valueOf(ver);
        }

        return Short.valueOf(ver);
    }

    public void setNativeVer(String ver) {
        SharedPreferences sp = NetGameApp.getInstance().getSharedPreferences(this.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(META_KEY_NATIVEVER, ver);
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit();
    }

    public void setDownPart(String part) {
        this.addPart(part);
    }

    /**
     * Stores the URL first so it persists, then posts MSG_DOWNPART to GameHandler with the part
     * number and a {name, url} pair read back from the field just set.
     */
    public void callPartDown(int part, String name, String url) {
        this.setPart2URL(url);
        GameHandler.getInstance().postMsg(GameHandler.MSG_DOWNPART, part, new String[]{name, this.getPart2URL()});
    }

    public String getApkCheckUrl() {
        return "http://netcheck.example/xiyou/apk.php?reqType=";
    }

    /**
     * Returns three display strings in fixed order: APK versionName (falling back to the
     * versionCode text), native version, resource version.
     */
    public String[] getVerText() {
        String[] vers = new String[3];
        try {
            vers[0] = NetGameApp.getInstance().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            vers[0] = this.getApkVer();
            e.printStackTrace();
        }
        vers[1] = this.getNativeVersion();
        vers[2] = String.valueOf(this.getResVer());
        return vers;
    }

    /**
     * Builds a parameter string where split precedes every key, so with "&" it starts
     * "&apkVersion=12&resVersion=3&..." and ends with app_id, which has no trailing separator.
     */
    public String getApkInfoURL(String split) {
        StringBuilder result = new StringBuilder();
        String ressizeTmp = "60";
        try {
            AssetManager am = NetGameApp.getInstance().getApplicationContext().getAssets();
            InputStreamReader isr = new InputStreamReader(am.open(LT_GAME_APKTYPE));
            BufferedReader br = new BufferedReader(isr);
            // apkType takes the first line of the apksize asset, or "60" when the asset cannot be
            // read; an empty asset gives null, which StringBuilder appends as the text "null".
            ressizeTmp = br.readLine();
            br.close();
            isr.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            result.append(split);
            result.append("apkVersion=").append(Uri.encode(this.getApkVer())).append(split);
            result.append("resVersion=").append(this.getResVer()).append(split);
            result.append("soVerInAPK=").append(Uri.encode(this.getNativeVerInAPK())).append(split);
            result.append("soVersion=").append(Uri.encode(this.getNativeVersion())).append(split);
            result.append("apkType=").append(ressizeTmp).append(split);
            // The same channel id is sent under both channelId and channel_id, reading the cha.pro
            // asset twice.
            result.append("channelId=").append(getChannelId()).append(split);
            result.append("channel_id=").append(getChannelId()).append(split);
            result.append("app_id=").append("YOUR_APP_ID");
        }
        return result.toString();
    }

    /**
     * All persisted settings share one properties file, extendPath plus ".config", so values move
     * with the extend path.
     */
    public String getProperty(String key) {
        return FileUtil.getProperty(this.extendPath + ApkInfo.PRO_FILE, key);
    }

    public void setProperty(String key, Object value) {
        // String.valueOf turns a null value into the text "null", which later reads return as that
        // string rather than null.
        FileUtil.setProperty(this.extendPath + ApkInfo.PRO_FILE, key, String.valueOf(value));
    }

    /**
     * Returns null when the package lookup fails; callers that call toString on the result then
     * throw NullPointerException.
     */
    public Object getMetaData(String key) {
        Object value = null;
        try {
            ApplicationInfo appInfo = NetGameApp.getInstance().getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }
}
