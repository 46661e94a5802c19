/*
 * Shows a full-window splash whose background image depends on the across flag. show() builds the
 * content each time it is called, then stretches the window to match the parent in both
 * directions.
 */
package com.tz.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tz.sdk.utils.ResourceUtil;

/**
 * 闪屏对话框，按横竖屏显示对应的背景图并铺满窗口。
 **/
public class SplashDialog extends Dialog{
	
	Context mContext;
	/**
	 * Picks the landscape image when true and the portrait image when false.
	 */
	boolean across;

	/**
	 * This constructor leaves across false, so the portrait image is used.
	 */
	public SplashDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
	}
	
	public SplashDialog(Context context, boolean across, int theme) {
		super(context, theme);
		this.mContext = context;
		this.across = across;
	}
	
	@Override
	public void show() {
		// The layout is rebuilt and set on every show(), so calling show() again replaces the
		// previous content.
		LinearLayout layout = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1280, 720);
		layout.setLayoutParams(params); 
		if(across){
			layout.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "tz_img_logo_l"));
		}else{
			layout.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "tz_img_logo_p"));
		}
		setContentView(layout);
		
		super.show();
		// After showing, the window's own size is set to MATCH_PARENT so the background fills the
		// screen instead of keeping the theme's window size.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}
}
