/*
 * Abstract base for a store-channel layer in an Android game that uses Unity: create() picks a
 * concrete subclass by reflection from the access_platform config value, and the subclass supplies
 * the channel steps through abstract and overridable hooks that each report a result through a
 * DefaultCallback. The public entry points (init, login, pay, quit, logout, extension) call these
 * hooks and turn each hook result code into a game-facing code in the 100–162 range.
 * listenerCallBack wraps that code as JSON and sends it to a NorvofenListener, a Unity GameObject,
 * or both. init must run first because it stores the Activity, the application context and the
 * config values that later calls read. The mPayInfo map is shared state: setCommon and pay merge
 * parsed fields into it and read them back.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.fxlib.util.FAApk;
import com.fxlib.util.FJThread;
import com.norvofen.union.NorvofenListener;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>NorvofenAdapter : 渠道适配基类，具体渠道实现通过反射创建
 */
public abstract class NorvofenAdapter {

    /**
     * Protected so subclasses log under the same tag.
     */
    protected static final String TAG = "NorvofenAdapter";

    //将返回值传给游戏的Listenter类
    private NorvofenListener mListener = null;
    //支持U3D的消息回调
    private String unityCallbackName = null;

    /**
     * 静态方法， 反射创建渠道对象
     * @param context
     * @return 渠道对象，创建失败时为null
     */
    public static NorvofenAdapter create(Context context) {
        // Stays null when access_platform is empty or any reflection step fails, so callers must
        // check the result before use.
        NorvofenAdapter adapter = null;

        // 官方渠道商名称
        String storeName = PropertyUtil.getConfig(context, "access_platform", "");

        // Logs the raw config value, before its first letter is capitalised.
        Log.d(TAG, "access_platform: " + storeName);

        // 反射，创建平台适配
        if( !"".equals(storeName) ){
            try{
                // Locale.ROOT keeps the upper-casing the same on every device locale. Only the
                // first character changes; "xiaomi" becomes "Xiaomi" and the rest is kept as
                // written.
                storeName = storeName.substring(0, 1).toUpperCase(Locale.ROOT) + storeName.substring(1);
                // Builds the class name by upper-casing the first letter of access_platform:
                // "xiaomi" becomes com.norvofen.union.platform.NorvofenXiaomi. A missing class, a class
                // that is not a NorvofenAdapter, or one without a public no-arg constructor is caught
                // below, so the caller gets null rather than an exception.
                adapter = (NorvofenAdapter) Class.forName("com.norvofen.union.platform.Norvofen" + storeName ).newInstance();
            } catch(Exception e){
                // Only the message is logged here; the full stack trace follows.
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Null here means no adapter: either the platform is unconfigured or the class could not
        // be instantiated.
        return adapter;
    }


    /**
     * <p>LTSDK初始化，结果通过Unity消息回调
     * @param act                主Activity
     * @param isFullScreen       是否全屏
     * @param isLandScape        是否横屏
     * @param unityCallbackName  Unity回调方法名
     */
    public final void init(final Activity act, final boolean isFullScreen, final boolean isLandScape, final String unityCallbackName) {
        // Called off the UI thread (for example from Unity's thread), the same call is re-posted
        // to the main handler with the same arguments and this call returns at once. The body
        // below therefore only runs on the UI thread, and initialisation has not happened yet when
        // the original call returns.
        if(!FAApk.isUiThread()){
            FAApk.getMainHandler().post(new Runnable() {
                public void run() {
                    init(act, isFullScreen, isLandScape, unityCallbackName);
                }
            });
        }else{
            // mAppContext must be set before the getAppContext() calls below, which read it back.
            mActivity = act;
            mAppContext = mActivity.getApplicationContext();
            // A non-null name makes listenerCallBack also deliver every result to Unity; mListener
            // is left as it was.
            this.unityCallbackName = unityCallbackName;
            this.isFullScreen = isFullScreen;
            this.isLandScape = isLandScape;

            // These values back getAccessPlatform, getLtAppId and getLtChannelId for subclasses.
            // Each is an empty string when the key is absent.
            mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", "");	// 官方渠道商名称
            mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", "");
            mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", "");
            // Only the exact, case-sensitive string "true" turns debug on; "TRUE" or any other
            // value leaves it false.
            isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equals("true") ? true : false;
            if(isDebug){
                printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
            }

            // Runs the subclass init hook. Hook code 10 becomes 100 and every other code becomes
            // 101; a hook reporting 11, for example, reaches the game as 101.
            this.init(new DefaultCallback() {
                @Override
                public void onCallback(int code, String info, Object data) {
                    switch (code) {
                        case 10:
                            listenerCallBack(100, info, null);
                            break;
                        default:
                            listenerCallBack(101, info, null);
                            break;
                    }
                }
            });
        }
    }


    /**
     * <p>LTSDK初始化，结果通过listener回调
     * @param act           主Activity
     * @param listener      回调接口
     * @param isFullScreen  是否全屏
     * @param isLandScape   是否横屏
     */
    public final void init(final Activity act, final NorvofenListener listener, final boolean isFullScreen, final boolean isLandScape) {
        // Same main-thread re-post as the Unity variant, so the body runs only on the UI thread.
        if(!FAApk.isUiThread()){
            FAApk.getMainHandler().post(new Runnable() {
                public void run() {
                    init(act, listener, isFullScreen, isLandScape);
                }
            });
        }else{
            mActivity = act;
            mAppContext = mActivity.getApplicationContext();
            // This variant sets the listener but not unityCallbackName. If both init variants are
            // called, both targets are set and each result is delivered twice, once to each.
            mListener = listener;
            this.isFullScreen = isFullScreen;
            this.isLandScape = isLandScape;

            mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", "");	// 官方渠道商名称
            mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", "");
            mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", "");
            isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equals("true") ? true : false;
            if(isDebug){
                printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
            }

            // Same code mapping as the other init: 10 gives 100, anything else 101.
            this.init(new DefaultCallback() {
                @Override
                public void onCallback(int code, String info, Object data) {
                    switch (code) {
                        case 10:
                            listenerCallBack(100, info, null);
                            break;
                        default:
                            listenerCallBack(101, info, null);
                            break;
                    }
                }
            });
        }
    }

    /**
     * <p>Login : 这里LTSDK调用了登录方法，登录返回后会走登录回调接口
     */
    public final void login() {
        // Re-posted to the UI thread because the ProgressDialog below must be created and shown
        // there.
        if(!FAApk.isUiThread()){
            FAApk.getMainHandler().post(new Runnable() {
                public void run() {
                    login();
                }
            });
        }else{
            // A dialog left from an earlier login is dismissed first, so repeated calls do not
            // stack dialogs. The field is then cleared so that, when loading is turned off, no
            // stale dialog is dismissed by later callbacks.
            if(mLoginDialog != null && mLoginDialog.isShowing()){
                mLoginDialog.dismiss();
            }
            mLoginDialog = null;
            // Defaults to showing the dialog. Unlike the debug flag, this check ignores case.
            String show = PropertyUtil.getConfig(getAppContext(), "norvofen_showloginloading", "true");
            if("true".equalsIgnoreCase(show)) {
                mLoginDialog = new ProgressDialog(getActivity());
                mLoginDialog.setMessage("正在处理...");
                // Not cancelable, so only a login callback or the 10-second timer below can close
                // it.
                mLoginDialog.setCancelable(false);
                mLoginDialog.show();

                // Safety net: if no callback ever arrives, the loading dialog is dismissed after
                // 10 seconds. The TimerTask runs on the timer thread, not the UI thread; it only
                // touches this login's dialog and cancels its Timer, so the timer thread ends.
                final Timer timer = new Timer();
                // Captured locally so the timer closes this login's own dialog even if a later
                // login has replaced mLoginDialog.
                final ProgressDialog dialog = mLoginDialog;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        timer.cancel();
                    }
                }, 10000);
            }
            // Starts the channel login hook. Its result decides whether the NORVOFEN user login
            // runs.
            this.platformLogin(new DefaultCallback() {

                @Override
                public void onCallback(int code, String info, Object data) {
                    Log.d(TAG, "渠道登录结果: code=" + code + ", info=" + info);
                    // Channel login codes: 10 continues to the NORVOFEN user login, 12 becomes 112,
                    // and anything else becomes 111. On the success path the dialog stays up until
                    // the NORVOFEN and anti-addiction steps finish.
                    switch (code) {
                        case 10:
                            successHandler();
                            break;
                        case 12:
                            listenerCallBack(112, info, null);
                            if(mLoginDialog != null && mLoginDialog.isShowing()){
                                mLoginDialog.dismiss();
                            }
                            break;
                        default:
                            listenerCallBack(111, info, null);
                            if(mLoginDialog != null && mLoginDialog.isShowing()){
                                mLoginDialog.dismiss();
                            }
                            break;
                    }
                }

                // ltuserLogin is started on a cached pool thread, so the subclass may do blocking
                // network work inside it. Its callback runs on whatever thread the subclass uses.
                private void successHandler() {
                    FJThread.getCachedPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            ltuserLogin(new DefaultCallback() {
                                @Override
                                public void onCallback(int code, String info, Object data) {
                                    Log.d(TAG, "ltuser_login: code=" + code + ", info=" + info);
                                    // Only code 10 continues to the anti-addiction query. Codes 11
                                    // and 12 become 111 and 112. Any other code sends nothing to
                                    // the game and leaves the dialog to the 10-second timer.
                                    switch (code) {
                                        case 10:
                                            antiAddictionHandler(data);
                                            break;
                                        case 11:
                                            listenerCallBack(111, info, null);
                                            if(mLoginDialog != null && mLoginDialog.isShowing()){
                                                mLoginDialog.dismiss();
                                            }
                                            break;
                                        case 12:
                                            listenerCallBack(112, info, null);
                                            if(mLoginDialog != null && mLoginDialog.isShowing()){
                                                mLoginDialog.dismiss();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    });

                }

                // userdata is the data object from the ltuserLogin callback. It is read as a
                // JSONObject that holds a "content" object.
                private void antiAddictionHandler(final Object userdata) {
                    antiAddictionQuery(new DefaultCallback() {
                        @Override
                        public void onCallback(int code, String info, Object data) {
                            // Codes 1 and 2 from the query map to user types 1 and 2; every other
                            // code gives 3.
                            int userType = 3;	// 用户类型：成人、未成年、未知
                            switch (code) {
                                case 1:
                                    userType = 1;
                                    break;
                                case 2:
                                    userType = 2;
                                    break;
                                default:
                                    userType = 3;
                                    // Runs synchronously before the login result is reported, so a
                                    // subclass's real-name step starts before the game hears of
                                    // the login.
                                    realNameRegister();
                                    break;
                            }

                            try {
                                JSONObject userJson = (JSONObject) userdata;
                                JSONObject contentJson = userJson.getJSONObject("content");
                                // Writes user_type into the content object in place. For example,
                                // {"content":{"uid":"a"}} becomes
                                // {"content":{"uid":"a","user_type":1}} for an adult.
                                contentJson.put("user_type", userType);
                                // The callback's data parameter is reused to hold the serialised
                                // JSON string that is passed to the game.
                                data = userJson.toString();

                                // The login counts as successful only here, after both the channel
                                // and NORVOFEN logins and the anti-addiction query.
                                listenerCallBack(110, "登录成功", data.toString());
                            } catch (JSONException e) {
                                Log.e(TAG, "登录失败：" + e.getMessage());
                                // A missing or malformed "content" object turns the login into a
                                // failure with code 111.
                                listenerCallBack(111, "登录失败", null);
                            }

                            // On the success path the loading dialog is closed only here, after
                            // the result has been reported.
                            if(mLoginDialog != null && mLoginDialog.isShowing()){
                                mLoginDialog.dismiss();
                            }
                        }
                    });
                }

            });
        }

    }

    /**
     * <p>switchAccount : 切换账号
     */
    public abstract void switchAccount();

    /**
     * <p>antiAddictionQuery : 防沉迷查询
     */
    protected void antiAddictionQuery(DefaultCallback callback) {
        // By default every user is reported as adult with code 1, so realNameRegister is never
        // reached unless a subclass overrides this.
        callback.onCallback(1, "成年用户", null);
    }

    /**
     * <p>realNameRegister : 实名认证，antiAddictionQuery()返回未知用户时调用
     */
    protected void realNameRegister() {
        // The default only logs; subclasses override this to run the channel's real-name flow.
        Log.d(TAG, "用户实名认证");
    }

    /**
     * <p>setCommon : 保存公共信息（JSON字符串）
     * @param strCommon
     */
    public void setCommon(final String strCommon) {
        // Only the keys listed in getPayInfo are kept. Malformed JSON gives an empty map, which
        // leaves the stored info unchanged.
        Map<String, String> payInfo = getPayInfo(strCommon);
        mPayInfo.putAll(payInfo);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
        // Passes the stored map itself to the Map overload. The putAll there changes nothing, but
        // subclasses that override setCommon(Map) still see the fully merged info.
        this.setCommon(getNorvofenInfo());
    }


    /**
     * <p>setCommon : 保存公共信息
     * @param payInfo 公共信息
     */
    public void setCommon(final Map<String, String> payInfo) {
        // Incoming keys overwrite stored ones; keys missing from payInfo keep their earlier
        // values, so role and product fields carry across calls.
        mPayInfo.putAll(payInfo);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
    }


    /**
     * <p>pay : 支付流程完成后走支付回调接口
     * @param strPayInfo 支付信息（JSON字符串）
     */
    public final void pay(final String strPayInfo) {
        // JSON is parsed on the caller's thread before any re-post. The parsed map is then handed
        // to the Map overload.
        final Map<String, String> payInfo = getPayInfo(strPayInfo);
        if(!FAApk.isUiThread()){
            FAApk.getMainHandler().post(new Runnable() {
                public void run() {
                    pay(payInfo);
                }
            });
        }else{
            // Merged before any field is read, so MoneyAmount or ProductName may come from an
            // earlier setCommon call.
            mPayInfo.putAll(payInfo);
            Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
            // Off by default. Only the exact string "true" shows the confirmation dialog.
            String showDialog = PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false");
            if ("true".equals(showDialog)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("提示");
                // MoneyAmount is treated as a count in hundredths of a yuan (fen): "600" becomes
                // 6.0 and is shown as "6.00".
                double price = Double.parseDouble(mPayInfo.get("MoneyAmount"));
                price = price / 100;
                // The "0.00" pattern always prints two decimals; an amount of "1" shows as "0.01".
                DecimalFormat df = new DecimalFormat("0.00");
                String strPrice = df.format(price);
                String productName = mPayInfo.get("ProductName");
                String strMsg = "花费￥" + strPrice + "元购买“" + productName + "”？";
                builder.setMessage(strMsg);
                builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the buy button continues to order creation.
                        clickPay();
                    }
                });
                // Cancelling does nothing, and the game receives no callback for a cancelled
                // purchase.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                // Without the confirm setting, order creation starts at once.
                clickPay();
            }
        }

    }


    /**
     * <p>pay : 支付流程完成后走支付回调接口
     * @param payInfo 支付信息
     */
    public final void pay(final Map<String, String> payInfo) {
        // Same UI-thread re-post as the String overload.
        if(!FAApk.isUiThread()){
            FAApk.getMainHandler().post(new Runnable() {
                public void run() {
                    pay(payInfo);
                }
            });
        }else{
            // Merged into the shared map before reading it, so fields from earlier calls fill gaps
            // in this payInfo.
            mPayInfo.putAll(payInfo);
            Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
            String showDialog = PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false");
            if ("true".equals(showDialog)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("提示");
                // Same conversion from hundredths to yuan, e.g. "1250" shows as "12.50".
                double price = Double.parseDouble(mPayInfo.get("MoneyAmount"));
                price = price / 100;
                DecimalFormat df = new DecimalFormat("0.00");
                String strPrice = df.format(price);
                String productName = mPayInfo.get("ProductName");
                String strMsg = "花费￥" + strPrice + "元购买“" + productName + "”？";
                builder.setMessage(strMsg);
                builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the buy button continues to clickPay.
                        clickPay();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                // Without the confirm setting, order creation starts at once.
                clickPay();
            }
        }

    }


    /**
     * <p>clickPay : 确认支付后调用，先创建订单再发起渠道支付
     */
    protected void clickPay() {
        // Order creation runs on a pool thread, off the UI thread that pay() ran on.
        FJThread.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                createLtOrder(new DefaultCallback() {
                    @Override
                    public void onCallback(int code, String info, Object data) {
                        // Order code 10 moves on to channel payment. Codes 11 and 12 become 141
                        // and 142, and any other code sends nothing to the game.
                        switch (code) {
                            case 10:
                                successHandler();
                                break;
                            case 11:
                                listenerCallBack(141, info, null);
                                break;
                            case 12:
                                listenerCallBack(142, info, null);
                                break;
                            default:
                                break;
                        }
                    }

                    private void successHandler() {
                        // platformPay is started from whatever thread the order callback arrives
                        // on; it is not re-posted to the UI thread here.
                        NorvofenAdapter.this.platformPay(new DefaultCallback() {

                            @Override
                            public void onCallback(int code, String info, Object data) {
                                // Payment codes 20, 22 and 23 become 140, 142 and 143. Every other
                                // code is a failure, 141; a hook reporting 21, for example,
                                // reaches the game as 141.
                                switch (code) {
                                    case 20:
                                        listenerCallBack(140, info, null);
                                        break;
                                    case 22:
                                        listenerCallBack(142, info, null);
                                        break;
                                    case 23:
                                        listenerCallBack(143, info, null);
                                        break;
                                    default:
                                        listenerCallBack(141, info, null);
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * <p>quit : 退出游戏
     */
    public final void quit() {

        // Runs on the caller's thread with no re-post. Hook codes 30, 32 and 33 become 130, 132
        // and 133, and anything else becomes 131. The default hook reports 33, so without an
        // override the game receives 133.
        quit(new DefaultCallback() {

            @Override
            public void onCallback(int code, String info, Object data) {
                // 自定义退出的状态码，在此回调中回的状态码不同，回调的值也不同
                switch (code) {
                    case 30:
                        listenerCallBack(130, info, null);
                        break;

                    case 32:
                        listenerCallBack(132, info, null);
                        break;
                    case 33:
                        listenerCallBack(133, info, null);
                        break;
                    default:
                        listenerCallBack(131, info, null);
                        break;
                }
            }
        });
    }

    /**
     * <p>quit : 自定义退出处理，
     * 在退出回调接口中返回不同的状态码，游戏跟据返回的状态码做不同的处理
     * @param callback  自定义退出回调接口
     */
    protected void quit(DefaultCallback callback) {
        // 自定义退出后返回的状态码
        callback.onCallback(33, "自定义退出", null);
    }


    /**
     * Empty by default; channels with a floating toolbar override these.
     */
    public void showToolbar(){}

    public void hideToolbar(){}

    /**
     * Empty lifecycle hooks for subclasses to override; the base class itself does nothing with
     * them.
     */
    public void onResume(Activity act){}
    public void onPause(){}
    public void onStart(){}
    public void onRestart(){}
    public void onStop(){}
    public void onNewIntent(android.content.Intent intent){}
    public void onActivityResult(int requestCode, int resultCode, Intent data){}
    public void onBackPressed(){}
    public void onConfigurationChanged(Configuration newConfig){}

    /**
     * Clears and drops the stored info map when the adapter is destroyed.
     */
    public void onDestroy() {
        if(mPayInfo != null){
            mPayInfo.clear();
            mPayInfo = null;
        }
    }

    /**
     * <p>init : NORVOFEN 先初始化</p>
     */
    protected abstract void init(DefaultCallback callback);

    /**
     * <p>platformLogin : 登录渠道，登录结束后,走callback回调</p>
     */
    protected abstract void platformLogin(DefaultCallback callback);

    /**
     * <p>ltuserLogin : 登录LTSDK，走callback回调</p>
     */
    protected abstract void ltuserLogin(DefaultCallback callback);

    /**
     * <p>createLtOrder : 创建支付订单，结果通过callback回调</p>
     */
    protected abstract void createLtOrder(DefaultCallback callback);

    /**
     * <p>platformPay : 渠道支付， 支付结果通知到callback回调</p>
     */
    protected abstract void platformPay(DefaultCallback callback);


    /**
     * <p>platformAccountSwitch : 渠道切换账号回调接口， 将渠道返回值回调到游戏中</p>
     */
    protected final void platformAccountSwitch(final String info) {
        // Subclasses call this when the channel reports an account switch. The game receives code
        // 120 with the channel's info.
        Log.d(TAG, "platformAccountSwitch()");
        listenerCallBack(120, info, null);
    }


    /**
     * <p>printToast : 弹出一条提示语</p>
     */
    protected final void printToast(String toast) {
        // Uses the long display duration.
        printToast(toast, Toast.LENGTH_LONG);
    }


    /**
     * <p>printToast : 弹出一条提示语</p>
     */
    protected final void printToast(final String toast, final int duration) {
        // Before init has set mActivity, toasts are dropped silently.
        if(this.mActivity == null){
            return;
        }
        // Null or empty text shows nothing.
        if (toast != null && !"".equals(toast)) {
            // Re-posted to the main thread, because Toast must be shown from the UI thread.
            if(!FAApk.isUiThread()){
                FAApk.getMainHandler().post(new Runnable() {
                    public void run() {
                        printToast(toast, duration);
                    }
                });
            }else{
                Toast.makeText(this.mActivity, toast, duration).show();
            }

        }
    }

    /**
     * 监听回调
     * @param code
     * @param info
     * @param data
     */
    protected void listenerCallBack(int code, String info, String data){
        // The listener and Unity paths are checked independently; with both set, the same message
        // goes to each.
        if(mListener != null){
            // Null or empty data becomes "{}" so the "data" field is always valid JSON. info is
            // quoted as a JSON string, and data must already be a JSON value.
            if(data == null || data.equals("")){
                data = "{}";
            }
            StringBuffer buf = new StringBuffer();
            buf.append("{");
            buf.append("\"code\":").append(code);
            // String.valueOf turns a null info into the text "null", which is sent quoted as
            // "null". Quoting escapes quotes and control characters inside info.
            buf.append(",").append("\"info\":").append(JSONObject.quote(String.valueOf(info)));
            // data is inserted raw, so a non-JSON string here would make the whole message invalid
            // JSON.
            buf.append(",").append("\"data\":").append(data);
            buf.append("}");
            //消息回调
            mListener.onCallBack(buf.toString());
        }
        // The Unity message uses the same format as the listener message.
        if(unityCallbackName != null){
            // This check is repeated because the listener branch may have been skipped.
            if (data == null || data.equals("")) {
                data = "{}";
            }
            StringBuffer buf = new StringBuffer();
            buf.append("{");
            buf.append("\"code\":").append(code);
            buf.append(",").append("\"info\":").append(JSONObject.quote(String.valueOf(info)));
            buf.append(",").append("\"data\":").append(data);
            buf.append("}");
            //消息回调
            sendMessageToUnity("SDKLinkUI", unityCallbackName, buf.toString());
        }

    }

    /**
     * 拓展接口
     */
    public final void extension(String action, String json){
        // data is cast to String before it is passed on. Codes 10, 11 and 12 become 160, 161 and
        // 162, and any other code sends nothing.
        this.extension(action, json, new DefaultCallback() {
            @Override
            public void onCallback(int code, String info, Object data) {
                switch (code) {
                    case 10:
                        listenerCallBack(160, info, (String)data);
                        break;
                    case 11:
                        listenerCallBack(161, info, (String)data);
                        break;
                    case 12:
                        listenerCallBack(162, info, (String)data);
                        break;
                    default:break;
                }
            }
        });
    }

    /**
     * The default only logs and never calls the callback, so the game gets no extension result
     * unless a subclass overrides this.
     */
    protected void extension(String action, String json, DefaultCallback callback){
        Log.i(TAG, "执行拓展接口：" + action + "|" + json);
    }

    /**
     * 注销账号
     */
    public final void logout(){
        // Code 10 becomes 150 and code 11 becomes 151; other codes are ignored.
        this.logout(new DefaultCallback() {

            @Override
            public void onCallback(int code, String info, Object data) {
                switch (code) {
                    case 10://注销账号成功分支
                        listenerCallBack(150, info, null);
                        break;
                    case 11:// 注销失败分支
                        listenerCallBack(151, info, null);
                        break;
                    default:break;
                }
            }
        });
    }

    /**
     * By default logout always succeeds, so the game receives 150.
     */
    protected void logout(DefaultCallback callback){
        // 自定义注销后返回的状态码, 默认注销成功
        callback.onCallback(10, "注销成功", null);
    }

    /**
     * Null until init has run on the UI thread.
     */
    protected Activity getActivity(){
        return mActivity;
    }

    /**
     * Application context rather than the Activity, so it stays valid beyond a single Activity
     * instance.
     */
    protected Context getAppContext(){
        return mAppContext;
    }

    /**
     * Flags as passed to init; false until init runs.
     */
    protected boolean isFullScreen(){
        return this.isFullScreen;
    }

    protected boolean isLandScape(){
        return this.isLandScape;
    }


    /**
     * Returns the live stored map, not a copy, so changes made by callers alter the stored info.
     */
    protected Map<String, String> getNorvofenInfo(){
        return mPayInfo;
    }

    /**
     * Set by init from config; null before init, and an empty string if the key is missing.
     */
    protected String getAccessPlatform(){
        return this.mAccessPlatform;
    }
    protected String getLtAppId(){
        return this.mLtAppId;
    }
    protected String getLtChannelId(){
        return this.mLtChannelId;
    }

    /**
     * True only when norvofen_debug was exactly "true" at init.
     */
    public boolean isDebug(){
        return this.isDebug;
    }

    private Activity mActivity;
    /**
     * Only one login dialog is tracked at a time; login() replaces it on each call.
     */
    private ProgressDialog mLoginDialog;
    private Context mAppContext;
    private boolean isFullScreen = false;
    private boolean isLandScape = false;
    /**
     * Shared by setCommon, pay and getNorvofenInfo; it keeps merged values until onDestroy.
     */
    private Map<String, String> mPayInfo = new HashMap<String, String>();    //支付信息存储

    /**
     * Same config value that create() used to pick the subclass.
     */
    private String mAccessPlatform;     // 官方渠道商
    private String mLtAppId;            // 配置项 lt_appid
    private String mLtChannelId;        // 配置项 lt_channelid

    /**
     * Set by init from norvofen_debug.
     */
    private boolean isDebug;
    /**
     * An empty or null callback name skips sending. Any exception from UnitySendMessage is caught
     * and logged, so a failed send never reaches the caller.
     */
    private void sendMessageToUnity(String objName, String callbackName, String msg) {
        try {
            if (callbackName != null && !"".equals(callbackName)) {
                Log.i(TAG, "send msg to " + callbackName + " and message is " + msg);
                //GameObject名 方法名 参数
                UnityPlayer.UnitySendMessage(objName, callbackName, msg);
                Log.i(TAG, "send finish ");
            } else {
                Log.i(TAG, "callbackName is null");
            }

        } catch (Exception e) {
            Log.i(TAG, "send error " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds a new map that holds only the listed keys, each present with a non-empty value. Keys
     * not listed are dropped. Malformed or null input is caught and gives an empty map.
     */
    public Map<String, String> getPayInfo(String strPayInfo){
        Map<String, String> payInfo = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(strPayInfo);
            if (null == jsonObject)
                return payInfo;

            // Keys in this first group are capitalised; those in the second group are mostly
            // lower-case. Lookups are case-sensitive, so the game must use these exact spellings.
            setData(payInfo, jsonObject, "LtJoyId");
            setData(payInfo, jsonObject, "LtAppId");
            setData(payInfo, jsonObject, "LtInstantId");
            setData(payInfo, jsonObject, "LtInstantAlias");
            setData(payInfo, jsonObject, "LtReserve");
            setData(payInfo, jsonObject, "AppName");
            setData(payInfo, jsonObject, "RoleId");
            setData(payInfo, jsonObject, "RoleName");
            setData(payInfo, jsonObject, "RoleLevel");
            setData(payInfo, jsonObject, "RoleFighting");
            setData(payInfo, jsonObject, "RoleVipLevel");
            setData(payInfo, jsonObject, "RoleBalance");
            setData(payInfo, jsonObject, "RolePartyName");
            setData(payInfo, jsonObject, "ProductId");
            setData(payInfo, jsonObject, "ProductName");
            setData(payInfo, jsonObject, "ProductIcon");
            setData(payInfo, jsonObject, "ProductDescript");
            setData(payInfo, jsonObject, "MoneyAmount");
            setData(payInfo, jsonObject, "AppExt1");
            setData(payInfo, jsonObject, "AppExt2");


            // Extra role and party fields kept alongside the payment fields.
            setData(payInfo, jsonObject, "roleCTime");
            setData(payInfo, jsonObject, "sceneType");
            setData(payInfo, jsonObject, "professionId");
            setData(payInfo, jsonObject, "profession");
            setData(payInfo, jsonObject, "gender");
            setData(payInfo, jsonObject, "RolePartyId");
            setData(payInfo, jsonObject, "partyId");
            setData(payInfo, jsonObject, "partyName");
            setData(payInfo, jsonObject, "friendlist");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payInfo;

    }
    /**
     * getString also converts numbers, so a JSON value of 600 is stored as "600". Empty values are
     * skipped, so during putAll they never overwrite a value stored earlier.
     */
    private void setData(Map<String, String> payInfo, JSONObject jsonObject, String key){
        if(jsonObject.has(key)){
            try {
                String value = jsonObject.getString(key);
                if(value != null && !"".equals(value)){
                    payInfo.put(key, value);
                }
            } catch (JSONException e) {
                // A failed key is skipped and parsing goes on with the next key.
                e.printStackTrace();
            }
        }
    }
}
