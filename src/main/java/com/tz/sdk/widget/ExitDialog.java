/*
 * Builds a cancelable exit-confirmation dialog whose confirm button runs the caller's ExitGame
 * callback, stops FxService and closes the dialog, while the cancel button only closes it. The
 * Builder keeps the context and callback given at construction and create() returns the wired
 * dialog without showing it.
 */
package com.tz.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tz.sdk.listener.ExitGame;
import com.tz.sdk.service.FxService;
import com.tz.sdk.utils.ResourceUtil;

public class ExitDialog extends Dialog {

	/**
	 * The context must be an Activity, or the cast to Activity throws ClassCastException.
	 */
	public ExitDialog(Context context) {
		super(context, android.R.style.Theme);
		this.setOwnerActivity((Activity) context);
	}

	public ExitDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		ExitGame exitGame;
		Context context;

		public Builder(Context context, ExitGame exitGame) {
			this.context = context;
			this.exitGame = exitGame;
		}

		public ExitDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 使用自定义的 Dialog 主题
			final ExitDialog dialog = new ExitDialog(context,
					ResourceUtil.getStyleId(context, "tz_style_Dialog"));
			// Unlike the auto-login dialog, this one can be closed with the back key.
			dialog.setCancelable(true);// 外部取消对话框显示
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "tz_dialog_exit"), null);
			// 添加Dialog布局, LayoutParams 这里的是自己布局的 外层 LinearLayout的大小
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.findViewById(ResourceUtil.getId(context, "tz_btn_cancel")).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			layout.findViewById(ResourceUtil.getId(context, "tz_btn_ok")).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The game's exit callback runs before the service stops and the dialog
					// closes.
					exitGame.exitGame();
					context.stopService(new Intent(context,FxService.class));
					dialog.dismiss();
				}
			});
			return dialog;
		}

	}
}
