/*
 * Shows a top-anchored dialog that logs in automatically with a saved name and password, then
 * after a short countdown reports the user to the login listener. create() builds the view, reads
 * the saved "name,password" text and starts the network request at once; the response callback
 * either opens a countdown on handlerText or falls back to a failure toast or a LoginDialog. The
 * Builder fields datas and time are shared between the response callback and the handler, which
 * does the final parsing through explian and publishes the User.
 */
package com.tz.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tz.sdk.AppConfig;
import com.tz.sdk.Manager;
import com.tz.sdk.bean.User;
import com.tz.sdk.listener.LoginListener;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.utils.LoadingDialog;
import com.tz.sdk.utils.Log;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.SaveInfo;
import com.tz.sdk.utils.TelephoneUtils;
import com.tz.sdk.utils.Utils;
import com.tz.sdk.view.BindPhoneFirstActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginDialog extends Dialog {
	/**
	 * Uses the full-screen platform theme; the context must be an Activity, or the cast to
	 * Activity throws ClassCastException.
	 */
	public AutoLoginDialog(Context context) {
		super(context, android.R.style.Theme);
		this.setOwnerActivity((Activity) context);
	}

	public AutoLoginDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void show() {
		// Widens the window to the full screen width each time the dialog is shown.
		super.show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

	}

	public static class Builder {
		ProgressBar progressBar;
		Button btn_change;
		private TextView tv_loading_message;
		/**
		 * The dialog built by create(); the handler reads it later to check that it is still
		 * showing.
		 */
		AutoLoginDialog dialog;
		Context context;
		public LoadingDialog progressDialog;
		private String username;
		private String psw;
		public User user;
		public LoginListener loginListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setNegativeButton(LoginListener listener) {
			this.loginListener = listener;
			return this;
		}

		public AutoLoginDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new AutoLoginDialog(context, ResourceUtil.getStyleId(context, "tz_style_Dialog"));
			// The back key cannot close the dialog, so it closes only through the change button or
			// the response paths below.
			dialog.setCancelable(false);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "tz_dialog_autologin"), null);
			progressBar = (ProgressBar) layout.findViewById(ResourceUtil.getId(context, "tz_pb"));
			tv_loading_message = (TextView) layout
					.findViewById(ResourceUtil.getId(context, "tz_tv_loading_message"));
			btn_change = (Button) layout.findViewById(ResourceUtil.getId(context, "tz_btn_change"));

			progressBar.setVisibility(View.VISIBLE);

			btn_change.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Once this dismiss runs, the handler's isShowing check fails, so a late
					// success response no longer reports the user or dismisses anything.
					dialog.dismiss();
					Manager.login(context, loginListener);
				}
			});
			String info = SaveInfo.getInfo(context);
			// The saved text is split on commas: the first piece is the user name and the second
			// the password; with no saved text both stay null and are sent as null values.
			if (info != null && !TextUtils.isEmpty(info)) {
				String infos[] = info.split(",");
				username = infos[0];
				tv_loading_message.setText(username + ",正在登录中...");
				psw = infos[1];
			}
			Window dialogWindow = dialog.getWindow();
			dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP);

			dialog.setContentView(layout);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("protocol", 10003);
			map.put("loginname", username);
			map.put("password", psw);
			map.put("isshowLoading", "false");
			map.put("msg", "正在登录中...");

			// The request starts inside create(), so it is already running before the caller shows
			// the returned dialog.
			new AllAsyncTask(context, map, new NetResultListener() {

				@Override
				public void getResult(String json) {

					if (json != null && !TextUtils.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							int result = jsonObject.optInt("result");
							// Kept in a field because the handler parses it only after the
							// countdown ends.
							datas = jsonObject.optString("datas");
							String msg = jsonObject.optString("msg");

							// A result other than 1 or 0 takes neither branch, and the dialog
							// stays open with no listener call.
							if (1 == result) {
								// Resets the countdown: messages fire at about 1s, 2s and 3s, time
								// goes 2 to 1 to 0, and the third message does the login, so
								// success is reported about three seconds after the response.
								time = 2;
								handlerText.sendEmptyMessageDelayed(1, 1000);
							} else if (result == 0) {
								loginListener.onLoginFailed();
								dialog.dismiss();
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
							Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
							LoginDialog.Builder builder = new LoginDialog.Builder(context);
							builder.setNegativeButton("账号登录", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, loginListener);
							builder.create().show();
						}
					} else {

						// A null or empty response skips the toast and goes straight to the
						// LoginDialog fallback.
						dialog.dismiss();
						LoginDialog.Builder builder = new LoginDialog.Builder(context);
						builder.setNegativeButton("账号登录", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, loginListener);
						builder.create().show();
					}

				}
			}).execute();

			return dialog;
		}

		/*
		 * Parses the login response data into a User.
		 */
		final User explian(String datas) {
			User user = new User();

			try {
				JSONObject jsonObject = new JSONObject(datas);
				user.setLoginname(jsonObject.optString("loginname"));
				user.setSessionid(jsonObject.optString("sessionid"));
				user.setSystemname(jsonObject.optString("systemname"));
				user.setId(Integer.parseInt(jsonObject.optString("id")));
				user.setPhone(jsonObject.optString("pnumber"));
				user.setExt(jsonObject.optString("ext"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return user;
		}

		/**
		 * Countdown counter shared with handlerText; the response callback sets it to 2 before the
		 * first message.
		 */
		public int time = 2;
		/**
		 * A no-argument Handler binds to the Looper of the thread that builds this Builder, so the
		 * Builder must be created on a thread with a Looper.
		 */
		public Handler handlerText = new Handler() {

			public void handleMessage(android.os.Message msg) {
				if (time > 0) {
					time--;
					handlerText.sendEmptyMessageDelayed(1, 1000);
				} else {

					// The login completes only while the dialog is still showing, so a dismissal
					// by the change button cancels it.
					if (dialog != null && dialog.isShowing()) {
						progressBar.setVisibility(View.GONE);
						btn_change.setVisibility(View.GONE);
						final User user = explian(datas);
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						AppConfig.setUser(user);
						AppConfig.getUser();
						dialog.dismiss();
						loginListener.onLoginSucess(user);
						// When the user has no phone, a stored login counter decides the prompt: a
						// count of 0 opens the bind screen and stores 1, counts 1 to 4 only store
						// the next value, and 5 opens it again.
						if (TextUtils.isEmpty(user.getPhone())) {

							int times = Utils.getData(context, "loginTimes");
							Log.i("times = " + times);
							if (times % 5 == 0) {
								Log.i("times%5 = " + times % 5);
								Intent intent = new Intent(context, BindPhoneFirstActivity.class);
								boolean isPortriat = TelephoneUtils.getScreenOrient(context);
								intent.putExtra("isPortriat", isPortriat);
								context.startActivity(intent);
							}
							Utils.putData(context, "loginTimes", ++times);
						}
					}
				}

			};
		};
		/**
		 * Raw datas text of the last response, written by the response callback and read by
		 * handlerText.
		 */
		String datas;

	}
}
