/*
 * Shows a full-screen progress overlay while textures are reloaded, and removes it when the reload
 * is done. initReload and reloadTexOneByOne only post messages to GameHandler instead of touching
 * views. updateReloadView and initReloadView work directly on the Game activity's views.
 * reloadLayoutId is -1 while no overlay is attached and holds the overlay's view id otherwise.
 */
package com.lt.netgame.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;
import com.solrolin.xiyou.install.R;

public class TextureCache {
	/**
	 * Set to -1 when no overlay is attached; initReloadView inflates a new overlay only in that
	 * state, and updateReloadView resets the field after removing it.
	 */
	private static int reloadLayoutId = -1;
	
	public static int getReloadLayoutId() {
		return reloadLayoutId;
	}
	
	public static void setReloadLayoutId(int reloadLayoutId) {
		TextureCache.reloadLayoutId = reloadLayoutId;
	}

	/**
	 * Adds the inflated layout over the whole content area and sets the decoded background bitmap
	 * on it, then records the layout id for later lookup and removal.
	 */
	public static void initReloadView() {
		if(TextureCache.reloadLayoutId == -1){

			LayoutInflater layoutInflater = (LayoutInflater)Game.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			FrameLayout layout=(FrameLayout)layoutInflater.inflate(R.layout.lt_netgame_layout_reload, null);	
			Game.getInstance().addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			Bitmap bitmap =  BitmapFactory.decodeResource(Game.getInstance().getResources(), R.drawable.lt_netgame_update_back);
			View reloadLayout = Game.getInstance().findViewById(R.id.lt_netgame_layout_reload);
			reloadLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
			
			 TextureCache.reloadLayoutId = layout.getId();
		}
	}
	
	/**
	 * When cur reaches count, the overlay is removed; otherwise it is created if needed and the
	 * text and bar are updated. Example: cur 3 of count 12 shows "3/12" after the tip text and
	 * sets the bar to (3/12)*100 = 25. cur 0 with count 0 takes the removal branch, so it never
	 * divides by zero.
	 */
	public static void updateReloadView(int cur, int count){
		if(cur >= count){
			ViewGroup mViewGroup = (ViewGroup) Game.getInstance().findViewById(android.R.id.content);
			View cView = Game.getInstance().findViewById(reloadLayoutId);
			if (cView != null && mViewGroup != null) {
				// Clearing the background before removal drops the view's reference to the decoded
				// bitmap.
				cView.setBackgroundDrawable(null);
				mViewGroup.removeView(cView);
				reloadLayoutId = -1;
				System.gc();
			}
		}else{
			initReloadView();
			TextView tips = (TextView) Game.getInstance().findViewById(R.id.lt_netgame_reload_progress_text);
			tips.setText(Game.getInstance().getString(R.string.lt_netgame_string_tip_reload_texture) + cur + "/" + count);
			
			ProgressBar bar = (ProgressBar) Game.getInstance().findViewById(R.id.lt_netgame_reload_progress_bar1);
			bar.setProgress((int) (((float)cur / (float)count) * 100));
		}
	}
	
	public static void initReload() {
		GameHandler.getInstance().sendEmptyMessage(GameHandler.MSG_INIT_RELOADTEXTURE);
	}
	
	/**
	 * The final step (cur >= count) is posted after 500 ms and earlier steps at once; both carry
	 * {cur, count} and the reload tip text.
	 */
	public static void reloadTexOneByOne(int cur, int count) {
		if (cur >= count) {
			GameHandler.getInstance().postMsgDelay(500, GameHandler.MSG_RELOADTEXTURE_PRO, new int[] { cur, count },
					NetGameApp.getInstance().getString(R.string.lt_netgame_string_tip_reload_texture));
		} else {
			GameHandler.getInstance().postMsg(GameHandler.MSG_RELOADTEXTURE_PRO, new int[] { cur, count },
					NetGameApp.getInstance().getString(R.string.lt_netgame_string_tip_reload_texture));
		}
	}
}
