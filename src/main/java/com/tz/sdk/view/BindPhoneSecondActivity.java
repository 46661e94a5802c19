/*
 * Second step of phone binding: the user enters a phone number, requests a verification code and
 * submits it with the cached login to bind the phone. Requesting a code validates the number,
 * disables the button, starts a one-second countdown run by handlerText and sends protocol 10005
 * through AllAsyncTask. The code field enables confirm once it holds at least five characters, and
 * confirm re-checks both fields before sending protocol 10006. Both replies are read as JSON where
 * result 1 means success and 0 carries a server message.
 */
package com.tz.sdk.view;

import android.app.Activity;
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

import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.SaveInfo;
import com.tz.sdk.utils.TelephoneUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第二次绑定手机号码的界面
 */
public class BindPhoneSecondActivity extends BaseActivity {
	//倒计时几秒
	private int time=120;
	private View view;
	private EditText tz_ev_phoneno;
	private EditText tz_ev_validate;
	private Button tz_btn_confirm;
	private Button tz_btn_getcode;
	private String phone;
	private String code;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isPortriat = TelephoneUtils.getScreenOrient(BindPhoneSecondActivity.this);
		if (isPortriat) {
			view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "tz_activity_bindphone_second_p"), null);
		} else {
			view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "tz_activity_bindphone_second_l"), null);
		}
		setContentView(view);
		initView();
	}

	private void initView() {
		//"返回"事件
		view.findViewById(ResourceUtil.getId(this, "tz_ll_black")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title = (TextView) view.findViewById(ResourceUtil.getId(this, "tz_tv_title"));
		
		title.setText("绑定手机");

		tz_ev_phoneno = (EditText) view.findViewById(ResourceUtil.getId(this, "tz_ev_phoneno"));
		tz_ev_validate = (EditText) view.findViewById(ResourceUtil.getId(this, "tz_ev_validate"));

		tz_btn_getcode = (Button) view.findViewById(ResourceUtil.getId(this, "tz_btn_getcode"));

		tz_btn_confirm = (Button) view.findViewById(ResourceUtil.getId(this, "tz_btn_confirm"));
		tz_btn_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is trimmed and kept in the phone field, so leading or trailing spaces
				// never reach the format check or the request.
				phone = tz_ev_phoneno.getText().toString().trim();
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(context,"手机号码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				if(!(TelephoneUtils.rulesPhone(phone))){
					Toast.makeText(context,"手机号码格式错误",Toast.LENGTH_SHORT).show();
					return;
				}
				// The countdown starts before the request is sent and runs its full length whether
				// or not the request succeeds; the button stays disabled until the handler
				// re-enables it.
				tz_btn_getcode.setEnabled(false);
				handlerText.sendEmptyMessageDelayed(1, 1000);
				Map<String,Object> map = new HashMap<String,Object>();
				// Protocol 10005 with action 1 asks for a code for pnumber; isshowLoading and msg
				// travel in the same map as these request fields.
				map.put("protocol", 10005);
				map.put("pnumber", phone);
				map.put("action", 1);
				map.put("isshowLoading", "true");
				map.put("msg", "正在获取验证码...");
				AllAsyncTask task = new AllAsyncTask(context,map,new NetResultListener(){
					@Override
					public void getResult(String result) {
						// A null or empty reply is ignored, and a result other than 1 or 0 shows
						// nothing.
						if(result!=null&&!TextUtils.isEmpty(result)){
							try {
								JSONObject object = new JSONObject(result);
								int isSuccess = object.optInt("result");
								String errMsg = object.optString("msg");
								if(1==isSuccess){
									Toast.makeText(context,"获取验证码成功",Toast.LENGTH_SHORT).show();
								}else if(isSuccess==0){
									Toast.makeText(context,errMsg,Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context,"json数据异常",Toast.LENGTH_SHORT).show();
							}
							
						}
					}

				});
				task.execute();
			}
		});
		
		tz_ev_validate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				code = tz_ev_validate.getText().toString().trim();
				// Confirm is enabled only for a trimmed code of five or more characters: "1234"
				// leaves it gray and disabled, "12345" turns it blue and enables it.
				if (!TextUtils.isEmpty(code) && code.length()>=5){
					tz_btn_confirm.setBackgroundResource(ResourceUtil.getDrawableId(context, "tz_btn_bule_selector"));
					tz_btn_confirm.setEnabled(true);
				} else {
					tz_btn_confirm.setBackgroundResource(ResourceUtil.getDrawableId(context, "tz_btn_gray"));
					tz_btn_confirm.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tz_btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				

				// Both fields are read again because the phone number may have been edited after
				// the code was requested, so its check is repeated here.
				phone = tz_ev_phoneno.getText().toString().trim();
				code = tz_ev_validate.getText().toString().trim();
			
				if(TextUtils.isEmpty(phone) || !TelephoneUtils.rulesPhone(phone)){
					Toast.makeText(context,"手机号码格式不对",Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(code)){
					Toast.makeText(context,"验证码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String,Object> map = new HashMap<String,Object>();
				// Binding needs the cached login: the saved string is split on commas, with the
				// first part sent as loginname and the second as password; with no cached string
				// the user is told they are not logged in and nothing is sent.
				String cacheInfo = SaveInfo.getInfo(context);
				if(cacheInfo!=null&&!TextUtils.isEmpty(cacheInfo)){
					String [] info = cacheInfo.split(",");
					 map = new HashMap<String,Object>();
						map.put("protocol", 10006);
						// Protocol 10006 carries the device id, the cached credentials, the phone
						// number and the entered code as random.
						map.put("deviceid",TelephoneUtils.getDeviceId(context));
						map.put("loginname", info[0]);
						map.put("password", info[1]);
						map.put("pnumber", phone);
						map.put("random", code);
				}else{
					Toast.makeText(context,"用户未登录",Toast.LENGTH_SHORT).show();
					return;
				}
			
				map.put("isshowLoading", "true");
				map.put("msg", "提交数据中...");
				AllAsyncTask task = new AllAsyncTask(context,map,new NetResultListener(){
					@Override
					public void getResult(String result) {
						if(result!=null&&!TextUtils.isEmpty(result)){
							try {
								JSONObject object = new JSONObject(result);
								int isSuccess = object.optInt("result");
								String errMsg = object.optString("msg");
								if(1==isSuccess){
									// context is this activity, set in BaseActivity.onCreate, so
									// the cast below finishes the binding screen on success.
									Toast.makeText(context,"绑定手机号码成功",Toast.LENGTH_SHORT).show();
									((Activity)context).finish();
								}else if(isSuccess==0){
									Toast.makeText(context,errMsg,Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context,"json数据异常",Toast.LENGTH_SHORT).show();
							}
							
						}
					}

				});
				task.execute();
		
			}
		}); 
	}
	@Override
	protected void onDestroy() {
		// Dropping pending messages stops the countdown from touching the button after the
		// activity is destroyed.
		handlerText.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/*
	*	倒计时时间
	*/
	private Handler handlerText = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each tick shows the remaining seconds, decrements time and schedules the next tick
			// one second later; the first tick at one second shows 120S, and once time reaches 0
			// the 121st tick restores the label, re-enables the button and resets time to 120 for
			// the next request.
			if(time>0){
				tz_btn_getcode.setText(time+"S后重发");
				time--;
				handlerText.sendEmptyMessageDelayed(1, 1000);
			}else{
				try {
					tz_btn_getcode.setText("获取验证码");
					tz_btn_getcode.setEnabled(true);
					time = 120;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
