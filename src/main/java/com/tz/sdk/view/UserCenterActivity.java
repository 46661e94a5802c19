/*
 * Inflates the account screen, wires its back row to finish, and sets the title. It then binds
 * three rows to open the change-password, bind-phone and unbind-phone screens. jump looks each row
 * up by resource name through ResourceUtil, so it must run after view is inflated. Each name must
 * exist in the tz_activity_usercenter layout.
 */
package com.tz.sdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tz.sdk.utils.ResourceUtil;

/**
 * 我的账号：修改密码、绑定手机、解绑手机
 */
public class UserCenterActivity extends BaseActivity {
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "tz_activity_usercenter"), null);
		setContentView(view);
		view.findViewById(ResourceUtil.getId(this, "tz_ll_black")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) view.findViewById(ResourceUtil.getId(this, "tz_tv_title"))).setText("我的账号");
		jump("tz_ll_changepwd", ReceivePwdActivity.class);
		jump("tz_ll_bindphone", BindPhoneFirstActivity.class);
		jump("tz_ll_unbindphone", UNBindPhoneActivity.class);
	}

	private void jump(String id, final Class<?> c) {
		view.findViewById(ResourceUtil.getId(this, id)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click starts a new instance of the target screen on top of this one.
				startActivity(new Intent(context, c));
			}
		});
	}
}
