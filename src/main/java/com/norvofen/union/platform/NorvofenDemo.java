/*
 * Simulates a platform account and payment layer on top of the adapter, using simple dialogs
 * instead of a real platform. The flow runs through shared fields: init sets a flag that dialog
 * login requires. Dialog login stores a typed user name. The server login then exchanges that name
 * for a union user id, which order creation requires. Payment posts the user, order and amount to
 * a notify endpoint and reports through the stored pay callback. Status codes follow a pattern:
 * 10/11/12 for success/failure/cancel of init, login and order steps, 20/21 for payment and 30–33
 * for quit choices.
 */
package com.norvofen.union.platform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fxlib.util.FAApk;
import com.fxlib.util.FADevice;
import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.HttpUtil;
import com.norvofen.union.util.SystemUtil;
import com.norvofen.union.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class NorvofenDemo extends NorvofenAdapter {
	private static final String NORVOFEN_LOGIN_URL = "http://platform.example/user/platlogin";
	private static final String NORVOFEN_ORDER_URL = "http://platform.example/order/allplat";
	private static final String NORVOFEN_CALLBACK_URL = "http://platform.example/charge_demo/notify";

	
	/**
	 * mUserName starts as the name typed in the login dialog and is replaced by the server's
	 * platform_uid after a successful server login. mLtUserId stays null until that login succeeds
	 * and is cleared again on logout or account switch.
	 */
	String mUserName, mLtUserId=null;
	/**
	 * Holds the last order id the order server returned; later pay notifications send whatever
	 * value is here.
	 */
	private String mLtOrderId;
	/**
	 * Gate for platformLogin; set only by init, never reset in this class.
	 */
	private boolean isInitSuccess = false;
	/**
	 * Kept as a field so the worker thread in the pay flow can report after the dialog's listener
	 * has returned; each platformPay call replaces it.
	 */
	private DefaultCallback mPayCallback;

	@Override
	protected void init(DefaultCallback callback) {
		// No platform SDK is contacted, so init always succeeds.
		isInitSuccess = true;
		callback.onCallback(10, "初始化成功", null);
	}

	@Override
	protected void platformLogin(final DefaultCallback callback) {
		// Calling login before init reports code 11 without showing any dialog.
		if(!isInitSuccess){
			callback.onCallback(11, "未初始化", null);
			return;
		}
				
		// Padding is scaled by screen density, e.g. density 2.0 gives (int)(10 * 2.0) = 20 px on
		// each side.
		final float density = getActivity().getResources().getDisplayMetrics().density;
		LinearLayout main = new LinearLayout(getActivity());
		main.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		int padding = (int)(10 * density);
		main.setPadding(padding, padding, padding, padding);
		main.setOrientation(LinearLayout.HORIZONTAL);
		TextView text = new TextView(getActivity());
		text.setText("用户名：");
		main.addView(text, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		final EditText edit = new EditText(getActivity());
		edit.setHint("用户名为admin0~admin9");
		main.addView(edit, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Non-cancelable so the back key cannot dismiss the dialog; only the two buttons close it,
		// and both report to the callback.
		builder.setCancelable(false);
		builder.setTitle("用户登录：");
		builder.setView(main);
		builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The name is trimmed, so "  admin3 " becomes "admin3". An empty field still
				// counts as success here and leaves mUserName as an empty, non-null string.
				mUserName = edit.getText().toString().trim();
				callback.onCallback(10, "登录成功", null);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.onCallback(12, "登录取消", null);
			}
		});
		builder.show();
	}

	/**
	 * 发送给应用服务器
	 */
	@Override
	protected void ltuserLogin(final DefaultCallback callback) {
		// A null name means the dialog login has not succeeded yet; an empty string passes this
		// check.
		if(mUserName==null){
			callback.onCallback(11, "请先登录", null);
			return;
		}
		
		try {
            JSONObject platData = new JSONObject();
            platData.put("version", "1");
            platData.put("user_name", mUserName);
			HashMap<String, String> reqData = new HashMap<String, String>();
			reqData.put("app_id", getLtAppId());
			reqData.put("channel_id", getLtChannelId());
			// The uuid parameter is sent only when the phone-state permission is granted;
			// otherwise the request omits it entirely.
			if (SystemUtil.checkPermission(getActivity(), "android.permission.READ_PHONE_STATE")) {
				reqData.put("uuid", FADevice.getUUID(getAppContext()));
			}
			reqData.put("plat_type", getAccessPlatform());
	        reqData.put("plat_data", platData.toString());
			String rdata = FJHttp.request(NORVOFEN_LOGIN_URL, reqData, "post");
			final JSONObject result = new JSONObject(rdata);
			// getInt throws if "status" is missing, which lands in the catch below and reports
			// code 11 with the exception message.
			int status = result.getInt("status");
			switch(status){
			case 1:
				JSONObject content = result.getJSONObject("content");
				mLtUserId = content.getString("uid");
				JSONObject platformData = result.getJSONObject("platform_data");
				// After this line mUserName holds the server's platform_uid rather than the typed
				// text, and later pay notifications send this value.
				mUserName = platformData.getString("platform_uid");
				
				Log.d("NorvofenAdapter", "联运用户ID: " +  mLtUserId);
				Log.d("NorvofenAdapter", "Demo用户ID: " +  mUserName);
				callback.onCallback(10, "登录成功", result);
				break;
				
			default:
				callback.onCallback(11, "登录失败", null);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCallback(11, "登录失败，Exception: " + e.getMessage(), null);
		}
	}
	
	
	@Override
	protected void antiAddictionQuery(DefaultCallback callback) {
		//应用方实现，请从服务器请求余量时间，否则demo无数据
		callback.onCallback(3, "未知用户", null);
	}
	

	@Override
	public void switchAccount() {
		// Clearing the union id first makes createLtOrder refuse to run until the new login
		// completes.
		mLtUserId = null;
		//清理相应数据
		login();
	}

	@Override
	protected void logout(DefaultCallback callback) {
		mLtUserId = null;
		//清理相应数据
		super.logout(callback);
	}

	/**
	 * 发送给应用服务器
	 */
	@Override
	protected void createLtOrder(DefaultCallback callback) {
		// Orders require a successful server login, since the server login is the only place in
		// this class that sets mLtUserId.
		if(mLtUserId==null){
			callback.onCallback(11, "请先登录", null);
			return;
		}
		
		try {
			HashMap<String, String> reqData = new HashMap<String, String>();
			reqData.put("userid", mLtUserId);
			reqData.put("appId", getNorvofenInfo().get("LtAppId"));
			reqData.put("instantid", getNorvofenInfo().get("LtInstantId"));
			reqData.put("reserve", getNorvofenInfo().get("LtReserve"));
			
            JSONObject platData = new JSONObject();
            platData.put("version", "1");
			reqData.put("plat_type", getAccessPlatform());
	        reqData.put("plat_data", platData.toString());

			String rdata = FJHttp.request(NORVOFEN_ORDER_URL, reqData, "post");
			JSONObject result = new JSONObject(rdata);
            // getString throws when "orderId" is absent, so the else branch below only catches an
            // empty id. If the request or parse fails before this line, mLtOrderId keeps its
            // previous value.
            mLtOrderId = result.getString("orderId");
			Log.d("NorvofenAdapter", "ltUserId: " + mLtUserId);
			Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);
			if(mLtOrderId != null && mLtOrderId.length() > 0){
				callback.onCallback(10, "订单创建成功", null);
			}else{
				callback.onCallback(11, "订单创建失败, orderid=0", null);
			}
		} catch (Exception e) {
			callback.onCallback(11, "订单创建失败", null);
			e.printStackTrace();
		}
	}

	@Override
	protected void platformPay(final DefaultCallback callback) {
		// The callback is stored before the thread check, so the reposted call stores the same one
		// again.
		mPayCallback = callback;
		// Dialogs must be built on the UI thread. From any other thread the whole method is
		// reposted to the main handler and runs again there.
		if (!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					platformPay(callback);
				}
			});
			return;
		}
		
		float density = getActivity().getResources().getDisplayMetrics().density;
		LinearLayout main = new LinearLayout(getActivity());
		main.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		int padding = (int)(10 * density);
		main.setPadding(padding, padding, padding, padding);
		main.setOrientation(LinearLayout.HORIZONTAL);
		TextView text = new TextView(getActivity());
		
		text.setText("支付金额：");	
		main.addView(text, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		final EditText edit = new EditText(getActivity());
		edit.setHint("单位：分");
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The field is pre-filled from the "MoneyAmount" info entry. The unit is fen, so "600"
		// means 6.00 yuan.
		edit.setText(getNorvofenInfo().get("MoneyAmount"));

		main.addView(edit, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setTitle("确认支付：");
		builder.setView(main);
		builder.setPositiveButton("支付", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int money = 0;
				try {
					// An empty field or text beyond the int range throws NumberFormatException,
					// leaving money at 0.
					money = Integer.parseInt(edit.getText().toString().trim());
				} catch (NumberFormatException e) {
					// 空或超出 int 的金额按金额不正确处理
				}
				// Zero or negative amounts show an error dialog and make no request. No pay
				// callback is fired on this path.
				if (money <= 0) {
					new AlertDialog.Builder(getActivity())
					.setMessage("支付金额不正确")
					.setPositiveButton("确定", null)
					.show();
				}else{
					requestServer(money);
				}
			}
			
			private void requestServer(final int money){
				// The notification runs on a pooled worker thread, so the callback is invoked off
				// the UI thread.
				FJThread.getCachedPool().execute(new Runnable() {
					
					@Override
					public void run() {
						try {
							HashMap<String, String> reqData = new HashMap<String, String>();
							reqData.put("user_name", mUserName);
							reqData.put("lt_userid", mLtUserId);
							reqData.put("money", ""+money);
							reqData.put("lt_orderid", mLtOrderId);
							// The current time in milliseconds serves as the platform order id, so
							// each notify call sends a new value.
							reqData.put("platform_orderid", ""+System.currentTimeMillis());

							String rdata = FJHttp.request(NORVOFEN_CALLBACK_URL, reqData, "post");
							
							// Only a body exactly equal to "success" counts as paid. Any other
							// text, including JSON, reports code 21.
							if("success".equals(rdata)){
								mPayCallback.onCallback(20, "支付成功", null);
							}else{
								mPayCallback.onCallback(21, "支付失败", null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mPayCallback.onCallback(21, "支付失败", null);
						}
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.onCallback(12, "登录取消", null);
			}
		});
		builder.show();
	}
	
	@Override
	protected void quit(final DefaultCallback callback) {
		// Same UI-thread hop as platformPay: off the main thread the call is reposted and returns
		// at once.
		if (!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					quit(callback);
				}
			});
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("选择退出结果：").setIcon(android.R.drawable.ic_dialog_info);
		String[] type = new String[] { "退出成功", "退出失败", "退出取消", "自定义退出" };
		
		// The list opens with item 0 preselected. Tapping an item reports at once, so index 1, for
		// example, sends code 31 and then dismisses the dialog.
		builder.setSingleChoiceItems(type, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					callback.onCallback(30, "退出成功", null);
					// Only the success choice finishes the hosting activity, and it does so after
					// the callback has run.
					getActivity().finish();
					break;
				case 1:
					callback.onCallback(31, "退出失败", null);
					break;
				case 2:
					callback.onCallback(32, "退出取消", null);
					break;
				case 3:
					callback.onCallback(33, "自定义退出", null);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		}).show();	
	}


	@Override
	public void showToolbar() {
		// The toolbar is simulated with a toast message.
		printToast("显示工具条");
	}

	@Override
	public void hideToolbar() {
		printToast("隐藏工具条");
	}

	/**
	 * 通过 HttpUtil 向服务器发起登录请求
	 */
	class NorvofenDemoLoginTask implements Runnable {
		private final DefaultCallback callback;

		NorvofenDemoLoginTask(DefaultCallback callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
	            JSONObject platData = new JSONObject();
	            platData.put("version", "1");
	            platData.put("user_name", mUserName);
				HashMap<String, String> reqData = new HashMap<String, String>();
				reqData.put("app_id", getLtAppId());
				reqData.put("channel_id", getLtChannelId());
				reqData.put("uuid", Util.getUUID(getAppContext()));
				reqData.put("plat_type", getAccessPlatform());
		        reqData.put("plat_data", platData.toString());
		        
				String rdata = HttpUtil.request(NORVOFEN_LOGIN_URL, reqData, "post");
				final JSONObject result = new JSONObject(rdata);
				int status = result.getInt("status");
				switch(status){
				case 1:
					JSONObject content = result.getJSONObject("content");
					// A successful status overwrites the outer login state exactly as ltuserLogin
					// does.
					mLtUserId = content.getString("uid");
					JSONObject platformData = result.getJSONObject("platform_data");
					mUserName = platformData.getString("platform_uid");
					
					Log.d("NorvofenAdapter", "联运用户ID: " +  mLtUserId);
					Log.d("NorvofenAdapter", "Demo用户ID: " +  mUserName);
					callback.onCallback(10, "登录成功", result);
					break;
					
				default:
					callback.onCallback(11, "登录失败", null);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				callback.onCallback(11, "登录失败，Exception: " + e.getMessage(), null);
			}
		}
	}

	/**
	 * 通过 HttpUtil 通知服务器支付结果
	 */
	class NorvofenDemoNotifyTask implements Runnable {

		private final int money;

		NorvofenDemoNotifyTask(int money) {
			this.money = money;
		}

		@Override
		public void run() {
			try {
				HashMap<String, String> reqData = new HashMap<String, String>();
				reqData.put("user_name", mUserName);
				reqData.put("lt_userid", mLtUserId);
				reqData.put("money", ""+money);
				reqData.put("lt_orderid", mLtOrderId);
				reqData.put("platform_orderid", ""+System.currentTimeMillis());

				String rdata = HttpUtil.request(NORVOFEN_CALLBACK_URL, reqData, "post");
				int status = (new JSONObject(rdata)).getInt("status");
				switch(status){
				case 1:
					mPayCallback.onCallback(20, "支付成功", null);
					break;
				default:
					mPayCallback.onCallback(21, "支付失败", null);
					break;
				}
			} catch (Exception e) {
				// Network errors, non-JSON bodies and a missing status all report code 21. The
				// exception is not printed.
				mPayCallback.onCallback(21, "支付失败", null);
			}
		}
	}
}
