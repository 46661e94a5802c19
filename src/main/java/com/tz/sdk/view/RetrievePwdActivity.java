/*
 * Runs a password-reset screen where the user enters an account name, phone number, SMS code and
 * new password, then sends two AllAsyncTask requests: one to get the code and one to submit the
 * reset. onCreate inflates a portrait or landscape layout, initView wires the views and listeners,
 * and initData prefills the account field, so initView must run first. The get-code button starts
 * a countdown driven by handlerText and the shared time field. A successful reset stores the new
 * credentials through SaveInfo and closes the screen.
 */
package com.tz.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tz.sdk.AppConfig;
import com.tz.sdk.bean.User;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.utils.Log;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.SaveInfo;
import com.tz.sdk.utils.TelephoneUtils;
import com.tz.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码的界面
 * 
 */
public class RetrievePwdActivity extends BaseActivity {
	/**
	 * Title text taken from the launching Intent's "name" extra; it is null when the extra is
	 * absent.
	 */
	private String name;
	private Context context;
	private EditText et_account;
	private EditText et_phone;
	private EditText et_smsCode;
	private EditText et_pwd;
	private Button btn_submit;
	private String account;
	private String phone;
	private String smsCode;
	private String pwd;
	private Button tz_btn_getcode;
	/**
	 * Countdown handler: each message shows the remaining seconds, decrements time and posts
	 * itself again one second later. It is created on the activity's thread with no Looper
	 * argument, so it runs there and may touch the button. Example: starting at 120 the label
	 * reads 120S后重发, then 119, down to 1. The next tick sees 0, restores the label, re-enables the
	 * button and resets time to 120, about 121 seconds after the click.
	 */
	private Handler handlerText = new Handler() {

		public void handleMessage(Message msg) {
			if (time > 0) {
				tz_btn_getcode.setText(time + "S后重发");
				time--;
				handlerText.sendEmptyMessageDelayed(1, 1000);
			} else {
				try {
					tz_btn_getcode.setText("获取验证码");
					tz_btn_getcode.setEnabled(true);
					time = 120;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		};
	};
	/**
	 * Seconds left on the resend countdown, shared by every handlerText tick; the reset branch
	 * returns it to 120 so the next countdown starts full.
	 */
	private int time = 120;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		View v = null;
		// Chooses the layout variant; both variants must contain every view id that initView looks
		// up.
		boolean isPortriat = TelephoneUtils.getScreenOrient(this);
		if (isPortriat) {
			v = LayoutInflater.from(this).inflate(
					ResourceUtil.getLayoutId(context,
							"tz_activity_retrievepwd_p"), null);
		} else {
			v = LayoutInflater.from(this).inflate(
					ResourceUtil.getLayoutId(context,
							"tz_activity_retrievepwd_l"), null);
		}

		// Wiring runs before initData, which writes into et_account, and before setContentView, so
		// the listeners are set before the screen shows.
		initView(v);
		initData();
		setContentView(v);

	}

	private void initView(View view) {
		view.findViewById(ResourceUtil.getId(this, "tz_ll_black"))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});
		TextView tv_title = (TextView) view.findViewById(ResourceUtil.getId(
				this, "tz_tv_title"));
		tv_title.setText(name);
		et_account = (EditText) view.findViewById(ResourceUtil.getId(context,
				"tz_ev_user"));
		et_phone = (EditText) view.findViewById(ResourceUtil.getId(context,
				"tz_ev_phoneno"));
		et_smsCode = (EditText) view.findViewById(ResourceUtil.getId(context,
				"tz_ev_validate"));
		et_pwd = (EditText) view.findViewById(ResourceUtil.getId(context,
				"tz_ev_newpwd"));
		btn_submit = (Button) view.findViewById(ResourceUtil.getId(context,
				"tz_btn_confirm"));
		tz_btn_getcode = (Button) view.findViewById(ResourceUtil.getId(context,
				"tz_btn_getcode"));
		tz_btn_getcode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Both fields are read fresh on each click, since the user may have edited them
				// after an earlier attempt.
				phone = et_phone.getText().toString().trim();
				account = et_account.getText().toString().trim();
				// The account is checked first; an empty or badly formatted account goes straight
				// to the 账号不正确 toast and the phone is never checked.
				if (!TextUtils.isEmpty(account)
						&& Utils.CheckAccount(account)) {
					if (TextUtils.isEmpty(phone)) {
						Toast.makeText(context, "手机号码不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (!(TelephoneUtils.rulesPhone(phone))) {
						Toast.makeText(context, "手机号码格式错误",
								Toast.LENGTH_SHORT).show();
					} else {
						// The button is disabled and the first countdown tick is scheduled before
						// the request is sent, so repeated taps cannot start a second countdown.
						tz_btn_getcode.setEnabled(false);
						handlerText.sendEmptyMessageDelayed(1, 1000);
						Log.i(account + "==");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("protocol", 10007);
						map.put("pnumber", phone);// 手机号码
						map.put("loginname", account);// 用户名
						map.put("isshowLoading", "true");
						map.put("msg", "正在获取验证码...");
						// Reply handling: a null or empty body is ignored, result 1 confirms,
						// result 0 shows the server's msg, and any other result shows nothing. A
						// body that is not JSON reaches the catch and shows a generic error toast.
						new AllAsyncTask(context, map, new NetResultListener() {

							public void getResult(String s) {
								if (null == s || TextUtils.isEmpty(s))
									return;
								try {
									JSONObject json = new JSONObject(s);
									int result = json.optInt("result");
									String msg = json.optString("msg");
									if (1 == result) {
										Toast.makeText(context, "获取验证码成功",
												Toast.LENGTH_SHORT).show();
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
						}).execute();
					}
				} else {
					Toast.makeText(context, "账号不正确", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		// Once the trimmed password has at least 6 characters and passes Utils.CheckPwd, this
		// switches the submit button to the blue background and enables it.
		et_pwd.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				pwd = et_pwd.getText().toString().trim();
				if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6
						&& Utils.CheckPwd(pwd)) {
					btn_submit.setBackgroundResource(ResourceUtil
							.getDrawableId(context, "tz_btn_bule_selector"));
					btn_submit.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Submit re-reads every field and validates in a fixed order: empty account or
				// password, empty phone, phone format, account format, password format, empty
				// code. The first failing check shows its toast, and nothing is sent.
				account = et_account.getText().toString().trim();
				pwd = et_pwd.getText().toString().trim();
				phone = et_phone.getText().toString().trim();
				smsCode = et_smsCode.getText().toString().trim();
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
					Toast.makeText(context, "账号密码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (TextUtils.isEmpty(phone)) {
						Toast.makeText(context, "手机号码不能为空",
								Toast.LENGTH_SHORT).show();

					} else if (!(TelephoneUtils.rulesPhone(phone))) {
						Toast.makeText(context, "手机号码格式不对",
								Toast.LENGTH_SHORT).show();

					} else if (!Utils.CheckAccount(account)) {
						Toast.makeText(context, "账号格式不对", Toast.LENGTH_SHORT)
								.show();
					} else if (!Utils.CheckPwd(pwd)) {
						Toast.makeText(context, "密码格式不对", Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.isEmpty(smsCode)) {
						Toast.makeText(context, "验证码不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("protocol", 10008);
						map.put("pnumber", phone);// 手机号码
						map.put("random", smsCode);// 验证码
						map.put("loginname", account);// 用户名
						Log.i(account + "==");
						map.put("newpassword", pwd);// 要修改的密码
						map.put("isshowLoading", "true");
						map.put("msg", "提交数据中...");
						// On result 1 the account and new password are stored twice, once through
						// SaveInfo.saveData and once as a single "account,pwd" string through
						// saveInfo, and then the activity finishes. Result 0 shows the server's
						// message.
						new AllAsyncTask(context, map, new NetResultListener() {

							public void getResult(String s) {
								if (null == s || TextUtils.isEmpty(s))
									return;
								try {
									JSONObject json = new JSONObject(s);
									int result = json.optInt("result");
									String msg = json.optString("msg");
									if (1 == result) {
										Toast.makeText(context, "修改密码成功",
												Toast.LENGTH_SHORT).show();
										SaveInfo.saveData(context,account,pwd);
										SaveInfo.saveInfo(context, account+","+pwd);
										((Activity) context).finish();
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
						}).execute();

					}
				}
			}
		});
	}

	protected void onDestroy() {
		// Drops any pending countdown message so that handlerText cannot update the button after
		// the activity is destroyed.
		handlerText.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initData() {
		// Prefills the account from AppConfig's stored user when one exists; otherwise the field
		// keeps whatever the layout gives it.
		User user = AppConfig.getUser();
		if (null != user) {
			et_account.setText(user.getLoginname());
		}

	}
}
