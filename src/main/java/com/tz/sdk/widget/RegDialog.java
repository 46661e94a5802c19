/*
 * Shows the registration dialog, which offers two ways to register, and runs both flows.
 * Builder.create() inflates the layout, binds views into the builder's fields, and wires click
 * handlers that read those fields when clicked. The one-key button requires the agreement checkbox
 * and then opens RegPwdDialog, which finishes the registration. The account button validates the
 * typed account and password, posts the request through AllAsyncTask, and on success stores the
 * user and credentials, notifies the LoginListener and opens BindPhoneFirstActivity.
 * Builder.explian turns the response's datas string into a User for either flow.
 */
package com.tz.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tz.sdk.AppConfig;
import com.tz.sdk.bean.User;
import com.tz.sdk.listener.LoginListener;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.utils.Log;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.SaveInfo;
import com.tz.sdk.utils.Utils;
import com.tz.sdk.view.BindPhoneFirstActivity;
import com.tz.sdk.view.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册对话框（一键注册与账号注册）。
 * 
 * @method 内部类Builder，此处主要设计布局的一部分。create()方法，是获取代码块，然后将其转换为对话框
 **/
public class RegDialog extends Dialog {

	/**
	 * Casts the context to Activity to set the owner, so a non-Activity context throws
	 * ClassCastException; create() uses the themed constructor instead and never sets an owner.
	 */
	public RegDialog(Context context) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity) context);
	}

	public RegDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Button texts and listeners are collected before create(); the view fields and account/pwd
	 * are filled later by create() and the click handlers. A second create() on one builder points
	 * these shared fields at the newest layout, and handlers of the earlier dialog then read that
	 * layout.
	 */
	public static class Builder {
		private String positiveButtonText;
		private String negativeButtonText;
		Context context;
		OnClickListener positiveButtonClickListener;
		OnClickListener negativeButtonClickListener;
		CheckBox cb_select;
		EditText et_account;
		EditText et_pwd;
		LoginListener loginListener;
		String TAG = "RegDialog.java";
		String account;
		String pwd;

		public User user;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Both setters write the same loginListener field, so whichever is called last supplies
		 * the listener used by both registration flows.
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener,
				LoginListener loginListener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener,
				LoginListener loginListener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		/**
		 * Each optional button is wired only if its text was set, back controls only dismiss, and
		 * the dialog is returned unshown for the caller to show().
		 */
		public RegDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 获取样式的ID（建议每个模块使用大Dialog的最好是拥有Style的ID）
			final RegDialog dialog = new RegDialog(context, ResourceUtil
					.getStyleId(context, "tz_style_Dialog"));
			dialog.setCanceledOnTouchOutside(true);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context,
					"tz_dialog_reg"), null);
			// The same layout is installed again by setContentView at the end, which replaces the
			// content parent's children, so the view is not added twice.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// These lookups must run before any click, because the handlers read cb_select,
			// et_account and et_pwd from the builder at click time.
			cb_select = (CheckBox) layout.findViewById(ResourceUtil.getId(context, "tz_checkbox_select"));
			et_account = (EditText) layout.findViewById(ResourceUtil.getId(context, "tz_et_account"));
			et_pwd = (EditText) layout.findViewById(ResourceUtil.getId(context, "tz_et_pwd"));

			layout.findViewById(ResourceUtil.getId(context, "tz_tv_protocol")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebViewActivity.class);  
					intent.putExtra("url", "http://sdk.provider.example/SdkProtocol"); 
					intent.putExtra("name", "示例游戏用户协议"); 
					context.startActivity(intent);
				}
			});
			
			// A null text leaves the button's layout label and default behaviour; a set text
			// without a listener relabels the button but gives it no click handler.
			if (positiveButtonText != null) {
				((Button) layout.findViewById(ResourceUtil.getId(context, "tz_btn_onekey_reg")))
						.setText(positiveButtonText);
				Log.i("positiveButtonText = " + positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(ResourceUtil.getId(context, "tz_btn_onekey_reg")))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (cb_select.isChecked()) {
										// 跳到注册面板
										RegPwdDialog.Builder builder = new RegPwdDialog.Builder(
												context);
										// The RegPwdDialog calls this back once its own request
										// succeeds; it closes both dialogs and then reports to the
										// positive listener.
										builder.setRegButton(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface onekeyDialog,
													int which) {
												onekeyDialog.dismiss();
												dialog.dismiss();
												// The which argument is BUTTON_NEGATIVE here and in
												// the account flow, so a listener shared by the two
												// buttons cannot tell them apart by it.
												positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
											}
										}, loginListener);
										builder.create().show();
									} else {
										Toast.makeText(context, "请选中用户账号协议", Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
			
			if (negativeButtonText != null) {
				((Button) layout.findViewById(ResourceUtil.getId(context, "tz_btn_reg")))
						.setText(negativeButtonText);
				Log.i("negativeButtonText = " + negativeButtonText);
				if (negativeButtonClickListener != null) {// 点击注册小按钮
					((Button) layout.findViewById(ResourceUtil.getId(context, "tz_btn_reg")))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (cb_select.isChecked()) {
										// Both inputs are trimmed before checking, so "  abc  " is
										// validated, sent and saved as "abc".
										account = et_account.getText().toString().trim();
										pwd = et_pwd.getText().toString().trim();
										if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
											// Checks run in order, agreement, non-empty, account,
											// password, and the first failure shows its own toast;
											// a 17-character account is refused here even if
											// CheckAccount accepts it, as is any account with that
											// prefix.
											if (Utils.CheckAccount(account) && !account.startsWith("19you") && account.length() <= 16) {
												if (Utils.CheckPwd(pwd) && pwd.length() <= 16) {
													Map<String, Object> map = new HashMap<String, Object>();
													map.put("protocol", 10002);// 注册的协议号
													map.put("loginname", account);// 新用户名
													map.put("password", pwd);// 密码
													map.put("isshowLoading",
															"true");// 是否展示加载框
													map.put("msg", "正在注册账户...");// 加载框中显示的文字
													AllAsyncTask allAsyncTask = new AllAsyncTask(context, map, new NetResultListener() {
														@Override
														public void getResult(String s) {
															// A null or empty response does nothing, leaving the
															// dialog open with no message.
															if (s != null && !TextUtils.isEmpty(s)) {
																try {
																	JSONObject jsonObject = new JSONObject(s);
																	// optInt yields 0 when result is missing or not
																	// numeric, so such a reply takes the result == 0
																	// branch and toasts msg, which optString makes empty
																	// if absent; any other value, such as 2, is silently
																	// ignored.
																	int result = jsonObject.optInt("result");
																	String datas = jsonObject.optString("datas");
																	String msg = jsonObject.optString("msg");
																	if (1 == result) {
																		User loginParam = explian(datas);
																		negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
																		Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT)
																				.show();
																		// 保存当前用户数据
																		AppConfig.setUser(loginParam);
																		// 保存到默认文件
																		SaveInfo.saveData(context, account, pwd);
																		// Credentials are stored from the trimmed input, not
																		// from the server's loginname, in three separate
																		// SaveInfo stores.
																		SaveInfo.saveInfo(context, account + "," + pwd);
																		SaveInfo.writeDataInfo(context, account, pwd);
																		// loginListener must have been set through one of
																		// the setters, or this throws NullPointerException
																		// after the user is already stored.
																		loginListener.onLoginSucess(loginParam);
																		// 跳转到手机绑定页面
																		Intent intent = new Intent(context, BindPhoneFirstActivity.class);
																		context.startActivity(intent);
																	} else if (result == 0) {
																		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																	}
																} catch (JSONException e) {
																	e.printStackTrace();
																	Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
																}
															}
														}
													});
													allAsyncTask.execute();
												} else {
													Toast.makeText(context, "密码格式不对", Toast.LENGTH_SHORT).show();
												}
											} else {
												Toast.makeText(context, "账号格式不对", Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(context, "账号密码不能为空",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(context, "请选中用户账号协议",
												Toast.LENGTH_SHORT).show();
									}

								}

							});
				}
			}

			// Both back controls only dismiss the dialog; no listener is told, so the caller sees
			// no result.
			ImageView back = (ImageView) layout.findViewById(ResourceUtil.getId(context, "tz_iv_back"));
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		
			layout.findViewById(ResourceUtil.getId(context, "tz_tv_back")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Completes the layout install begun by addContentView.
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 解析注册后返回的数据
		 * @param json
		 * @return
		 */
		final User explian(String json) {
			// Fields absent from the JSON become empty strings through optString; if json is not
			// valid JSON the exception is caught and a User with no fields set is returned.
			User user = new User();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				user.setLoginname(jsonObject.optString("loginname"));
				user.setSessionid(jsonObject.optString("sessionid"));
				user.setSystemname(jsonObject.optString("systemname"));
				// id must be a decimal integer string; an empty or non-numeric id makes parseInt
				// throw NumberFormatException, which the JSONException catch does not handle, out
				// of this method.
				user.setId(Integer.parseInt(jsonObject.optString("id")));
				user.setExt(jsonObject.optString("ext"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return user;
		}
	}
}
