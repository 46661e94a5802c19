/*
 * Application singleton that tracks the live activities and owns the shutdown, store and restart
 * paths. Game and Logo call addActivity in their onCreate and delActivity in their onDestroy, so
 * activityList holds whichever of those screens are open. finishApp and finshToMarket finish every
 * tracked activity, end the Cocos2dx engine and kill the process. restartApp does the same
 * teardown but relaunches the app instead. instance and the list only exist after onCreate has
 * run.
 */
package com.lt.netgame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lt.netgame.util.LTLog;
import com.norvofen.union.NorvofenApplication;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;

public class NetGameApp extends NorvofenApplication {
    private static final String TAG = "NetGame App";
    private static NetGameApp instance = null;
    /**
     * Created in onCreate and set to null by the two exit paths, which then end the process, so no
     * later add or remove reaches it.
     */
    private ArrayList<Activity> activityList;
    
    /**
     * Returns null, after logging an error, if called before onCreate has assigned instance.
     */
    public static NetGameApp getInstance() {
        if(instance == null) {
            LTLog.e(TAG, "Application instacnce is null, this can't be happend!");
        }
        return instance;
    }
    
    public void addActivity(Activity act) {
        activityList.add(act);
    }
    
    public void delActivity(Activity act) {
        activityList.remove(act);
    }
    
    public void finishApp() {
        // The platform does not call onTerminate on devices, so each exit path calls it directly
        // to run the base class hook first.
        onTerminate();
        for(Activity act:activityList) {
            act.finish();
        }
        activityList = null;
        Cocos2dxHelper.end();
        Cocos2dxHelper.terminateProcess();
        System.exit(0);
    }
    
    public void finshToMarket() {
        onTerminate();
        for(Activity act:activityList) {
            act.finish();
        }
        activityList = null;
        Cocos2dxHelper.end();
        Uri market = Uri.parse("market://details?id=" + getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, market);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        // NEW_TASK is set because the activity is started from the application context rather than
        // from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        startActivity(i);       
        // startActivity runs before terminateProcess and System.exit, so the store request is
        // handed off before the process ends.
        Cocos2dxHelper.terminateProcess();
        System.exit(0);
    }
    
    /**
     * Unlike the other exit paths, the process is not killed: activityList is emptied, so the
     * activities started afterwards (Logo first) register again.
     */
    public void restartApp() {
        onTerminate();
        for(Activity act:activityList) {
            act.finish();
        }
        activityList.clear();
        Cocos2dxHelper.end();
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    @Override  
    public void onCreate() {  
        LTLog.i(TAG, "onCreate Start");
        super.onCreate();
        activityList = new ArrayList<Activity>();
        instance = this;
        LTLog.i(TAG, "onCreate End");
    }  
      
    @Override  
    public void onTerminate() {
        LTLog.i(TAG, "onTerminate Start");
        super.onTerminate();
        LTLog.i(TAG, "onTerminate End");
    }  
      
    @Override  
    public void onLowMemory() {
        LTLog.w(TAG, "onLowMemory!!!");
        super.onLowMemory();
    }  
}
