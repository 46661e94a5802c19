/*
 * Builds the floating-menu dialog whose entries open the boutique, gift, account, notice and hide
 * screens or report a logout. The Builder keeps its listener and context in static fields, so
 * every Builder shares one of each; create() builds the dialog only while that static context is
 * set. Entry clicks go through jumpActicity, which closes the dialog and starts the chosen
 * Activity, and the show, dismiss and isShow methods work on the last built dialog.
 */
package com.tz.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tz.sdk.AppConfig;
import com.tz.sdk.bean.User;
import com.tz.sdk.listener.LogoutListener;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.view.BoutiqueActivity;
import com.tz.sdk.view.DialogActivity;
import com.tz.sdk.view.GiftActivity;
import com.tz.sdk.view.NoticeActivity;
import com.tz.sdk.view.UserCenterActivity;

public class FloatDialog extends Dialog {
	public FloatDialog(Context context) {
		// The context must be an Activity, or the cast to Activity throws ClassCastException.
		super(context, android.R.style.Theme);
		this.setOwnerActivity((Activity) context);
	}

	public FloatDialog(Context context, int theme) {
		super(context, theme);
	}
	

	public static class Builder {
		/**
		 * Static, so each new Builder replaces the listener used by every existing Builder's
		 * logout entry.
		 */
		public static LogoutListener listener;
		/**
		 * Static and never set by this Builder; create() does nothing while it is null.
		 */
		public static Context context;
		public FloatDialog dialog;

		public Builder(LogoutListener logoutListener) {
			Builder.listener = logoutListener;
		}

		/**
		 * Closes the menu when it is showing, then starts the Activity with
		 * FLAG_ACTIVITY_NEW_TASK; it assumes create() has already set dialog.
		 */
		final void jumpActicity(Class c) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			Intent intent = new Intent(context, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		/**
		 * 创建自定义Dialog
		 */
		public void create() {
			if(context!=null){
				// The static context is cast to Activity to get its layout inflater, so it must be
				// an Activity.
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			dialog = new FloatDialog(context, ResourceUtil.getStyleId(context, "tz_style_Dialog"));
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context.getApplicationContext(), "tz_dialog_float"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(true);
			
			// When AppConfig.display is true the boutique entry is hidden, though its click
			// listener is still attached below.
			if(AppConfig.display){
				layout.findViewById(ResourceUtil.getId(context, "tz_ll_boutique")).setVisibility(View.GONE);
			}
			// 精品推荐
			layout.findViewById(ResourceUtil.getId(context, "tz_ll_boutique")).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							jumpActicity(BoutiqueActivity.class);
						}
					});
			// 礼包
			layout.findViewById(ResourceUtil.getId(context, "tz_ll_gift")).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							jumpActicity(GiftActivity.class);
						}
					});
			// 我的账号
			layout.findViewById(ResourceUtil.getId(context, "tz_ll_account")).setOnClickListener(
					new View.OnClickListener() {
						private User user;
						@Override
						public void onClick(View v) {
							// The user is read again on every click, so a login after the menu was
							// built is seen.
							user = AppConfig.getUser();
							if(user!=null){
								jumpActicity(UserCenterActivity.class);
							}else{
								Toast.makeText(context, "用户未登录", Toast.LENGTH_SHORT).show();
							}
							
						}
					});
			// 公告
			layout.findViewById(ResourceUtil.getId(context, "tz_ll_notice")).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							jumpActicity(NoticeActivity.class);
						}
					});
			// 注销
			layout.findViewById(ResourceUtil.getId(context, "tz_ll_logout")).setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Logout only notifies the listener and does not close the menu.
							listener.onLogoutSucess();
						}
					});
			// 隐藏
			layout.findViewById(ResourceUtil.getId(context, "tz_ll_hide")).setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							jumpActicity(DialogActivity.class);
						}
					});
		}
		}
		
		public void showDialog() {
			// Safe to call before create(): with no dialog, or one already showing, nothing
			// happens.
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}

		public void dismissDialog() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		public boolean isShow() {
			// Reports false until create() has built a dialog.
			return (dialog != null ? dialog.isShowing() : false);
		}

	}
}
