/*
 * Runs the one-key registration step: the user enters only a password, the server assigns the
 * account name, and the result is stored and reported. Builder.create() builds the dialog, a
 * visibility toggle for the password field, and a submit button that validates the password before
 * calling oneKey. oneKey sends the request through AllAsyncTask; on success it first calls the
 * listener given to setRegButton, then saves the user and credentials, notifies the LoginListener,
 * and opens BindPhoneFirstActivity with the screen orientation. explian parses the returned datas
 * into a User.
 */
package com.tz.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tz.sdk.AppConfig;
import com.tz.sdk.bean.User;
import com.tz.sdk.listener.LoginListener;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.SaveInfo;
import com.tz.sdk.utils.TelephoneUtils;
import com.tz.sdk.utils.Utils;
import com.tz.sdk.view.BindPhoneFirstActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键注册时设置密码的对话框。
 * 
 * @method 内部类Builder，此处主要设计布局的一部分。create()方法，是获取代码块，然后将其转换为对话框
 **/
public class RegPwdDialog extends Dialog {

	/**
	 * Needs an Activity context for the cast; create() uses the themed constructor and sets no
	 * owner.
	 */
	public RegPwdDialog(Context context) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity) context);
	}

	public RegPwdDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * setRegButton must be called before a successful request, since oneKey calls both stored
	 * listeners without null checks.
	 */
	public static class Builder {
		Context context;
		DialogInterface.OnClickListener dialogListener;
		EditText tz_et_login_psw;
		ImageView tz_iv_login_password_icon;
		LoginListener loginListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The dialog listener is called with this dialog before the user is saved, so a listener
		 * that dismisses it does so before the bind-phone screen starts.
		 */
		public Builder setRegButton(final DialogInterface.OnClickListener listener,
				LoginListener loginListener) {
			this.dialogListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		public RegPwdDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final RegPwdDialog dialog = new RegPwdDialog(context, ResourceUtil
					.getStyleId(context, "tz_style_Dialog"));
			// Back press and outside taps close the dialog without any callback.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context,
					"tz_dialog_register_psw"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			layout.findViewById(ResourceUtil.getId(context, "tz_iv_back")).setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			// Bound here because both click handlers below read these fields when clicked.
			tz_et_login_psw = (EditText)layout.findViewById(ResourceUtil.getId(context, "tz_et_login_psw"));
			tz_iv_login_password_icon = (ImageView)layout.findViewById(ResourceUtil.getId(context, "tz_iv_login_password_icon"));
			
			layout.findViewById(ResourceUtil.getId(context, "tz_btn_login")).setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					String pwd = tz_et_login_psw.getText().toString().trim(); 
					// Only CheckPwd and a 16-character limit gate the request; the trimmed value
					// is what is sent and saved.
					if(Utils.CheckPwd(pwd) && pwd.length() <= 16){
						oneKey(dialog, pwd);
					}else{
						Toast.makeText(context, "密码格式不对", Toast.LENGTH_SHORT).show();
					}
				}
			});
			tz_iv_login_password_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only an input type exactly equal to TYPE_CLASS_TEXT counts as shown; any
					// other type, including the layout's initial one, is switched to plain text on
					// the first tap, and each tap swaps the icon to match.
					if(tz_et_login_psw.getInputType() == InputType.TYPE_CLASS_TEXT){
						tz_et_login_psw.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						tz_iv_login_password_icon.setImageResource(ResourceUtil.getDrawableId(context, "tz_img_psw_visible"));
					}else{
						tz_et_login_psw.setInputType(InputType.TYPE_CLASS_TEXT);
						tz_iv_login_password_icon.setImageResource(ResourceUtil.getDrawableId(context, "tz_img_psw_invisible"));
					}
				}
			});
			return dialog;
		}
		
		/**
		 * Sends the one-key request and handles its reply; result 1 registers and signs in, 0
		 * toasts the server's msg, and any other value or an empty reply does nothing.
		 */
		final void oneKey(final RegPwdDialog dialog, final String pwd) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("protocol", 10009);// 一键注册的协议号
			map.put("password", pwd);// 密码
			map.put("isshowLoading", "true");// 是否展示加载框
			map.put("msg", "正在获取账户...");// 加载框中显示的文字
			AllAsyncTask task = new AllAsyncTask(context, map,
					new NetResultListener() {
						@Override
						public void getResult(String s) {
							if (s != null && !TextUtils.isEmpty(s)) {
								try {
									JSONObject jsonObject = new JSONObject(s);
									// A missing or non-numeric result reads as 0 and goes to the
									// message branch.
									int result = jsonObject.optInt("result");
									String datas = jsonObject.optString("datas");
									String msg = jsonObject.optString("msg");
									if (1 == result) {
										User loginParam = explian(datas);
										dialogListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
										Toast.makeText(context, "注册成功",
												Toast.LENGTH_SHORT).show();
										// 保存到单例中
										AppConfig.setUser(loginParam);
										// 保存到默认文件
										SaveInfo.saveData(context,
												loginParam.getLoginname(), pwd);
										SaveInfo.saveInfo(context, loginParam.getLoginname()+"," + pwd);
										SaveInfo.writeDataInfo(context, loginParam.getLoginname(), pwd);
										loginListener.onLoginSucess(loginParam);
										// 跳转到手机绑定页面
									    Intent intent = new Intent(context, BindPhoneFirstActivity.class);
									    // The orientation is passed so the bind-phone screen can
									    // lay itself out to match.
									    boolean isPortriat = TelephoneUtils.getScreenOrient(context);
									    intent.putExtra("isPortriat", isPortriat);
										context.startActivity(intent);
										// Dismissed last, after the next screen has been started.
										dialog.dismiss();
									} else if (result == 0) {
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(context, "json数据异常",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
			task.execute();
		}
		

		/**
		 * 解析一键注册的数据
		 * @param json
		 * @return
		 */
		final User explian(String json) {
			// Same parsing as RegDialog's explian: missing fields become empty strings, invalid
			// JSON returns an unfilled User, and a non-numeric id throws NumberFormatException out
			// of the method.
			User user = new User();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				user.setLoginname(jsonObject.optString("loginname"));
				user.setSessionid(jsonObject.optString("sessionid"));
				user.setSystemname(jsonObject.optString("systemname"));
				user.setId(Integer.parseInt(jsonObject.optString("id")));
				user.setExt(jsonObject.optString("ext"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return user;
		}
	}
}
