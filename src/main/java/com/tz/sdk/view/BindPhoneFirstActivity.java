/*
 * Shows the first step of phone binding: it inflates a portrait or landscape layout chosen by
 * screen orientation, wires back and cancel to close the screen, and sends confirm on to
 * BindPhoneSecondActivity while closing this one.
 */
package com.tz.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.TelephoneUtils;

/**
 * 第一次绑定手机号码的界面
 */
public class BindPhoneFirstActivity extends Activity {
	
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation result picks between the _p and _l layout variants, so both must supply
		// the view ids looked up in initView.
		boolean isPortriat = TelephoneUtils.getScreenOrient(BindPhoneFirstActivity.this);
		if (isPortriat) {
			view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "tz_activity_bindphone_first_p"), null);
		} else {
			view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "tz_activity_bindphone_first_l"), null);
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
		//"取消"事件
		view.findViewById(ResourceUtil.getId(this, "tz_btn_binding_cancel")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//"绑定手机"事件
		view.findViewById(ResourceUtil.getId(this, "tz_btn_binding_confirm")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindPhoneFirstActivity.this, BindPhoneSecondActivity.class);
				startActivity(intent);
				// Finishing right after starting the next screen means pressing back on the second
				// step skips past this one.
				BindPhoneFirstActivity.this.finish();
			}
		});
		
		TextView title = (TextView) view.findViewById(ResourceUtil.getId(this, "tz_tv_title"));
		title.setText("账号绑定");
	}
}
