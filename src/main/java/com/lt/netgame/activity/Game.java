/*
 * Main Cocos2dx activity that hosts the game and forwards its lifecycle to the SDK, video,
 * recording and progress helpers. onCreate loads the native library, records itself as the static
 * instance and registers with NetGameApp. It also sets up GameHandler, SDKWrapper, the DeviceInfo
 * receiver, Share and RecordKits, and onDestroy undoes the registration and the receiver.
 * GameHandler reaches this activity through getInstance to start Update, show toasts, open the
 * picture picker and show the exit dialog.
 */
package com.lt.netgame.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.avatar.PicFileManager;
import com.lt.netgame.jni.SDKWrapper;
import com.lt.netgame.jni.Share;
import com.lt.netgame.jni.Video;
import com.lt.netgame.record.RecordKits;
import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.DeviceInfo;
import com.lt.netgame.util.FileUtil;
import com.lt.netgame.util.LTLog;
import com.lt.netgame.util.ProgressRounder;
import com.solrolin.xiyou.install.R;
import com.norvofen.union.Norvofen;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Game extends Cocos2dxActivity {
    private static final String TAG = "NetGame Game Main";
	private static Game instance = null;
	
	/**
	 * The varargs only choose the log line: passing any argument marks a null instance as expected
	 * during loading, while calling with none logs it as an error. The returned value is the same
	 * either way.
	 */
	public static Game getInstance(int...forLoad) {
	    if(instance == null) {
	        if(forLoad.length > 0) {
	            LTLog.i(TAG, "Game Activity is null, default processes!");
	        } else {
	            LTLog.e(TAG, "Game Activity is null, Big Bug!");
	        }
	    } else {
	        if(forLoad.length > 0) {
	            LTLog.i(TAG, "Game Activity is not null, go to game!");
	        }
	    }
		return instance;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileUtil.loadNative("Game");
        super.onCreate(savedInstanceState);
        instance = this;
        NetGameApp.getInstance().addActivity(this);
        ActivityUtil.setScreenOn(getWindow());
        ActivityUtil.setSensorLand(this);
        ApkInfo.nativeSetFileUtilsAddress(ApkInfo.getInstance().getDownURL());
        // If this is the first call, the handler is created here on the UI thread, so it is bound
        // to the main looper and messages posted from other threads run on the UI thread.
        GameHandler.getInstance();
        SDKWrapper.init(this);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(DeviceInfo.getInstance(), DeviceInfo.getInstance().getReciverFilter());
        Share.init(this);
        RecordKits.getInstance().init(this);
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		SDKWrapper.onStart();			
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		SDKWrapper.onRestart();     
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKWrapper.onNewIntent(intent);        
	}

 	@Override
	protected void onResume() {
		super.onResume();
		SDKWrapper.onResume(this);  
		// Video and the progress overlay are resumed here and paused in onPause, keeping them in
		// step with the activity.
		Video.resumeVideoInGame();
		ProgressRounder.getInstance().resumeProgress();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SDKWrapper.onPause();
		Video.pauseVideoInGame();
		RecordKits.getInstance().onPause();
		ProgressRounder.getInstance().pauseProgress();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SDKWrapper.onStop();    	
	}
	
	@Override
	protected void onDestroy() {
	    // Removed from the list before teardown, so finishApp and restartApp no longer try to
	    // finish this activity.
	    NetGameApp.getInstance().delActivity(this);
	    super.onDestroy();
	    unregisterReceiver(DeviceInfo.getInstance());
	    SDKWrapper.onDestroy();    
	    ProgressRounder.getInstance().closeProgress();
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also triggers the SDK exit hook, and false is returned for every key, so the event
		// is reported as unhandled.
		super.onKeyDown(keyCode, event);
		if(keyCode == KeyEvent.KEYCODE_BACK){
            SDKWrapper.openNativeGameExit();
		}
		return false;
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);                  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both PicFileManager and Norvofen, whatever its requestCode.
		PicFileManager.getInstance().handActivityResult(this,requestCode,resultCode,data);
		Norvofen.getInstance().activityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows a two-button dialog. The exit button calls finishApp, which ends the process, and
	 * cancel only dismisses. GameHandler calls this for MSG_OPEN_SYS_EXIT.
	 */
	public void exit (){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.lt_netgame_string_exit);
        builder.setPositiveButton(R.string.lt_netgame_string_bt_exit,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    NetGameApp.getInstance().finishApp();
                }
            }
        );
        builder.setNegativeButton(R.string.lt_netgame_string_menu_cancle,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }
        );
        builder.create().show();    
	}
	
	/**
	 * Joins all strings with no separator, so ("Lv ", "5") shows "Lv 5". A null array shows
	 * nothing, but an empty array shows an empty toast.
	 */
	public void showToast(String...info){
        String s = "";
	    if(info != null){
	        for(String ss:info){
	            s = s + ss;
	        }
	        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	    }
	}
}
