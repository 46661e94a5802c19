/*
 * Message hub that runs game requests on the handler's thread. Callers build messages through
 * postMsg, postMsgDelay, showToast or the progress helpers, which pack ints and strings into a
 * Bundle under two fixed keys. handleMessage unpacks them and dispatches on msg.what to Game,
 * Update, RecordKits, TextureCache, Video, JNIKits, PicFileManager and ProgressRounder. The
 * singleton is created lazily by getInstance, and Game.onCreate makes that call.
 */
package com.lt.netgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lt.netgame.avatar.PicFileManager;
import com.lt.netgame.jni.JNIKits;
import com.lt.netgame.jni.TextureCache;
import com.lt.netgame.jni.Video;
import com.lt.netgame.record.RecordKits;
import com.lt.netgame.util.LTLog;
import com.lt.netgame.util.ProgressRounder;

public class GameHandler extends Handler {
    private static final String TAG = "NetGame GameHandler";
    /**
     * Created on the first getInstance call and bound to the Looper of the thread making it.
     */
    private static GameHandler instance;
    public static final int MSG_RECORD = 100;
    public static final int MSG_DOWNPART = 200;
    public static final int MSG_TOAST = 300;
    public static final int MSG_OPEN_HEAD_DIALOG = 400;
    public static final int MSG_INIT_RELOADTEXTURE = 500;
    public static final int MSG_RELOADTEXTURE_PRO = 501;
    public static final int MSG_PLAY_VIDEO = 600;
    public static final int MSG_OPEN_SYS_EXIT = 700;
    public static final int MSG_SET_CLIPBOARD = 800;
    public static final int MSG_PROGRESS_OPEN = 1000;
    public static final int MSG_PROGRESS_CLOSE = 1001;
    public static final int MSG_CHECK_LOADING_TIMEOUT =1002;
    
    public static GameHandler getInstance(){
        if(instance == null){
            instance = new GameHandler();
            LTLog.i(TAG, "Game Handler Init!");
        }
        return instance;
    }
    
    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Either array is null when the sender passed none, so each case may only index the
        // payload its sender supplied.
        int[] intarrs = msg.getData().getIntArray("handlerInfoIntArray");
        String[] info = msg.getData().getStringArray("handlerInfoStringArray");
        switch(msg.what){
            case MSG_RECORD:
            RecordKits.getInstance().handleMsg(msg);
                break;
            case MSG_DOWNPART:
                // Requires at least one int and two strings: the part number, then name and URL.
                // They reach Update as one string array, with part 3 becoming "3".
                int part = intarrs[0];
                String name = info[0];
                String url = info[1];
                Bundle bundle = new Bundle();
                bundle.putStringArray("call_from_game_down_part", new String[]{part + "",name,url});
                Intent intent = new Intent(Game.getInstance(),Update.class);
                intent.putExtras(bundle);
                Game.getInstance().startActivity(intent);
                break;
            case MSG_TOAST:
                Game.getInstance().showToast(info);
                break;
            case MSG_OPEN_HEAD_DIALOG:
                PicFileManager.getInstance().showPicturePicker(Game.getInstance());
                break;
            case MSG_INIT_RELOADTEXTURE:
                TextureCache.initReloadView();
                break;
            case MSG_RELOADTEXTURE_PRO:
                // Needs two ints, so senders must use the int[] overload of postMsg, because the
                // single-int overload supplies only one.
                TextureCache.updateReloadView(intarrs[0], intarrs[1]);
                break;
            case MSG_PLAY_VIDEO:
                Video.playVideo(info[0]);
                break;
            case MSG_OPEN_SYS_EXIT:
                Game.getInstance().exit();
                break;
            case MSG_SET_CLIPBOARD:
                JNIKits.setClipboardContent(info[0]);
                break;
            case MSG_PROGRESS_OPEN:
                // The time limit comes from arg1, which only the obtainMessage calls in the lock
                // helpers set; a message built by postMsg carries arg1 0.
                ProgressRounder.getInstance().openProgress(msg.arg1);
                break;
            case MSG_PROGRESS_CLOSE:
                ProgressRounder.getInstance().closeProgress();
                break;
            case MSG_CHECK_LOADING_TIMEOUT:
                ProgressRounder.getInstance().checkProgressTimeOut();
                break;
        }
    }
    
    /**
     * Keys are left out for null or empty arrays rather than stored empty, which is why
     * handleMessage can see null. sendMessage queues the message at once; postMsgDelay does the
     * same but waits delay milliseconds.
     */
    public void postMsg(int what,int[] intarr , String...info){
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        if(info != null && info.length > 0){
            bundle.putStringArray("handlerInfoStringArray", info);
        }
        if(intarr != null && intarr.length > 0){
            bundle.putIntArray("handlerInfoIntArray", intarr);
        }
        msg.setData(bundle);
        sendMessage(msg);
    }
    
    /**
     * Wraps one int as a one-element array, as in postMsg(MSG_DOWNPART, 3, name, url).
     */
    public void postMsg(int what,int v , String...info){
        postMsg(what,new int[]{v},info);
    }
    
    public void postMsgDelay(long delay , int what , int[] intarr , String... info){
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        if(info != null && info.length > 0){
            bundle.putStringArray("handlerInfoStringArray", info);
        }
        if(intarr != null && intarr.length > 0){
            bundle.putIntArray("handlerInfoIntArray", intarr);
        }
        msg.setData(bundle);
        sendMessageDelayed(msg, delay);
    }
    
    /**
     * Does nothing, so callers get no toast.
     */
    public void showTestToast(String...info){
    }
    
    public void showToast(String...info){
        if(info == null || info.length == 0){
            return;
        }
        Message msg = new Message();
        // An empty or null message is dropped before reaching the activity.
        msg.what = MSG_TOAST;
        Bundle bundle = new Bundle();
        bundle.putStringArray("handlerInfoStringArray", info);
        msg.setData(bundle);
        sendMessage(msg);
    }
    
    /**
     * The two lock helpers differ only in the time limit put in arg1. unlockGameProgress closes
     * the overlay whichever limit opened it.
     */
    public void lockGameWithProgress(){
        sendMessage(obtainMessage(MSG_PROGRESS_OPEN, ProgressRounder.SHOW_TIME_LIMIT, 0));
    }
    
    public void lockGameWithShortProgress(){
        sendMessage(obtainMessage(MSG_PROGRESS_OPEN, ProgressRounder.SHOW_SHORT_TIME_LIMIT, 0));
    }
    
    public void unlockGameProgress(){
        sendEmptyMessage(MSG_PROGRESS_CLOSE);
    }
}
