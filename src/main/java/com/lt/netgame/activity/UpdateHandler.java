/*
 * Runs the launcher's startup and update sequence as a chain of messages on one Android Handler,
 * where each step either refreshes the Update screen or does its work and then posts the code of
 * the next step. From MSG_INIT the flow checks network and storage, may extract the bundled
 * assets, makes sure the native library is extracted, and then asks the server for update
 * information. Depending on updateFlag, it downloads and then unzips, patches or offers to install
 * a package, or goes on to the resource completeness check, which compares an index file with
 * local files and fetches the missing ones before MSG_START_GAME opens Game. Blocking file work
 * runs on new threads, and downloads report through async HTTP callbacks; both come back only
 * through postMsg. Progress is shared across steps through the ApkInfo and DownInfo singletons,
 * and errors and retries are passed to the Update activity as subcodes.
 */
package com.lt.netgame.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.lt.netgame.NetGameApp;
import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.DeviceInfo;
import com.lt.netgame.util.DownInfo;
import com.lt.netgame.util.FileUtil;
import com.lt.netgame.util.HttpUtil;
import com.lt.netgame.util.LTLog;
import com.lt.netgame.util.PluginUtil;
import com.lt.netgame.util.UpdatePatcher;
import com.solrolin.xiyou.install.R;
import com.norvofen.union.Norvofen;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zeroturnaround.zip.commons.IOUtils;

/**
 * Each case in handleMessage either forwards UI state to the Update activity or starts one step
 * that ends by posting the code of the next step. The order of the sequence therefore lives in the
 * doXxx methods, not in one central table.
 */
public class UpdateHandler extends Handler
{
    /**
     * The step codes (1000 to 7000) are sent as Message.what values. The hundreds digit groups
     * them: 300x is the full update download, 400x the resource completeness check, and 600x the
     * part packages.
     */
    public static final int MSG_INIT = 1000;
    public static final int MSG_UNZIP_APK = 2000;

    public static final int MSG_UPDATE = 3000;
    public static final int MSG_UPDATE_DOWN = 3001;
    public static final int MSG_UPDATE_UNZIP = 3002;

    public static final int MSG_COMP_INIT = 4000;
    public static final int MSG_COMP_DOWN_INDEX = 4001;
    public static final int MSG_COMP_CHECK_LIST = 4002;
    public static final int MSG_COMP_DOWN_MISS = 4003;

    /**
     * A MSG_DOWN_PART message must carry three strings (part index, local file name, download
     * URL). MSG_UNZIP_PART must carry two (part index, zip path); handleMessage reads them by
     * position.
     */
    public static final int MSG_DOWN_PART = 6000;
    public static final int MSG_UNZIP_PART = 6001;

    public static final int MSG_START_GAME = 5000;
    public static final int MSG_CHECK_SO = 7000;

    /**
     * Among the error codes, only MSG_ERROR is sent as a what value. The 10x subcodes below travel
     * in intarr[0] and are handed unchanged to Update.notifyError, together with any strings, such
     * as the storage check result for MSG_ERROR_SD_ERROR.
     */
    public static final int MSG_ERROR = 100;
    public static final int MSG_ERROR_SD_ERROR = 101;
    public static final int MSG_ERROR_UNZIP_APK = 102;
    public static final int MSG_ERROR_DEFAULT = 111;

    /**
     * Only MSG_RETRY is dispatched; the 20x subcodes ride in intarr[0]. Several carry strings:
     * DOWN_WARNNING the formatted size warning, INSTALL_APK the prompt text and the APK path,
     * UPDATEUNZIP_ERROR the zip path, DOWN_MISS_FAIL the names still missing, DOWN_PART_FAIL part,
     * name and URL, and UNZIP_PART part and zip.
     */
    public static final int MSG_RETRY = 200;
    public static final int MSG_RETRY_DOWN_WARNNING = 201;
    public static final int MSG_RETRY_CHECKUPDATE_ERROR = 202;
    public static final int MSG_RETRY_NET_ERROR = 203;
    public static final int MSG_RETRY_INSTALL_APK = 204;
    public static final int MSG_RETRY_UPDATEDOWN_ERROR = 205;
    public static final int MSG_RETRY_UPDATEUNZIP_ERROR = 206;
    public static final int MSG_RETRY_DOWN_MISS_FAIL = 207;
    public static final int MSG_RETRY_DOWN_INDEX_FAIL = 208;
    public static final int MSG_RETRY_DOWN_PART_FAIL = 209;
    public static final int MSG_RETRY_UNZIP_PART = 210;
    public static final int MSG_RETRY_TIP_APK_UPADTE = 211;
    public static final int MSG_RETRY_UPDATEDOWN_APK_SD_ERROR = 212;

    /**
     * MSG_REFRESH itself does nothing in handleMessage. The 30x codes each map to one Update
     * refresh call, so worker threads can change the UI only by posting one of these.
     */
    public static final int MSG_REFRESH = 300;
    public static final int MSG_REFRESH_NET_LOCK = 301;
    public static final int MSG_REFRESH_UPDATE_TEXT = 302;
    public static final int MSG_REFRESH_UPDATE_PROGRESS_BAR = 303;
    public static final int MSG_REFRESH_APP_TOAST = 304;
    public static final int MSG_REFRESH_UPDATE_VERSION_TEXT = 305;

