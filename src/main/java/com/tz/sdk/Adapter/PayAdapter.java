/*
 * Shows the available payment types. Each row has a name, an icon chosen by the bean's id, and a
 * check mark on the row whose type equals the type given to the constructor. Every getView call
 * inflates a fresh row and ignores convertView, so each row starts from the layout's defaults.
 */
package com.tz.sdk.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tz.sdk.bean.PayTypeBean;
import com.tz.sdk.utils.ResourceUtil;

import java.util.List;

public class PayAdapter extends BaseAdapter {
	private Context context;

	private List<PayTypeBean> ls;
	/**
	 * Points at the check image of the row built most recently, and each getView call overwrites
	 * it.
	 */
	private ImageView tz_iv;
	private String type;
	public PayAdapter(Context context,String type, List<PayTypeBean> ls) {
		this.context = context;
		this.type = type;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		return ls.size();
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
		convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "tz_item_paytype"), null);
		TextView tz_tv_name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tz_tv_name_item"));
		tz_iv = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "tz_iv_check_item"));
		ImageView tz_pay_icon = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "tz_iv_icon_item"));
		tz_tv_name.setText(ls.get(position).getName());

		PayTypeBean bean = ls.get(position);
		// Ids "1" to "4" each pick an icon drawable, with "2" and "4" sharing the same one. Any
		// other id leaves the icon without a background. getId must not return null, because
		// equals is called on it.
		if (bean.getId().equals("1")) {
			tz_pay_icon.setBackgroundResource(ResourceUtil.getDrawableId(context, "tz_img_zfb"));
		} else if (bean.getId().equals("2")) {
			tz_pay_icon.setBackgroundResource(ResourceUtil.getDrawableId(context, "tz_img_yl"));
		} else if (bean.getId().equals("3")) {
			tz_pay_icon.setBackgroundResource(ResourceUtil.getDrawableId(context, "tz_img_wx"));
		} else if (bean.getId().equals("4")) {
			tz_pay_icon.setBackgroundResource(ResourceUtil.getDrawableId(context, "tz_img_yl"));
		}
		
		// The constructor's type is the receiver of equals, so it must be non-null. Rows that do
		// not match keep the layout's default check image, because each row was just inflated and
		// carries no earlier state.
		if (type.equals(ls.get(position).getType())) {
			tz_iv.setImageResource(ResourceUtil.getDrawableId(context, "tz_img_pay_check"));
		}
		
		return convertView;
	}

}
