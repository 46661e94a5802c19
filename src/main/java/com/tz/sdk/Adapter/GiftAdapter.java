/*
 * Lists gift packs with an icon, name and detail text, and lets a logged-in user claim one.
 * Pressing a row's button sends a request map through AllAsyncTask carrying the gift id and the
 * current user's id from AppConfig. The JSON reply is handled in the NetResultListener callback. A
 * result of 1 opens a dialog, titled with the gift name, that shows the returned code and offers
 * to copy it. Any other result shows the server's msg as a toast.
 */
package com.tz.sdk.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tz.sdk.AppConfig;
import com.tz.sdk.bean.GiftBean;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.utils.BitmapHelp;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAdapter extends BaseAdapter {
	private Context context;
	private List<GiftBean> ls;
	private GiftBean bean;

	public GiftAdapter(Context context, List<GiftBean> ls) {
		super();
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		return ls == null ? 0 : ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "tz_item_gift"), null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "tz_iv_icon_item"));
			viewHolder.tv_name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tz_tv_name_item"));
			viewHolder.tv_desc = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tz_tv_desc_item"));
			viewHolder.btn = (Button) convertView.findViewById(ResourceUtil.getId(context, "tz_btn_right_item"));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The bean field is overwritten on every bind, so id and name are copied into finals for
		// the click listener. That listener runs later, when the field may already point at
		// another row.
		bean = ls.get(position);
		// 礼包ID
		final int id = bean.getId();
		final String name = bean.getName();
		
		BitmapHelp.display(context, viewHolder.icon, bean.getIm_url(), ResourceUtil.getDrawableId(context, "tz_icon_bottom"), false);
		viewHolder.tv_name.setText(bean.getName());
		viewHolder.tv_desc.setText(bean.getDetail());
		// The listener is replaced on each bind so that a recycled button claims this row's gift.
		viewHolder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a logged-in user no request is sent, and a toast asks the user to log in
				// first.
				if (AppConfig.getUser()==null) {
					Utils.toast(context, "请您先登录再点击领取");
				}else {
					Map<String, Object> map = new HashMap<String, Object>();
					// The request carries a protocol number, the gift id under "cardid" and the
					// user id under "userid".
					map.put("protocol", 10017);
					//礼包ID
					map.put("cardid", id);
					// 用户ID
					map.put("userid", AppConfig.getUser().getId());
					
					new AllAsyncTask(context, map, new NetResultListener() {
						
						@Override
						public void getResult(String ret) {
							// A null or empty reply ends the callback silently, without a toast.
							if (ret == null || TextUtils.isEmpty(ret)) {
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(ret);
								// optInt and optString yield 0 and an empty string for missing
								// keys, so a reply without "result" falls through to the msg
								// toast.
								int result = jsonObject.optInt("result");
								String msg = jsonObject.optString("msg");
								if (1 == result) {
									final String code = jsonObject.optString("code");
									AlertDialog.Builder builder=new AlertDialog.Builder(context);
									builder.setMessage(code);
									builder.setTitle(name);
									builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
										
										@SuppressLint("NewApi")
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The code is copied first through the older
											// android.text.ClipboardManager type. If that throws,
											// the android.content.ClipboardManager type is used
											// instead. After either path, the dialog is dismissed
											// and a success toast is shown.
											try {
												// 得到剪贴板管理器
												ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
												cmb.setText(code);
											} catch (Exception e) {
												android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
												cmb.setText(code);
												e.printStackTrace();
											}
											dialog.dismiss();
											Utils.toast(context, "复制成功");
										}
									});
									builder.show();
								} else {
									Utils.toast(context, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Malformed JSON is logged and reported with a short toast, so the
								// exception does not escape the callback.
								Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
							}
						}
					}).execute();
				}
				
				
			}
		});
		
		return convertView;
	}
	
	public static class ViewHolder{
		public ImageView icon;
		public TextView tv_name;
		public TextView tv_desc;
		public Button btn;
	}

}
