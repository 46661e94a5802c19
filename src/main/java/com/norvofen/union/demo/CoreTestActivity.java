/*
 * A demo screen that initializes the SDK and then shows four buttons wired to its login, pay,
 * init-log and quit calls.
 */
package com.norvofen.union.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvofen.union.GameMainActivity;
import com.norvofen.union.NorvofenUnity;

public class CoreTestActivity extends GameMainActivity{

	/**
	 * Next init-log type to send: it starts at 1 and rises by one per click.
	 */
	private int initLogType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before initView, so no button exists until init has been called.
		NorvofenUnity.init(this, true, true, "onCallBack");
		
		initView();
	}
	
	public void initView(){
		
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);
		
		Button loginBtn = new Button(this);
		loginBtn.setText("登录");
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NorvofenUnity.login();
				
			}
		});
		
		Button payBtn = new Button(this);
		payBtn.setText("计费");
		payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fixed sample order written as key=value pairs, passed to pay unchanged.
				String paydata = "{LtInstantId=222, MoneyAmount=1000, ProductDescript=商品描述, LtReserve=元宝100, RoleLevel=5, ProductId=5, LtAppId=5, RoleId=1024514841, RoleName=游戏角色名, LtInstantAlias=天下归心, AppExt2=备注2, LtJoyId=1024514841, AppName=应用名称, ProductName=商品名称, AppExt1=备注1}";
				NorvofenUnity.pay(paydata);
				
			}
		});
		
		Button initLogBtn = new Button(this);
		initLogBtn.setText("333333333");
		initLogBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Types "1" to "7" are each sent once. Every click after that only shows a toast.
				if (initLogType>7) {
					Toast.makeText(CoreTestActivity.this, "呵呵哒", Toast.LENGTH_SHORT).show();
				} else {
					NorvofenUnity.addInitLog(CoreTestActivity.this, initLogType+"");
					initLogType = initLogType + 1;				
				}				
			}
		});
		
		Button quitBtn = new Button(this);
		quitBtn.setText("退出");
		quitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NorvofenUnity.quit();
				
			}
		});
		
		// Buttons appear in the order they are added.
		layout.addView(loginBtn);
		layout.addView(payBtn);
		layout.addView(initLogBtn);
		layout.addView(quitBtn);
	}
	
}
