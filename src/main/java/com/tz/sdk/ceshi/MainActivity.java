/*
 * Test screen that drives the game SDK through its calls: launch runs init, splash and login in a
 * row, and each button repeats one of those calls or one report. A successful login keeps the
 * returned user and then sends the create-role, enter-game and level-change reports, in that
 * order. Pause and resume are forwarded to the SDK. Exiting goes through the SDK's exit callback,
 * which sends the exit report before the activity finishes. Every report sends fixed sample role
 * data.
 */
package com.tz.sdk.ceshi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolin.xiyou.install.R;
import com.tz.sdk.Manager;
import com.tz.sdk.bean.User;
import com.tz.sdk.listener.ExitGame;
import com.tz.sdk.listener.LoginListener;
import com.tz.sdk.listener.LogoutListener;
import com.tz.sdk.listener.PayListener;
import com.tz.sdk.utils.Log;
import com.tz.sdk.utils.Utils;

public class MainActivity extends Activity{
	private Context context=this;
	private User user;
	private Button btn1,btn2,btn3,btn4,btn5,btn6;
	private Button btn_init,btn_sp,btn_login,btn_pay,btn_exit,btn_createRole,btn_into,btn_change,btn_exitSub;
	private EditText et_aid,et_pid,et_gameid,et_channelid,et_sbid;
	private LinearLayout ll_4;
	private EditText et_4;
	private TextView tv_md5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tz_activity_main);
		initView();
		setViews();
		// The ll_4 block stays hidden, while the next line shows again the buttons that initView
		// hid.
		findViewById(R.id.ll_4).setVisibility(android.view.View.GONE);
		isshow(View.VISIBLE);
		// These three calls run on every launch without any tap; the init, splash and login
		// buttons only repeat them.
		doinit();
		dosp();
		dologin();
		// Shows the value Utils.getMD5 returns for this activity, labelled as the APK package MD5.
		tv_md5.setText("APK包md5: "+Utils.getMD5(this));
	}
	private void setViews() {
		btn_init.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doinit();
			}
		});
		btn_sp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dosp();
			}
		});
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dologin();
			}
		});
		
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dopay();
			}
		});
		
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doexit();
			}
		});
		
		btn_createRole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				docreateRole();
			}
		});
		
		btn_into.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dointo();
			}
		});
		
		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dochange();
			}
		});
		
		
		btn_exitSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doexitSub();
			}
		});
	}
	private void initView() {
		et_aid=(EditText) findViewById(R.id.et_aid);
		et_pid=(EditText) findViewById(R.id.et_pid);
		et_gameid=(EditText)findViewById(R.id.et_gameid);
		et_channelid=(EditText)findViewById(R.id.et_channelid);
		et_sbid=(EditText)findViewById(R.id.et_sbid);
		tv_md5=(TextView)findViewById(R.id.tv_md5);
		btn_init = (Button)findViewById(R.id.btn_init);
		btn_sp = (Button)findViewById(R.id.btn_sp);
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_pay = (Button)findViewById(R.id.btn_pay);
		btn_exit = (Button)findViewById(R.id.btn_exit);
		// typeid=2 新增角色
		btn_createRole = (Button)findViewById(R.id.btn_createRole);
		// typeid=3 进入游戏 
		btn_into = (Button)findViewById(R.id.btn_into);
		// typeid=4 角色等级变化
		btn_change = (Button)findViewById(R.id.btn_change);
		// typeid=5 退出游戏
		btn_exitSub = (Button)findViewById(R.id.btn_exitSub);
		// The buttons start out hidden here; onCreate makes them visible again once setViews has
		// attached their listeners.
		isshow(View.GONE);
	}
	/**
	 * Applies one visibility value, View.VISIBLE or View.GONE, to all nine action buttons; the
	 * input fields and tv_md5 are left as they are.
	 */
	private void isshow(int visable){
		btn_init.setVisibility(visable);
		btn_sp.setVisibility(visable);
		btn_login.setVisibility(visable);
		btn_pay.setVisibility(visable);
		btn_exit.setVisibility(visable);
		btn_createRole.setVisibility(visable);
		btn_into.setVisibility(visable);
		btn_change.setVisibility(visable);
		btn_exitSub.setVisibility(visable);
	}


	@Override
	protected void onPause() {
		// The SDK hears of a pause before the activity pauses, and of a resume only after
		// super.onResume, so its calls sit inside the activity's active period.
		Manager.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Manager.onResume();
	}

	private void dologin() {
			Manager.login(this, new LoginListener() {
				@Override
				public void onLoginSucess(User user) {
					MainActivity.this.user = user;
					// 创建角色上报测试,进入游戏上报测试,等级变化上报测试
					docreateRole();
					dointo();
					dochange();
				}

				@Override
				public void onLoginFailed() {

				}

				@Override
				public void onLoginCancelled() {

				}
			});
	}
	
	private void doset() {

		String str_aid = et_aid.getText().toString().trim();
		String str_pid = et_pid.getText().toString().trim();
		String str_gameid = et_gameid.getText().toString().trim();
		String str_channelid = et_channelid.getText().toString().trim();
		String str_sbid= et_sbid.getText().toString().trim();
		
		if (TextUtils.isEmpty(str_aid) || TextUtils.isEmpty(str_pid)|| TextUtils.isEmpty(str_gameid)
				|| TextUtils.isEmpty(str_channelid) || TextUtils.isEmpty(str_sbid)) {
			Utils.toast(context, "参数为null");
			return;
		}
		
		try {
			Integer.parseInt(str_aid);
			Integer.parseInt(str_pid);
			Integer.parseInt(str_gameid);
			Integer.parseInt(str_channelid);
		} catch (NumberFormatException e) {
			Utils.toast(context, "参数转化整形异常");
			return;
		}
		Utils.toast(context, "设置参数成功,进行下一步");
		isshow(View.VISIBLE);
	}
	private void doexitSub(){
		// The int argument matches the typeid noted in initView: 5 here, 4 for level change, 3 for
		// entering and 2 for role creation. Every report sends the same fixed values, except the
		// fifth string, which is "0" on creation, "15" on entering and "16" on level change and
		// exit. The last two arguments come from separate currentTimeMillis calls, so they can
		// differ by a millisecond.
		com.tz.sdk.utils.Log.i("doexitSub 游戏退出上报");
		Utils.toast(context, "游戏退出上报");
		Manager.exitGame(context, "3", 
			"虞美人","10033", 
			"SDK测试", "16", 
			"无","12" ,
			"888元宝",5, System.currentTimeMillis()+"", System.currentTimeMillis()+"");
	}
	private void dochange(){
		Utils.toast(context, "等级变化上报");
		com.tz.sdk.utils.Log.i("dochange 等级变化上报");
		Manager.levelChange(context, "3", 
				"虞美人","10033", 
				"SDK测试", "16", 
				"无","12" ,
				"888元宝",4, System.currentTimeMillis()+"", System.currentTimeMillis()+"");
	}
	private void dointo(){
		com.tz.sdk.utils.Log.i("dointo 进入游戏上报");
		Utils.toast(context, "进入游戏上报");
		Manager.enterGame(context, "3", 
				"虞美人","10033", 
				"SDK测试", "15", 
				"无","12" ,
				"888元宝",3, System.currentTimeMillis()+"", System.currentTimeMillis()+"");
	}
	private void docreateRole(){
		Utils.toast(context, "创建角色上报");
		com.tz.sdk.utils.Log.i("docreateRole 创建角色上报");
		// Creation sends "0" in both numeric string slots and "0元宝" where the other reports send
		// "888元宝".
		Manager.createRole(context, "3", 
				"虞美人","10033", 
				"SDK测试", "0", 
				"无","0" ,
				"0元宝",2, System.currentTimeMillis()+"", System.currentTimeMillis()+"");
	}
	private void doexit(){
		com.tz.sdk.utils.Log.i("doexit 游戏退出");
		// Only the SDK's exitGame callback closes the screen: it sends the typeid 5 report first
		// and then calls finish(). If the SDK never calls back, the activity stays open.
		Manager.exitGame(context, new ExitGame() {
			@Override
			public void exitGame() {
				doexitSub();
				finish();
			}
		});
	}
	private void dopay() {
		com.tz.sdk.utils.Log.i("dopay 拉起支付");
		String productDesc = "扩展参数";
		// The first argument is the current time as a decimal string, so a tap in a later
		// millisecond passes a new value. Both result callbacks are empty, so nothing visible
		// changes here on success or cancel.
		Manager.pay(this, System.currentTimeMillis()+"", "3",
				"瘦西湖","10033", 
				"SDK测试", "15", 
				"工会名称","12" ,
				"60元宝","60元宝送30元宝",
				0,"0.01",productDesc, new PayListener() {
					@Override
					public void onPaySuccess() {

					}

					@Override
					public void onPayCancel() {

					}
		});
		
	}
	private void dosp(){
		com.tz.sdk.utils.Log.i("dosp 闪屏");
		Manager.splash(context, true);
	}
	private void doinit() {
		com.tz.sdk.utils.Log.i("doinit 初始化");
		// The logout listener registered at init only shows a toast; the screen is not reset and
		// login is not called again.
		Manager.init(context, new LogoutListener() {
	        @Override
	        public void onLogoutSucess() {
	           Utils.toast(context, "注销成功,回到游戏登录页面");
	        }
		 });
	}
}
