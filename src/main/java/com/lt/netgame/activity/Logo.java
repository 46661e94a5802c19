/*
 * Splash activity that decides how to reach the Update activity. If an Update instance already
 * exists it goes straight there. Otherwise the Norvofen config value access_platform picks the
 * route: "mobile" runs Norvofen.init and continues from its callback, while any other value runs
 * Norvofen.startLogo, which can show channel logos through setChannelLogo before endLogo. Both SDK
 * routes end in startUpdateWithLogo, which shows the game's own logo for two seconds first. Every
 * route starts Update from a new thread and finishes this activity.
 */
package com.lt.netgame.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.LTLog;
import com.solrolin.xiyou.install.R;
import com.norvofen.union.LogoCallBack;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;
import com.surprise.pluginSdk.plugin_core.Plugin_Util;

public class Logo extends Activity {
    private static final String TAG = "NetGame Logo";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LTLog.i(TAG, "onCreate Start");
        super.onCreate(savedInstanceState);
        NetGameApp.getInstance().addActivity(this);
        ActivityUtil.setScreenOn(getWindow());
        ActivityUtil.setSensorLand(this);
        setContentView(R.layout.lt_netgame_activity_logo);
        // When Update.getInstance(1) returns non-null, both SDK logo steps are skipped and Update
        // starts directly.
        if(Update.getInstance(1)!=null){
            new Thread(startUpdate).start();
        }else{
            // Any value other than "mobile" takes the startLogo route.
            if(Norvofen.getInstance().getConfig(NetGameApp.getInstance(), "access_platform", "unknow").equals("mobile")) {
                Norvofen.getInstance().init(Logo.this, new NorvofenListener() {
                    @Override
                    public void onCallBack(String msg) {
                        new Thread(startUpdateWithLogo).start();
                    }
                }, true, true);
            } else {
                Norvofen.getInstance().startLogo(Logo.this, new LogoCallBack() {
                    @Override
                    public void showLogo(int imgId, int color) {
                        setChannelLogo(imgId, color);
                    }
                    
                    @Override
                    public void endLogo() {
                        new Thread(startUpdateWithLogo).start();
                    }
                });
            }
        }
        LTLog.i(TAG, "onCreate End");
        Plugin_Util.init(this);
    }
    
    /**
     * Posts to the UI thread because it is called from the SDK logo callback and from the
     * startUpdateWithLogo worker thread. The old bitmap is cleared before the new one is decoded
     * as RGB_565, and a color of -1 is the ARGB value for opaque white.
     */
    private void setChannelLogo(final int imgID, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LTLog.i(TAG, "setLogo imgId:" + imgID + ",color:" + color);
                ((ImageView)findViewById(R.id.lt_netgame_image_logo)).setImageBitmap(null);
                ((FrameLayout)findViewById(R.id.lt_netgame_layout_logo)).setBackgroundColor(color);
                Bitmap bm = ActivityUtil.createBitmap(Logo.this.getResources(), imgID, Bitmap.Config.RGB_565);
                ((ImageView)findViewById(R.id.lt_netgame_image_logo)).setImageBitmap(bm); 
                LTLog.i(TAG, "setLogo End");
            }
        });
    }
    
    private Runnable startUpdate = new Runnable(){  
        @Override  
        public void run() {  
            Intent updateIntent = new Intent(Logo.this, Update.class);
            // CLEAR_TOP brings an Update already in the task to the front and closes the
            // activities above it.
            updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityUtil.zoomAnim(Logo.this);
            // Only the "tencent" platform gets the launch extras forwarded to Update;
            // startUpdateWithLogo never forwards them.
            if(Norvofen.getInstance().getConfig(NetGameApp.getInstance(),"access_platform","unknow").equals("tencent")){
                Bundle bundle = Logo.this.getIntent().getExtras();
                if(bundle != null){
                    updateIntent.putExtras(bundle);
                }
            }
            startActivity(updateIntent);
            Logo.this.finish();
        }  
    };  
    
    private Runnable startUpdateWithLogo = new Runnable(){  
        @Override  
        public void run() {  
            setChannelLogo(R.drawable.lt_netgame_lt_logo, -1);
            try {
                // Sleeps on the worker thread, so the logo stays visible for two seconds without
                // blocking the UI thread.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so that Update still starts and the splash still closes if the
                // sleep is interrupted.
                Intent updateIntent = new Intent(Logo.this, Update.class);
                updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityUtil.zoomAnim(Logo.this);
                startActivity(updateIntent);
                Logo.this.finish();
            }
        }  
    };  
    
    @Override
    protected void onStart() {
        LTLog.i(TAG, "onStart Start");
        super.onStart();
        LTLog.i(TAG, "onStart End");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the base class, so the splash skips the default key
        // handling.
        return false;
    }
    
    @Override
    protected void onDestroy() {
        release();
        NetGameApp.getInstance().delActivity(this);
        super.onDestroy();
    }
    
    /**
     * Drops the logo bitmap and asks for a garbage collection. Any failure, such as a missing
     * view, is only logged.
     */
    private void release() {
        try {
            ((ImageView)findViewById(R.id.lt_netgame_image_logo)).setImageBitmap(null);
            System.gc();
        } catch (Exception e) {
            LTLog.printStackTrace(e);
        }
    }
}