    /**
     * Log tag shared by every LTLog call in this class.
     */
    private static final String TAG = "NetGame UpdateHandler";
    /**
     * Set once by getInstance. Handler's no-arg constructor binds to the Looper of the
     * constructing thread, so the thread that first calls getInstance is the one on which
     * handleMessage and every doXxx started from it run.
     */
    private static UpdateHandler instance = null;
    /**
     * One formatter shared by all progress callbacks. Each callback sets its digit and grouping
     * options again before formatting, because the minimum integer digits depend on the current
     * total size.
     */
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Lazily creates the handler on the first call and returns the same object afterwards. Later
     * calls from worker threads get the existing instance without rebinding it.
     */
    public static UpdateHandler getInstance()
    {
        if (null == instance)
        {
            instance = new UpdateHandler();
            LTLog.i(TAG, "Update Handler Init!");
        }

        return instance;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // Either array may be null. postMsg stores a key only for a non-empty array, so a code
        // sent through the int overload with no strings arrives with info null. Each case reads
        // only the array its sender fills; for example, MSG_REFRESH_NET_LOCK reads intarrs[0] and
        // ignores info.
        int[] intarrs = msg.getData().getIntArray("handlerInfoIntArray");
        String[] info = msg.getData().getStringArray("handlerInfoStringArray");

        // Step cases queue their UI refresh messages before calling the doXxx method. Those
        // refreshes are therefore handled before any message a worker thread or download callback
        // posts later.
        switch (msg.what)
        {
            // First step of the chain. doCheckInit ends by posting MSG_UNZIP_APK, MSG_CHECK_SO, a
            // network retry or a storage error.
            case MSG_INIT:
                // 检测网络状况，检测SD卡目录权限
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_check_netandsd);
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR, -1);// 显示滚动条
                doCheckInit();
                break;
            // Reached after init or after the bundled assets are extracted. doCheckSO either skips
            // straight to MSG_START_GAME or ends by posting MSG_UPDATE.
            case MSG_CHECK_SO:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_unzip_so);
                postMsg(MSG_REFRESH_UPDATE_VERSION_TEXT, null, ApkInfo.getInstance().getVerText());// 刷新版本号
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR, -1);// 显示滚动条
                doCheckSO();
                break;
            // After the assets are extracted, doUnzipAPK posts MSG_CHECK_SO, so the native library
            // check always follows extraction.
            case MSG_UNZIP_APK:
                // 解压内置资源包
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_unzip_apk);
                postMsg(MSG_REFRESH_UPDATE_VERSION_TEXT, null, ApkInfo.getInstance().getVerText());// 刷新版本号
                doUnzipAPK();
                break;
            // This case is reached after the SO check and again after every resource unzip. The
            // version text is refreshed each time because the recorded versions may have just
            // changed.
            case MSG_UPDATE:
                // 检测是否有更新
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_check_update);
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR, -1);// 显示滚动条
                postMsg(MSG_REFRESH_UPDATE_VERSION_TEXT, null, ApkInfo.getInstance().getVerText());// 刷新版本号
                doGetUpdateInfo();
                break;
            case MSG_UPDATE_DOWN:
                // 下载更新文件
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_zip);
                doDownUpdate();
                break;
            // info[0] is the full path of the downloaded resource zip; doDownUpdateOk supplies it
            // through postMsg(MSG_UPDATE_UNZIP, null, result).
            case MSG_UPDATE_UNZIP:
                // 解压GAME资源包
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_unziping);
                // info[0] : GAME资源包文件路径
                doUnZIP(info[0]);
                break;
            // Entry to the completeness check. It is posted when the server reports nothing newer
            // (updateFlag 0) and after a successful SO update.
            case MSG_COMP_INIT:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_check_complete);
                postMsg(MSG_REFRESH_UPDATE_VERSION_TEXT, null, ApkInfo.getInstance().getVerText());// 刷新版本号
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR, -1);// 显示滚动条
                // 在资源校验中进行差异下载
                doCheckCompInit();
                break;
            // Posted once the index file is on disk, either found by doCheckCompInit or just
            // downloaded and renamed by doCheckCompDownIndex.
            case MSG_COMP_CHECK_LIST:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_check_complete);
                // 对比差异
                doCheckCompList();
                break;
            // Also posted by doCheckCompList when the index cannot be opened or read, so a damaged
            // index is fetched again.
            case MSG_COMP_DOWN_INDEX:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_index);
                // 下载差异列表文件
                doCheckCompDownIndex();
                break;
            // info lists the missing paths relative to the resource directory, as collected by
            // doCheckCompList. When it is null or empty, doCheckCompDownMiss goes straight to
            // MSG_START_GAME.
            case MSG_COMP_DOWN_MISS:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_miss);
                // 进行差异下载
                // info[] : 缺失的文件列表
                doCheckCompDownMiss(info);
                break;

            // Unlike the other steps, the part download is not posted by any step in this class;
            // it needs its three strings from whoever posts MSG_DOWN_PART.
            case MSG_DOWN_PART:
                // 下载分包文件
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_part);
                // info[0] : 分包索引信息
                // info[1] : 文件本地保存名称
                // info[2] : 下载URL
                doDownPart(info[0], info[1], info[2]);
                break;
            // Posted by doDownPart with the part index and the full path of the finished zip.
            case MSG_UNZIP_PART:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_unziping);
                // 解压分包文件
                // info[0] : 分包索引信息
                // info[1] : 解压文件本地有效路径
                doUnzipPart(info[0], info[1]);
                break;

            case MSG_START_GAME:
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_allok_start_game);
                postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR, -1);// 显示滚动条
                // Do Start Game
                doStart();
                break;

            case MSG_REFRESH:
                break;

            case MSG_REFRESH_UPDATE_TEXT:
                Update.getInstance().refreshProText(intarrs, info);
                break;

            // Any value other than 1 unlocks. doGetUpdateInfo sends 1 from onStart and 0 from its
            // finally block or from doFaild, so every finished request releases the lock.
            case MSG_REFRESH_NET_LOCK:
                // 刷新顶部网络锁定状态（刷新网络，重试完毕看是否关闭网络锁定状态）
                // intarr[0] :重新锁定/解除网络 1/0
                Update.getInstance().refreshNetLock(intarrs[0] == 1);
                break;

            // Receives -1 for the spinner or a 0 to 100 percentage computed in the download
            // callbacks.
            case MSG_REFRESH_UPDATE_PROGRESS_BAR:
                // intarrs[0] : 进度值，-1 显示滚动条
                Update.getInstance().refreshProBar(intarrs[0]);
                break;

            case MSG_REFRESH_APP_TOAST:
                Update.getInstance().showToast(intarrs, info);
                break;

            case MSG_REFRESH_UPDATE_VERSION_TEXT:
                Update.getInstance().refreshVerText(info);
                break;

            // intarrs[0] must be present, since both MSG_ERROR and MSG_RETRY are always posted
            // through the int overload here; info may be null.
            case MSG_ERROR:
                Update.getInstance().notifyError(intarrs[0], info);
                break;

            // What each retry subcode does when the user confirms is decided in
            // Update.notifyRetry, which receives the subcode and its strings.
            case MSG_RETRY:
                Update.getInstance().notifyRetry(intarrs[0], info);
                break;

            default:
                break;
        }
    }

    // -----------------------------------------------------------
    /** 启动游戏 */
    private void doStart()
    {
        // Builds the Intent that starts Game from the Update activity. FLAG_ACTIVITY_CLEAR_TOP
        // removes activities above an existing Game instance in the task instead of stacking a
        // second one.
        Intent gameIntent = new Intent(Update.getInstance(), Game.class);
        // The transition animation is applied to Update before the new activity starts.
        gameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityUtil.zoomAnim(Update.getInstance());
        // 若走平台SDK的方式，login需要启动传递过去
        if (Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "access_platform", "unknow").equals("tencent"))
        {
            // Runs only when the access_platform value checked above matches. The extras Update
            // was launched with are then copied unchanged into the Game intent; for any other
            // platform value Game starts without them.
            Bundle extras = Update.getInstance().getIntent().getExtras();
            if (null != extras)
            {
                gameIntent.putExtras(extras);
            }
        }

        // Update is finished right after starting Game, so pressing back from the game does not
        // return to the update screen.
        Update.getInstance().startActivity(gameIntent);
        Update.getInstance().finish();
    }

    // -----------------------------------------------------------
    /** 初始化数据 */
    private void doCheckInit()
    {
        // Runs on a new thread because it queries network state and storage. Its only output is
        // the next message it posts.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // With no usable network, none of the storage or extraction checks run; the user
                // is offered a retry through MSG_RETRY_NET_ERROR.
                if (DeviceInfo.getNetWorkType() == DeviceInfo.NETWORKTYPE_INVALID)
                {
                    // 网络错误
                    // 是否重试 Yes OK || No Exit
                    postMsg(MSG_RETRY, MSG_RETRY_NET_ERROR);
                }
                else
                {
                    // 检测扩展目录权限
                    String result = ApkInfo.getInstance().checkExtendPath();
                    // checkExtendPath returns "OK" on success or a text that is sent unchanged as
                    // info[0] of MSG_ERROR_SD_ERROR, so the UI can show why the storage check
                    // failed.
                    if ("OK".equals(result))
                    {
                        // Old update leftovers are cleaned before deciding on extraction, and only
                        // after the storage path is confirmed usable.
                        ApkInfo.getInstance().checkDelOldUpdate();

                        // 判断是否需要版本解压
                        if (ApkInfo.getInstance().isNeedUnzipAPK())
                        {
                            // Both branches meet at MSG_CHECK_SO, because doUnzipAPK itself posts
                            // MSG_CHECK_SO after a successful extraction.
                            postMsg(MSG_UNZIP_APK, null);
                        }
                        else
                        {
                            postMsg(MSG_CHECK_SO, null);
                        }
                    }
                    else
                    {
                        // SD卡权限错误
                        // 是否重试 Yes reInit || No Exit
                        postMsg(MSG_ERROR, MSG_ERROR_SD_ERROR, result);
                    }
                }
            }
        }).start();
    }

    /**
     * A non-null Game.getInstance(1) short-circuits the whole update check: the game starts
     * straight away, without querying the server, when the library is already loaded in this
     * process.
     */
    private void doCheckSO()
    {
        // 判断运行时SO库是否已加载
        if (Game.getInstance(1) != null)
        {
            // SO库已加载过,直接启动游戏
            postMsg(MSG_START_GAME, null);
        }
        else
        {
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    // Both version strings are parsed with Short.valueOf. A value that is not a
                    // number throws NumberFormatException, which is not caught here, so the thread
                    // ends without posting a next step.
                    short nativeVerInApk =
                            Short.valueOf(ApkInfo.getInstance().getNativeVerInAPK()).shortValue();
                    short nativeVerInCfg =
                            Short.valueOf(ApkInfo.getInstance().getNativeVersion()).shortValue();
                    // Example: the APK carries native version 5 and the recorded version is 4, so
                    // 5 <= 4 fails and the library is extracted again and 5 recorded. After an SO
                    // patch records 6, the check passes while the library file exists.
                    if (FileUtil.checkNativeExists("Game")
                            && nativeVerInApk <= nativeVerInCfg)
                    {
                        // 已解压SO库并且版本不低于APK内的版本
                        postMsg(MSG_UPDATE, null);
                    }
                    else
                    {
                        // 解压SO库
                        try
                        {
                            // The new version is recorded only after unzipSO returns normally. A
                            // failed extraction keeps the old recorded version, so the check
                            // extracts again on the next launch.
                            FileUtil.unzipSO("Game", ApkInfo.getInstance().getExtendLibPath());
                            ApkInfo.getInstance().setNativeVer("" + nativeVerInApk);
                            postMsg(MSG_UPDATE, null);
                        }
                        catch (IOException e)
                        {
                            // 解压SO库出错
                            postMsg(MSG_ERROR, MSG_ERROR_DEFAULT);
                        }
                    }
                }
            }).start();

        }
    }

    /** 释放APK内资源 */
    private void doUnzipAPK()
    {
        // Extraction runs off the handler thread. Success and failure each post exactly one
        // follow-up message.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // The "start" and "unzipApk" markers bracket extraction. saveUnzipAPK is
                    // reached only after unzipAssets returns, so a partial extraction is never
                    // recorded as done.
                    HttpUtil.logToServer("start");
                    // 解压内置资源包
                    FileUtil.unzipAssets(ApkInfo.getInstance().getExtendResPath());
                    // 记录内置资源已解压
                    ApkInfo.getInstance().saveUnzipAPK();
                    HttpUtil.logToServer("unzipApk");
                    postMsg(MSG_CHECK_SO, null);
                    
                }
                catch (Exception e)
                {
                    // Catching Exception also covers runtime failures inside unzipAssets, so any
                    // failure during extraction ends in MSG_ERROR_UNZIP_APK rather than a silent
                    // stop.
                    e.printStackTrace();
                    // 解压出错
                    // 是否重试 Yes reUnzip || No Exit
                    postMsg(MSG_ERROR, MSG_ERROR_UNZIP_APK);
                }
            }
        }).start();
    }

    /**
     * Requests the update description as JSON. onSuccess stores the server settings in ApkInfo and
     * DownInfo and then posts the next step for updateFlag; every failure overload ends in a
     * check-update retry.
     */
    private void doGetUpdateInfo()
    {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler()
        {
            // The lock is raised when the request starts and is released on each completion path
            // below.
            @Override
            public void onStart()
            {
                super.onStart();
                // 打开网络锁定
                postMsg(MSG_REFRESH_NET_LOCK, 1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // With external storage mounted, the code tries to read a JSON file in the app's
                // files directory. When that file exists, response is replaced by one of its
                // nested objects; when it does not, FileNotFoundException is caught and the server
                // response is used unchanged.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                {
                    // 存在SD卡
                    try
                    {
                        // The file's apkVer, soVer and resVer are checked in that order against
                        // the local versions, and the first one that is newer picks the nested
                        // object.
                        FileInputStream is =
                                new FileInputStream(NetGameApp.getInstance().getFilesDir()
                                        .getPath() + File.separator + "ltnetgametestupdatejson");
                        int len = is.available();
                        byte[] datas = new byte[len];
                        is.read(datas);
                        is.close();
                        String testJSONStr = new String(datas);
                        // ... 使用测试Json数据更新
                        JSONObject testJson = new JSONObject(testJSONStr);
                        int apkVer = testJson.getInt("apkVer");
                        int soVer = testJson.getInt("soVer");
                        int resVer = testJson.getInt("resVer");
                        
                        // 判断版本号
                        if (Integer.valueOf(ApkInfo.getInstance().getApkVer()) < apkVer)
                        {
                            // 安装包需要升级
                            response = testJson.optJSONObject("apkJson");
                        }
                        else if (ApkInfo.getInstance().getResVer() < resVer)
                        {
                            // 资源包需要升级
                            response = testJson.optJSONObject("resJson");
                        }
                        else if (ApkInfo.getInstance().getNativeVer() < soVer)
                        {
                            // 引擎库需要升级
                            response = testJson.optJSONObject("soJson");
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                // getInt and getString throw JSONException for a missing key or a wrong type, so
                // any absent required field goes to the catch below and becomes a check-update
                // retry. The opt calls supply defaults instead.
                try
                {
                    int updateFlag = response.getInt("updateFlag");
                    String downURL = response.getString("resUrl");
                    String isNewUser = response.getString("newUser");
                    String serverUrl = response.getString("gameServerUrl");
                    String serverListUrl = response.getString("serverListUrl");
                    String part2Url = response.getString("part2Url");
                    // Each switch is enabled only when its field equals exactly 1; any other
                    // number leaves it false.
                    boolean openResCheck = false;
                    if (response.getInt("resCmpCheck") == 1)
                    {
                        openResCheck = true;
                    }
                    boolean openPatcUpdate = false;
                    if (response.getInt("patchUpdate") == 1)
                    {
                        openPatcUpdate = true;
                    }
                    boolean openSoPatchUpdate = false;
                    if (response.getInt("soPatchUpdate") == 1)
                    {
                        openSoPatchUpdate = true;
                    }
                    boolean openApkForceUpdate = false;
                    if (response.getInt("apkForceUpdate") == 1)
                    {
                        openApkForceUpdate = true;
                    }
                    // cideng and wx become null when absent. xf defaults to "0" so that
                    // Byte.valueOf below always has a number to parse, whereas a newUser value
                    // outside the byte range throws and ends in the retry.
                    String cidengInfo = response.optString("cideng", null);
                    String weixinkey = response.optString("wx", null);
                    String useiflytek = response.optString("xf","0");
                    // These settings are saved before updateFlag is looked at, so they apply
                    // whichever update path follows, including the no-update case.
                    PluginUtil.saveCidengConfig(cidengInfo);
                    ApkInfo.getInstance().setServerUrl(serverUrl);
                    ApkInfo.getInstance().setServerListUrl(serverListUrl);
                    ApkInfo.getInstance().setPart2URL(part2Url);
                    ApkInfo.getInstance().setOpenResCmpCheck(openResCheck);
                    ApkInfo.getInstance().setNewUser(Byte.valueOf(isNewUser));
                    ApkInfo.getInstance().setDownURL(downURL);
                    ApkInfo.getInstance().setWeixinKey(weixinkey);
                    ApkInfo.getInstance().setUseIflytek(Byte.valueOf(useiflytek));

                    // Flag 1 is a new APK, 2 a resource zip, 3 the native library and 0 means
                    // nothing newer. Any other value posts no next step, and only the finally
                    // block's unlock is sent.
                    switch (updateFlag)
                    {
                        case 1:
                            // apk版本新，需要强制下载并安装apk(扩展版本时可支持软升级)
                            String newVer = response.getString("installVer");
                            // 补丁文件下载路径
                            String patchUrl = response.getString("patchUrl");
                            String patchSize = response.getString("patchSize");
                            String patchName = response.getString("patchName");
                            // 安装包文件路径
                            String installUrl = response.getString("installUrl");
                            String installSize = response.getString("installSize");
                            String installName = response.getString("installName");
                            // patch文件的sha1值
                            String patchSha1 = response.getString("patchSha1");

                            // The patch triple is passed first and the full-installer triple
                            // second. Everywhere the patch cannot be used, the code calls
                            // switchToSecond, which makes the second triple the fallback that
                            // doDownUpdate then downloads.
                            DownInfo.getInstance().setInfo(newVer, patchUrl, patchSize, patchName,
                                    installName, installUrl, installSize, patchSha1);
                            
                            // When apkForceUpdate is 1, the download starts or is preceded by a
                            // size warning. Otherwise the user only gets a tip through
                            // MSG_RETRY_TIP_APK_UPADTE, and nothing is downloaded here.
                            if (openApkForceUpdate == true)
                            {
                                // 扩展升级
                                // 支持patch升级的话，需要确保历史版本得到了apk包的支持
                                if (openPatcUpdate == false)
                                {
                                    // 不起用patch机制，使用软升级机制
                                    DownInfo.getInstance().switchToSecond();
                                }
                                else
                                {
                                    // 起用patch机制.
                                    // 检查文件是否存在,patch机制需要原始路径，当前是否已安装
                                    try
                                    {
                                        // The returned path is discarded; the call only tests that
                                        // the installed APK can be located as a patch base.
                                        // doDownUpdateOk fetches it again before merging.
                                        FileUtil.getApkSrc(ApkInfo.getPackageName());
                                    }
                                    catch (Exception e)
                                    {
                                        // 原始路径Apk不存在.
                                        // 切换成下载完整的Apk安装包
                                        DownInfo.getInstance().switchToSecond();
                                    }
                                }

                                // The warning is shown only off Wi-Fi and only when DownInfo asks
                                // for it. The "$" in the text becomes the size in MB; for example,
                                // a size of 12 turns "$ MB" into "12 MB".
                                if (DownInfo.getInstance().isNeedWanning()
                                        && DeviceInfo.getNetWorkType() != DeviceInfo.NETWORKTYPE_WIFI)
                                {
                                    String msg =
                                            Update.getInstance().getString(
                                                    R.string.lt_netgame_string_apk_wifi_warning);
                                    msg = msg.replace("$", "" + DownInfo.getInstance().getFileSizeMB());
                                    // 需要在wifi环境下更新
                                    // 不是wifi环境并且需要警告
                                    postMsg(MSG_RETRY, MSG_RETRY_DOWN_WARNNING, msg);
                                }
                                else
                                {
                                    // MSG_UPDATE_DOWN is queued ahead of the toast, so
                                    // doDownUpdate starts before the toast message is handled.
                                    postMsg(MSG_UPDATE_DOWN, null);
                                    // 不警告或者是wifi，直接下载
                                    postMsg(MSG_REFRESH_APP_TOAST, R.string.lt_netgame_string_toast_update_apk,
                                            new String[] {});
                                }
                            }
                            else
                            {
                                // 软升级
                                String msg =
                                        Update.getInstance().getString(R.string.lt_netgame_string_apk_update_tips);
                                // A server "tip" replaces the localized text when present. Either
                                // way "$" is replaced by the new version, so "Update to $" with
                                // version 2.1 reads "Update to 2.1".
                                String serverMsg =
                                        response.optString("tip", msg);
                                serverMsg = serverMsg.replace("$", "" + DownInfo.getInstance().getNewVersion());
                                postMsg(MSG_RETRY, MSG_RETRY_TIP_APK_UPADTE, serverMsg);
                            }
                            
                            break;
                        case 2:
                            // 资源包版本新，下载资源包
                            String newVer2 = response.getString("updateVer");
                            String updateUrl = response.getString("updateUrl");
                            String updateSize = response.getString("updateSize");
                            String updateName = response.getString("updateName");

                            // A resource zip has no patch form. The four full-package fields are
                            // null, and switchToSecond is never called on this path.
                            DownInfo.getInstance().setInfo(newVer2, updateUrl, updateSize,
                                    updateName, null, null, null, null);
                            if (DownInfo.getInstance().isNeedWanning()
                                    && DeviceInfo.getNetWorkType() != DeviceInfo.NETWORKTYPE_WIFI)
                            {
                                String msg =
                                        Update.getInstance().getString(
                                                R.string.lt_netgame_string_zip_wifi_warning);
                                msg = msg.replace("$", "" + DownInfo.getInstance().getFileSizeMB());
                                // 需要在wifi环境下更新
                                // 不是wifi环境并且需要警告
                                postMsg(MSG_RETRY, MSG_RETRY_DOWN_WARNNING, msg);
                            }
                            else
                            {
                                postMsg(MSG_UPDATE_DOWN, null);
                                // 不警告或者是wifi，直接下载
                                postMsg(MSG_REFRESH_APP_TOAST, R.string.lt_netgame_string_toast_update_zip,
                                        new String[] {});
                            }
                            break;
                        // The SO update uses the same two-triple layout as the APK: the patch
                        // first and the full library zip second.
                        case 3:
                            // 游戏库版本，SO包版本新
                            String newVer3 = response.getString("soVer");
                            // patch内容
                            String soPatchName = response.getString("soPatchName");
                            String soPatchUrl = response.getString("soPatchUrl");
                            String soPatchSize = response.getString("soPatchSize");
                            String soPatchSha1 = response.getString("soPatchSha1");
                            // SO全量内容
                            String soName = response.getString("soName");
                            String soUrl = response.getString("soUrl");
                            String soSize = response.getString("soSize");

                            // The SO patch SHA1 is passed in the position the APK case uses for
                            // patchSha1, so doDownUpdateOk checks the merged file with
                            // getPatchSHA1 in both cases.
                            DownInfo.getInstance().setInfo(newVer3, soPatchUrl, soPatchSize,
                                    soPatchName, soName, soUrl, soSize, soPatchSha1);

                            // With soPatchUpdate off, the full library is downloaded directly.
                            // Unlike the APK case, no check of the patch base is made here.
                            if (openSoPatchUpdate == false)
                            {
                                // 不起用patch，使用软升级机制
                                DownInfo.getInstance().switchToSecond();
                            }
                            if (DownInfo.getInstance().isNeedWanning()
                                    && DeviceInfo.getNetWorkType() != DeviceInfo.NETWORKTYPE_WIFI)
                            {
                                String msg =
                                        Update.getInstance().getString(
                                                R.string.lt_netgame_string_so_wifi_warning);
                                msg = msg.replace("$", "" + DownInfo.getInstance().getFileSizeMB());
                                // 需要在wifi环境下更新
                                // 不是wifi环境并且需要警告
                                postMsg(MSG_RETRY, MSG_RETRY_DOWN_WARNNING, msg);
                            }
                            else
                            {
                                postMsg(MSG_UPDATE_DOWN, null);
                                // 不警告或者是wifi，直接下载
                                postMsg(MSG_REFRESH_APP_TOAST, R.string.lt_netgame_string_toast_update_so,
                                        new String[] {});
                            }
                            break;
                        // No update is pending, so the flow goes on to the completeness check; old
                        // download files are cleared on this path and after a successful SO
                        // update.
                        case 0:
                            // 一切是最新的，但还是需要检查资源文件的完整性
                            postMsg(MSG_COMP_INIT, null);

                            // 清理旧的下载文件
                            ApkInfo.getInstance().checkDelOldDown();
                            break;
                        default:
                            break;
                    }
                }
                catch (Exception e)
                {
                    // Catches JSON errors, number parse failures and a null response alike. Each
                    // becomes the same check-update retry, and the finally block still sends the
                    // unlock.
                    e.printStackTrace();
                    LTLog.e(TAG, e.getMessage());
                    // 检测更新错误
                    // 是否重试 Yes reCheck || No Exit
                    postMsg(MSG_RETRY, MSG_RETRY_CHECKUPDATE_ERROR);
                }
                finally
                {
                    // 关闭顶部网络锁定
                    postMsg(MSG_REFRESH_NET_LOCK, 0);
                }
            }

            // The JSON handler calls one of these three overloads depending on how the failed
            // response body parsed. All three end in the same retry and unlock.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                doFaild();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONArray errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                doFaild();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                doFaild();
            }

            // Mirrors the catch and finally of onSuccess: a retry prompt first, then the network
            // lock is released.
            private void doFaild()
            {
                // 检测更新错误
                // 是否重试 Yes reCheck || No Exit
                postMsg(MSG_RETRY, MSG_RETRY_CHECKUPDATE_ERROR);
                // 关闭顶部网络锁定
                postMsg(MSG_REFRESH_NET_LOCK, 0);
            }
        };
        // The handler's callbacks drive the rest of the update step; this method returns at once.
        HttpUtil.getUpdateInfo(handler);
    }

    /** 从服务器下载最新数据 */
    private void doDownUpdate()
    {
        // 若下载apk文件，检测扩展支持
        // 若下载资源包或SO库，则分别放在指定目录
        byte downType = DownInfo.getInstance().getDownType();
        // The default download directory is used for every type except APK files when resources
        // live in ROM, which go to an external storage directory instead.
        String tempSave = ApkInfo.getInstance().getExtendDownPath();
        // 资源在ROM中时，APK文件下载到SD卡目录下面
        if (ApkInfo.ResMode.RES_IN_ROM == ApkInfo.getResMode())
        {
            // APK的补丁包和完整包都下载到SD卡
            if (downType == DownInfo.DOWN_APK || downType == DownInfo.DOWN_APKPATCH)
            {

                // 判断有没有内存卡
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                {
                    // Without mounted external storage, an APK download cannot start in ROM mode.
                    // The retry is posted and no download is attempted.
                    postMsg(MSG_RETRY, MSG_RETRY_UPDATEDOWN_APK_SD_ERROR);
                    return;
                }
                // The external path is built as storage root + LT_GAME_PATH + package name +
                // separator + LT_GAME_DOWN_PATH. The same directory is later passed to
                // doDownUpdateOk as savePath, where temp.apk is written.
                tempSave =
                        Environment.getExternalStorageDirectory().getPath() + File.separator
                                + ApkInfo.LT_GAME_PATH + ApkInfo.getPackageName() + File.separator
                                + ApkInfo.LT_GAME_DOWN_PATH;
                FileUtil.checkDirExists(tempSave, true);
            }

        }

        // The final file name appears only after a successful download, because data goes to the
        // temp name first. An existing result therefore means a finished earlier download and
        // skips the network.
        final String result = tempSave + DownInfo.getInstance().getFileName();
        final String savePath = tempSave;
        if (FileUtil.checkFileExists(result, false))
        {
            // doDownUpdateOk runs on its own thread here because the patch cases merge files
            // synchronously before posting.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 已下载，不需再下
                    doDownUpdateOk(savePath, result);
                }
            }).start();
        }
        else
        {
            // The temp file is the target of RangeFileAsyncHttpResponseHandler, which resumes from
            // the bytes already in that file. An interrupted download therefore continues instead
            // of starting over.
            File f = new File(savePath + DownInfo.getInstance().getTempFileName());
            RangeFileAsyncHttpResponseHandler handlerFile =
                    new RangeFileAsyncHttpResponseHandler(f)
                    {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, File file)
                        {
                            LTLog.e(TAG, throwable.getMessage());
                            // 更新或扩展文件下载错误
                            // 是否重试 Yes reDown || No Exit
                            postMsg(MSG_RETRY, MSG_RETRY_UPDATEDOWN_ERROR);
                        }

                        @Override
                        public void onStart()
                        {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file)
                        {
                            // The rename makes the completed file visible under its final name
                            // before the patch or unzip step reads it.
                            FileUtil.rename(file.getPath(), result);
                            doDownUpdateOk(savePath, result);
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize)
                        {
                            super.onProgress(bytesWritten, totalSize);
                            // Example: bytesWritten 51200 and totalSize 1048576 give 50.0 KB and
                            // 1024.0 KB. The total has 4 integer digits, so both are padded to
                            // four and the text reads "0050.00KB/1024.00KB ".
                            String s = "";
                            double byteW = ((float) bytesWritten) / 1024;
                            double totalS = ((float) totalSize) / 1024;
                            int intLen = String.valueOf((int) totalS).length();
                            numberFormat.setGroupingUsed(false);
                            numberFormat.setMinimumIntegerDigits(intLen);
                            numberFormat.setMinimumFractionDigits(2);
                            numberFormat.setMaximumFractionDigits(2);
                            s += numberFormat.format(byteW);
                            s += "KB/";
                            s += numberFormat.format(totalS);
                            s += "KB ";
                            postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_zip, s);
                            // With the same numbers, 51200 * 1.0 / 1048576 * 100 is about 4.88,
                            // which the cast cuts to 4. A total of zero or less shows 0 instead of
                            // dividing.
                            postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR,
                                    (int) (totalSize > 0 ? bytesWritten * 1.0 / totalSize * 100 : 0));
                        }

                    };
            // The URL comes from DownInfo, so after switchToSecond the same method downloads the
            // full package instead of the patch.
            HttpUtil.downFile(DownInfo.getInstance().getUrl(), handlerFile, true);
        }
    }

    // 下载完成
    private void doDownUpdateOk(String savePath, String result)
    {
        // Called with the download directory and the full path of the finished file; the next step
        // depends on the type DownInfo currently holds. A type not listed below posts nothing.
        byte downType = DownInfo.getInstance().getDownType();
        switch (downType)
        {
            // The int overload of postMsg carries only the toast's string id, so the toast arrives
            // with no strings.
            case DownInfo.DOWN_RESZIP:
                // 资源包下载完成，开始解压
                postMsg(MSG_UPDATE_UNZIP, null, result);
                postMsg(MSG_REFRESH_APP_TOAST, R.string.lt_netgame_string_toast_start_unzip);
                break;
            case DownInfo.DOWN_APKPATCH:
            {
                // patch补丁包 获取路径
                String tmpApk = savePath + "temp.apk";
                // The merged APK is written to temp.apk in the same directory as the patch. Any
                // earlier output is deleted first, so a failed merge cannot leave an older result
                // to install.
                if (FileUtil.checkFileExists(tmpApk, false))
                {
                    FileUtil.delFile(tmpApk, false, null, null);
                }

                // 合并
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_package_apk);
                String oldApk = null;
                boolean patchApk = true;
                try
                {
                    // The installed APK path is the base the patch is applied to; oldApk stays
                    // null if the lookup throws.
                    oldApk = FileUtil.getApkSrc(ApkInfo.getPackageName());
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    // 不可能出现该异常，因为在这之前执行过一次获取APK路径的方法，不成功就跳转出此处，不执行到此代码
                    e.printStackTrace();
                }
                if (oldApk == null)
                {
                    patchApk = false;// 出现问题的保护，但不可能存在
                }

                if (patchApk)
                {
                    // Arguments are the old APK, the output file, the downloaded patch and the
                    // expected SHA1. The result is false when the merge or the hash check fails.
                    patchApk = UpdatePatcher.patcherFile(oldApk, tmpApk, result, DownInfo.getInstance().getPatchSHA1());
                }

                // On success the install prompt carries the message in info[0] and temp.apk in
                // info[1]; the downloaded patch file itself is not installed.
                if (patchApk)
                {
                    // 刷新提示
                    postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_package_apk_suc);
                    // 安装
                    String msg =
                            Update.getInstance().getString(
                                    R.string.lt_netgame_string_install_new_apk);
                    msg = msg.replace("$", "" + DownInfo.getInstance().getNewVersion());
                    postMsg(MSG_RETRY, MSG_RETRY_INSTALL_APK, msg, tmpApk);// 整合的完整APK结果在临时路径上
                }
                else
                {
                    // 合并失败
                    postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_package_apk_faild);
                    FileUtil.delFile(tmpApk, false, null, null);

                    // After a failed merge, DownInfo is switched to the full package, so a retry
                    // of doDownUpdate fetches and installs the complete APK rather than the same
                    // patch.
                    DownInfo.getInstance().switchToSecond();
                    postMsg(MSG_RETRY, MSG_RETRY_UPDATEDOWN_ERROR);
                }

                break;
            }
            case DownInfo.DOWN_APK:
            {
                // A full APK is offered for installation directly from the downloaded file. Its
                // path, result, goes in info[1] as in the patch case.
                String msg =
                        Update.getInstance().getString(
                                R.string.lt_netgame_string_install_new_apk);
                msg = msg.replace("$", "" + DownInfo.getInstance().getNewVersion());
                postMsg(MSG_RETRY, MSG_RETRY_INSTALL_APK, msg, result);
                break;
            }
            // SO patch更新
            case DownInfo.DOWN_SOPATCH:
            {
                // The merged library is built in the default download directory, whatever savePath
                // was, because the RES_IN_ROM redirect applies only to APK types.
                String tmpSo = ApkInfo.getInstance().getExtendDownPath() + "temp.so";
                if (FileUtil.checkFileExists(tmpSo, false))
                {
                    FileUtil.delFile(tmpSo, false, null, null);
                }

                // 合并
                postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_package_so);

                // 合并前确保SO库的存在
                try
                {
                    // The bundled library is extracted again so the patch has a base file. An
                    // extraction error is only printed, and the merge below is still tried.
                    FileUtil.unzipSO("Game", ApkInfo.getInstance().getExtendLibPath());
                }
                catch (IOException e)
                {
                    // 此处解压SO库出错，不终止合并
                    e.printStackTrace();
                }
                // 在进行合并之前先更新所记录的本地原始SO版本号
                ApkInfo.getInstance().setNativeVer(ApkInfo.getInstance().getNativeVerInAPK());
                // The version recorded just above is the APK's own native version, matching the
                // freshly extracted base. If the merge fails, the recorded version still describes
                // the library on disk.
                boolean patchSo =
                        UpdatePatcher.patcherFile(FileUtil.getNativePath("Game"), tmpSo,
                                result, DownInfo.getInstance().getPatchSHA1());

                if (patchSo)
                {
                    // 安装
                    try
                    {
                        // The new version is recorded only after copySO succeeds. A copy failure
                        // deletes the temporary library and falls back to the full download
                        // without asking the user.
                        FileUtil.copySO("Game", tmpSo);
                        // 合并SO文件成功,记录新版本号
                        ApkInfo.getInstance().setNativeVer(DownInfo.getInstance().getNewVersion());
                        postMsg(MSG_COMP_INIT, null);

                        ApkInfo.getInstance().checkDelOldDown();
                    }
                    catch (IOException e)
                    {
                        LTLog.printStackTrace(e);
                        FileUtil.delFile(tmpSo, false, null, null);
                        // 整合SO库时文件操作失败
                        // 切换为软升级，下载完整SO文件
                        DownInfo.getInstance().switchToSecond();
                        // MSG_UPDATE_DOWN is posted directly rather than as a retry, so the full
                        // library download starts at once.
                        postMsg(MSG_UPDATE_DOWN, null);
                    }
                }
                else
                {
                    FileUtil.delFile(tmpSo, false, null, null);
                    // 合并失败
                    // 方案，切换为软升级，下载完整SO文件
                    DownInfo.getInstance().switchToSecond();
                    postMsg(MSG_UPDATE_DOWN, null);
                }
                break;
            }
            // The downloaded full library zip is extracted into the native data path. The version
            // is recorded and the completeness check starts only if extraction succeeds; otherwise
            // a default error is raised.
            case DownInfo.DOWN_SO:
                // 解压扩展库文件
                boolean decompress = FileUtil.unZip(result, FileUtil.getNativeDataPath());
                if (decompress)
                {
                    // 解压文件成功，记录新版本号
                    ApkInfo.getInstance().setNativeVer(DownInfo.getInstance().getNewVersion());
                    postMsg(MSG_COMP_INIT, null);

                    ApkInfo.getInstance().checkDelOldDown();
                }
                else
                {
                    postMsg(MSG_ERROR, MSG_ERROR_DEFAULT);
                }
                break;
        }
    }

    /** 解压下载的游戏资源包 */
    private void doUnZIP(final String zip)
    {
        // Unzips a downloaded resource package off the handler thread. The zip is deleted only
        // after it has been extracted.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Files go into the same resource directory the bundled assets were extracted to,
                // overwriting those with the same names.
                if (FileUtil.unZip(zip, ApkInfo.getInstance().getExtendResPath()))
                {
                    FileUtil.delFile(zip, false, null, null);
                    // The new resource version is parsed with Short.valueOf from the version
                    // string DownInfo received from the server.
                    ApkInfo.getInstance().setResVer(
                            Short.valueOf(DownInfo.getInstance().getNewVersion()).shortValue());
                    // Running MSG_UPDATE again asks the server anew with the raised resource
                    // version. The sequence moves on to the completeness check only once the
                    // server answers updateFlag 0.
                    postMsg(MSG_UPDATE, null);
                }
                else
                {
                    // 解压出错
                    // 是否重试 Yes reUnzip || No Exit
                    // string[0] : 要被解压的资源包文件路径
                    postMsg(MSG_RETRY, MSG_RETRY_UPDATEUNZIP_ERROR, zip);
                }
            }
        }).start();
    }

    // -----------------------------------------------------------
    private void doCheckCompInit()
    {
        // When completeness checking is turned off, the game starts without reading any index.
        // With it on, an index file already on disk is reused instead of being downloaded.
        if (ApkInfo.getInstance().isOpenResCmpCheck())
        {
            // 开启资源完整性校验
            if (!FileUtil.checkFileExists(ApkInfo.getInstance().getUpdateFileIndex(), false))
            {
                // 不存在索引文件，下载
                postMsg(MSG_COMP_DOWN_INDEX, null);
            }
            else
            {
                // 存在索引文件，继续进行校验
                postMsg(MSG_COMP_CHECK_LIST, null);
            }
        }
        else
        {
            // Skips the index download and the file comparison entirely.
            postMsg(MSG_START_GAME, null);
        }
    }

    /**
     * Reads the index on a worker thread and compares the listed file names with files in the
     * resource directory. The result is MSG_COMP_DOWN_MISS with the missing names, MSG_START_GAME,
     * or a fresh index download on any read error.
     */
    private void doCheckCompList()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Stays true only when the loop and close finish without an exception. The finally
                // block uses it to choose the index re-download.
                boolean OK = true;
                DataInputStream dis = null;
                try
                {
                    // Reads getUpdateFileIndex, the same path doCheckCompDownIndex renames its
                    // download to.
                    dis =
                            new DataInputStream(new FileInputStream(ApkInfo.getInstance()
                                    .getUpdateFileIndex()));
                    // parts holds the part numbers as strings, so the short read from the file is
                    // converted with String.valueOf before indexOf.
                    ArrayList<String> parts = ApkInfo.getInstance().getResParts();
                    ArrayList<String> losts = new ArrayList<String>();
                    // The header is a short count of parts. Each part then has a short part
                    // number, a short file count and a long byte length, followed by that many UTF
                    // names.
                    int partCount = dis.readShort();
                    int part;
                    int partFileCount;
                    long offset;
                    String file;
                    // A part not in the list is passed over by skipping its long value in bytes.
                    // Example: with parts ["1","3"], part 2 with a long of 40 skips 40 bytes of
                    // names, and reading resumes at the next part header.
                    for (int i = 0; i < partCount; i++)
                    {
                        // 读取PART序号，该序号与ResPart内所存序号对应
                        part = dis.readShort();
                        // 读取文件个数
                        partFileCount = dis.readShort();
                        // 读取偏移
                        offset = dis.readLong();
                        // 判断该项是否需要读取
                        if (parts.indexOf(String.valueOf(part)) == -1)
                        {
                            // 该Part不被需要，略过
                            dis.skip(offset);
                        }
                        else
                        {
                            // 依次读取文件名称,并进行比对，不存在则记录
                            for (int j = 0; j < partFileCount; j++)
                            {
                                // readUTF reads a two-byte length followed by modified UTF-8 text;
                                // each name is a path relative to the resource directory.
                                file = dis.readUTF();
                                // Only existence is checked, not size or content, so a present but
                                // damaged file is not listed as missing.
                                if (!FileUtil.checkFileExists(ApkInfo.getInstance()
                                        .getExtendResPath() + file, false))
                                {
                                    // 文件缺失，记录下来稍后下载
                                    losts.add(file);
                                }
                            }
                        }
                    }
                    // The list is copied to an array because postMsg carries strings as a String
                    // varargs array.
                    if (losts.size() > 0)
                    {
                        // 有丢失的文件，
                        String[] info = new String[losts.size()];
                        for (int i = 0; i < losts.size(); i++)
                        {
                            info[i] = losts.get(i);
                        }
                        // The names go to MSG_COMP_DOWN_MISS as info in index order.
                        postMsg(MSG_COMP_DOWN_MISS, null, info);
                    }
                    else
                    {
                        postMsg(MSG_START_GAME, null);
                    }
                    // The stream is closed only after the next step is posted.
                    dis.close();
                }
                catch (FileNotFoundException e)
                {
                    // 读取文件失败
                    // 需要下载重新下载
                    OK = false;
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    // 文件读取失败
                    OK = false;
                    e.printStackTrace();
                    IOUtils.closeQuietly(dis);
                }
                finally
                {
                    // 重新下载索引文件
                    if (!OK)
                    {
                        // Both a missing index and a truncated one (EOFException is an
                        // IOException) lead here. The index is downloaded again and the comparison
                        // repeats.
                        postMsg(MSG_COMP_DOWN_INDEX, null);
                    }
                }
            }
        }).start();
    }

    private void doCheckCompDownMiss(final String[] losts)
    {
        // A null or empty list means nothing is missing, so the game starts without any download.
        if (losts == null || losts.length == 0)
        {
            postMsg(MSG_START_GAME, null);
        }
        else
        {
            // tmpList starts as every missing name. Each successful download removes its name, so
            // a failure can report only the names that are still missing.
            final ArrayList<String> tmpList = new ArrayList<String>();
            for (String s : losts)
            {
                tmpList.add(s);
            }
            new Thread(new Runnable()
            {
                // index, count and gotFial are fields of the runnable, shared between the loop
                // below and the download callbacks created inside it.
                int index = 0;
                final int count = losts.length;
                boolean gotFial = false;

                @Override
                public void run()
                {
                    // One download is started for each missing name. No new download starts once a
                    // failure callback has set gotFial.
                    while (index < count && !gotFial)
                    {
                        // Example: a name "ui/a.png" downloads to downloadDir + "ui/a.png.lttmp"
                        // and is renamed on success to resourceDir + "ui/a.png".
                        String filepath =
                                ApkInfo.getInstance().getExtendDownPath() + losts[index]
                                        + ".lttmp";
                        File f = new File(filepath);
                        // The directory check gets the full temp file path, so parent folders for
                        // nested names can be handled before the download writes into them.
                        FileUtil.checkDirExists(filepath, true);
                        RangeFileAsyncHttpResponseHandler handler =
                                new RangeFileAsyncHttpResponseHandler(f)
                                {
                                    @Override
                                    public void onProgress(int bytesWritten, int totalSize)
                                    {
                                        super.onProgress(bytesWritten, totalSize);
                                        String s = "";
                                        // Example: with index 1, count 5 and target "a.png.lttmp",
                                        // the text begins "2/5-a.png " and the KB figures are
                                        // added as in doDownUpdate.
                                        s += (index + 1);
                                        s += "/";
                                        s += count;
                                        s += "-";
                                        s +=
                                                getTargetFile().getName().replace(
                                                        ".lttmp", " ");

                                        double byteW = ((float) bytesWritten) / 1024;
                                        double totalS = ((float) totalSize) / 1024;
                                        int intLen = String.valueOf((int) totalS).length();
                                        numberFormat.setGroupingUsed(false);
                                        numberFormat.setMinimumIntegerDigits(intLen);
                                        numberFormat.setMinimumFractionDigits(2);
                                        numberFormat.setMaximumFractionDigits(2);
                                        s += numberFormat.format(byteW);
                                        s += "KB/";
                                        s += numberFormat.format(totalS);
                                        s += "KB ";
                                        postMsg(MSG_REFRESH_UPDATE_TEXT,
                                                R.string.lt_netgame_string_tip_down_miss, s);
                                        postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR,
                                                (int) (totalSize > 0 ? bytesWritten * 1.0
                                                        / totalSize * 100 : 0));
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                            File file)
                                    {
                                        // The name comes from losts[index] as read when the
                                        // callback runs; it is the entry removed from tmpList and
                                        // used for the final path.
                                        String realFile = losts[index];
                                        tmpList.remove(realFile);
                                        String result =
                                                ApkInfo.getInstance().getExtendResPath()
                                                        + realFile;
                                        FileUtil.rename(file.getPath(), result);
                                        // The game starts from the callback that sees index at the
                                        // last position; other successes only rename their files.
                                        if (index == count - 1)
                                        {
                                            // 开始游戏
                                            postMsg(MSG_START_GAME, null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                            Throwable throwable, File file)
                                    {
                                        // 下载资源包出错
                                        // 是否重试 Yes reDown{info} || No KillSelf
                                        // string[] : 保存了所有 ** 需要下载的资源包的资源包名 **
                                        // 记住，不是所有失败的，是需要下载的包（缺少的包组成的集合）
                                        String[] info = new String[tmpList.size()];
                                        for (int i = 0; i < tmpList.size(); i++)
                                        {
                                            info[i] = tmpList.get(i);
                                        }
                                        // The retry carries every name still in tmpList, not just
                                        // the one that failed. A confirmed retry therefore resumes
                                        // with exactly what is still missing.
                                        postMsg(MSG_RETRY, MSG_RETRY_DOWN_MISS_FAIL, info);
                                        // Setting the flag after the retry message stops the loop
                                        // from starting further downloads.
                                        gotFial = true;
                                    }
                                };
                        // Each file's URL is the server base from ApkInfo plus the same relative
                        // name used locally.
                        HttpUtil.downFile(
                                ApkInfo.getInstance().getDownURL() + losts[index], handler,
                                false);
                        // The loop moves on right after starting the request; the callbacks report
                        // completion later.
                        index++;
                    }
                }
            }).start();
        }
    }

    /**
     * Downloads the index through a temp name and only then renames it to the index path.
     * doCheckCompInit never sees a half-written index as present.
     */
    private void doCheckCompDownIndex()
    {
        // 先保存到临时文件
        File f = new File(ApkInfo.getInstance().getExtendDownPath() + "index.res"
                + ".lttmp");
        // Resumable like the other downloads, so a retry continues from an earlier partial
        // index.temp download.
        RangeFileAsyncHttpResponseHandler handler =
                new RangeFileAsyncHttpResponseHandler(f)
                {
                    @Override
                    public void onProgress(int bytesWritten, int totalSize)
                    {
                        super.onProgress(bytesWritten, totalSize);
                        String s = "";
                        double byteW = ((float) bytesWritten) / 1024;
                        double totalS = ((float) totalSize) / 1024;
                        int intLen = String.valueOf((int) totalS).length();
                        numberFormat.setGroupingUsed(false);
                        numberFormat.setMinimumIntegerDigits(intLen);
                        numberFormat.setMinimumFractionDigits(2);
                        numberFormat.setMaximumFractionDigits(2);
                        s += numberFormat.format(byteW);
                        s += "KB/";
                        s += numberFormat.format(totalS);
                        s += "KB ";
                        postMsg(MSG_REFRESH_UPDATE_TEXT, R.string.lt_netgame_string_tip_down_index,
                                s);
                        postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR,
                                (int) (totalSize > 0 ? bytesWritten * 1.0 / totalSize * 100 : 0));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file)
                    {
                        // Renaming onto the index path replaces any unreadable index that caused
                        // this download; the comparison then runs again on the new file.
                        String resultFile = ApkInfo.getInstance().getUpdateFileIndex();
                        FileUtil.rename(file.getPath(), resultFile);
                        postMsg(MSG_COMP_CHECK_LIST, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, File file)
                    {
                        // 下载资源包索引文件错误
                        // 是否重试 Yes reDown || No KillSelf
                        postMsg(MSG_RETRY, MSG_RETRY_DOWN_INDEX_FAIL);
                    }
                };
        // The index is fetched from the server base URL saved from the update response, with the
        // fixed name index.res.
        HttpUtil.downFile(ApkInfo.getInstance().getDownURL() + "index.res", handler, true);
    }

    // -----------------------------------------------------------
    private void doDownPart(final String part, final String fileName, final String url)
    {
        // A part package is stored in the download directory under the caller's file name.
        final String result = ApkInfo.getInstance().getExtendDownPath() + fileName;
        // An existing final file is treated as a finished download and goes straight to unzipping,
        // because downloads only reach this name by rename.
        if (FileUtil.checkFileExists(result, false))
        {
            postMsg(MSG_UNZIP_PART, null, new String[]
            {
                    part, result
            });
        }
        else
        {
            File f = new File(ApkInfo.getInstance().getExtendDownPath() + fileName
                    + ".lttmp");
            RangeFileAsyncHttpResponseHandler handlerFile =
                    new RangeFileAsyncHttpResponseHandler(f)
                    {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, File file)
                        {
                            LTLog.e(TAG, throwable.getMessage());
                            // The retry carries the original part, name and URL, so the same
                            // download can be requested again.
                            postMsg(MSG_RETRY, MSG_RETRY_DOWN_PART_FAIL, new String[]
                            {
                                    part, fileName, url
                            });
                        }

                        @Override
                        public void onStart()
                        {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file)
                        {
                            // After the rename, the same part and full path go to MSG_UNZIP_PART
                            // as in the already-downloaded branch.
                            FileUtil.rename(file.getPath(), result);
                            postMsg(MSG_UNZIP_PART, null, new String[]
                            {
                                    part, result
                            });
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize)
                        {
                            super.onProgress(bytesWritten, totalSize);
                            String s = "";
                            double byteW = ((float) bytesWritten) / 1024;
                            double totalS = ((float) totalSize) / 1024;
                            int intLen = String.valueOf((int) totalS).length();
                            numberFormat.setGroupingUsed(false);
                            numberFormat.setMinimumIntegerDigits(intLen);
                            numberFormat.setMinimumFractionDigits(2);
                            numberFormat.setMaximumFractionDigits(2);
                            s += numberFormat.format(byteW);
                            s += "KB/";
                            s += numberFormat.format(totalS);
                            s += "KB ";
                            postMsg(MSG_REFRESH_UPDATE_TEXT,
                                    R.string.lt_netgame_string_tip_down_part, s);
                            postMsg(MSG_REFRESH_UPDATE_PROGRESS_BAR,
                                    (int) (totalSize > 0 ? bytesWritten * 1.0 / totalSize * 100 : 0));
                        }

                    };
            // The download URL comes from the message, not from ApkInfo or DownInfo.
            HttpUtil.downFile(url, handlerFile, true);
        }
    }

    /**
     * Extracts a part package into the resource directory off the handler thread.
     */
    private void doUnzipPart(final String part, final String zip)
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // On success the zip is deleted and the part is recorded through setDownPart
                // before the game starts. A failure keeps the zip and offers a retry with the same
                // part and path.
                if (FileUtil.unZip(zip, ApkInfo.getInstance().getExtendResPath()))
                {
                    FileUtil.delFile(zip, false, null, null);
                    // 记录该分包已被解压
                    ApkInfo.getInstance().setDownPart(part);
                    // Finishing a part goes straight to starting the game, with no completeness
                    // check.
                    postMsg(MSG_START_GAME, null);
                }
                else
                {
                    // 解压出错
                    // 是否重试 Yes reUnzip || No Exit
                    postMsg(MSG_RETRY, MSG_RETRY_UNZIP_PART, new String[]
                    {
                            part, zip
                    });
                }

            }
        }).start();
    }

    // -----------------------------------------------------------
    public void postMsg(int what, int[] intarr, String... info)
    {
        // Handler.sendMessage may be called from any thread; the message is handled later on the
        // handler's Looper thread in queue order.
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        // Empty arrays are left out just like null ones. handleMessage therefore receives null for
        // a varargs call with no strings.
        if (null != info && info.length > 0)
        {
            bundle.putStringArray("handlerInfoStringArray", info);
        }
        if (null != intarr && intarr.length > 0)
        {
            bundle.putIntArray("handlerInfoIntArray", intarr);
        }
        // The bundle is always attached, so msg.getData() in handleMessage never returns an empty
        // holder.
        msg.setData(bundle);
        // Sends without delay; postMsgDelay differs only in sendMessageDelayed.
        sendMessage(msg);
    }

    /**
     * Builds the same bundle as postMsg but queues the message delay milliseconds later.
     */
    public void postMsgDelay(int what, long delay, int[] intarr, String... info)
    {
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        if (null != info && info.length > 0)
        {
            bundle.putStringArray("handlerInfoStringArray", info);
        }
        if (null != intarr && intarr.length > 0)
        {
            bundle.putIntArray("handlerInfoIntArray", intarr);
        }
        msg.setData(bundle);
        // delay is in milliseconds, as sendMessageDelayed expects.
        sendMessageDelayed(msg, delay);
    }

    /**
     * Wraps v in a one-element array. For example, postMsg(MSG_RETRY, MSG_RETRY_NET_ERROR) sends
     * what 200 with intarr [203] and no strings. A null second argument cannot be an int, so
     * postMsg(code, null) picks the int[] overload.
     */
    public void postMsg(int what, int v, String... info)
    {
        postMsg(what, new int[]
        {
                v
        }, info);
    }
}
