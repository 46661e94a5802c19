/*
 * Form for changing an account's password. It prefills the account from AppConfig's current user,
 * checks the fields locally, then sends old and new passwords to the server through AllAsyncTask.
 * On success it stores the new credentials with SaveInfo and closes the screen. The layout variant
 * is chosen by screen orientation at creation.
 */
package com.tz.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

public class ReceivePwdActivity extends BaseActivity{

	private Button btn_submit;
	private EditText et_account, et_oldpwd, et_newpwd;
	private String account, oldpwd, newpwd;
	/**
	 * Set to this in onCreate; the listeners use it for toasts, resources and to finish the
	 * activity.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		View view;
		// Portrait and landscape use separate layouts, which must both define the same view ids
		// that initView looks up.
		boolean isPortriat = TelephoneUtils.getScreenOrient(this);
		if (isPortriat) {// 竖屏
			view = LayoutInflater.from(this).inflate(
					ResourceUtil.getLayoutId(context, "tz_activity_receviepwd_p"), null);
		} else {
			view = LayoutInflater.from(this).inflate(
					ResourceUtil.getLayoutId(context, "tz_activity_receviepwd_l"), null);
		}
		
		// The views are found on the inflated root before it is attached, so initView and initData
		// can run ahead of setContentView.
		initView(view);
		initData();
		setContentView(view);
	}

	private void initView(View view) {
		view.findViewById(ResourceUtil.getId(this, "tz_ll_black")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)view.findViewById(ResourceUtil.getId(this, "tz_tv_title"))).setText("修改密码");
		et_account = (EditText) view.findViewById(ResourceUtil.getId(context,
				"tz_ev_user"));
		et_oldpwd = (EditText) view.findViewById(ResourceUtil.getId(context,
				"tz_ev_oldpwd"));
		et_newpwd = (EditText) view.findViewById(ResourceUtil.getId(context,
				"tz_ev_newpwd"));
		btn_submit = (Button) view.findViewById(ResourceUtil.getId(context,
				"tz_btn_confirm"));

		et_newpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				newpwd = et_newpwd.getText().toString().trim();
				// Once the trimmed new password reaches 6 characters, the submit button gets the
				// blue background and is enabled.
				if (!TextUtils.isEmpty(newpwd) && newpwd.length() >= 6){
					btn_submit.setBackgroundResource(ResourceUtil.getDrawableId(context, "tz_btn_bule_selector"));
					btn_submit.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				account = et_account.getText().toString().trim();
				oldpwd = et_oldpwd.getText().toString().trim();
				newpwd = et_newpwd.getText().toString().trim();
				// Checks run in order, and only the first failure is shown: empty account, then
				// either password empty, then account format via Utils.CheckAccount, then both
				// passwords' format via Utils.CheckPwd.
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(context, "账号不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(oldpwd)
						|| TextUtils.isEmpty(newpwd)) {
					Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					if (!Utils.CheckAccount(account)){
						Toast.makeText(context, "账号格式不对", Toast.LENGTH_SHORT).show();
					} else if (!Utils.CheckPwd(oldpwd) || !Utils.CheckPwd(newpwd)){
							Toast.makeText(context, "密码格式不对", Toast.LENGTH_SHORT).show();
					}else {
						// The request map carries the form fields plus the protocol code;
						// isshowLoading and msg travel in the same map to AllAsyncTask.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("protocol", 10004);
						map.put("password", oldpwd);
						map.put("newpassword", newpwd);
						map.put("loginname", account);
						Log.i(account+"==");
						map.put("isshowLoading", "true");
						map.put("msg", "提交数据中...");
						new AllAsyncTask(context, map, new NetResultListener() {
							
							@Override
							public void getResult(String result) {
								// A null or empty reply produces no message at all.
								if (result != null && !TextUtils.isEmpty(result)){
									try {
										JSONObject json = new JSONObject(result);
										int rs = json.optInt("result");
										String msg = json.optString("msg");
										
										// Result 1 means success, result 0 shows the server's msg
										// text, and any other result code is ignored.
										if (1 == rs){
											Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
											// 保存数据到本地
											SaveInfo.saveData(context, account, newpwd);
											SaveInfo.saveInfo(context, account+","+newpwd);
											((Activity)context).finish();
										}else if (rs == 0){
											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}).execute();
					}
				}

			}
		});
	}
	
	/**
	 * Prefills the account field when AppConfig holds a current user; otherwise the field stays as
	 * the layout defines it.
	 */
	private void initData(){
		User user = AppConfig.getUser();
		if (user != null){
			et_account.setText(user.getLoginname());
		}
	}

}
