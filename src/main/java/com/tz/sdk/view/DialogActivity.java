/*
 * Shows a confirm dialog over this activity. On either button it stores the choice as floatHide
 * and, if FxService currently holds a floating layout, applies the choice to it, then finishes.
 * Hide writes 1 and sets the layout GONE; cancel writes 0 and makes it VISIBLE, which Utils.isOpen
 * reads as shown.
 */
package com.tz.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.tz.sdk.service.FxService;
import com.tz.sdk.utils.Utils;

/**
 * 悬浮菜单"隐藏"：确认后悬浮窗隐藏到下次 Manager.init，取消则重新显示
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setCancelable(false) keeps back and outside taps from closing the dialog, so the
		// activity ends only through one of the two buttons.
		new AlertDialog.Builder(this).setTitle("隐藏悬浮窗").setMessage("隐藏后，重新启动游戏时再显示")
				.setCancelable(false)
				.setPositiveButton("隐藏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						close(1);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						close(0);
					}
				}).show();
	}

	private void close(int hide) {
		Utils.putData(this, "floatHide", hide);
		if (FxService.mFloatLayout != null) {
			FxService.mFloatLayout.setVisibility(hide == 1 ? View.GONE : View.VISIBLE);
		}
		finish();
	}
}
