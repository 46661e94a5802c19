/*
 * Shows notices as rows with a name line and a detail line, reusing recycled rows through a
 * ViewHolder kept in the view tag. No click handling is attached to the rows.
 */
package com.tz.sdk.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tz.sdk.bean.NoticeBean;
import com.tz.sdk.utils.ResourceUtil;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	
	private Context context;
	private List<NoticeBean> ls;
	
	public NoticeAdapter(Context context,List<NoticeBean> ls) {
		super();
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no row is requested.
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
			// Inflating with a null parent means the root's layout parameters from the XML are not
			// applied against the list.
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "tz_item_notice"), null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tz_tv_name_item"));
			viewHolder.tv_desc = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tz_tv_desc_item"));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both text views are set on every bind, so a recycled row never shows text from a
		// previous notice.
		NoticeBean bean = ls.get(position);
		viewHolder.tv_name.setText(bean.getName());
		viewHolder.tv_desc.setText(bean.getDetail());
		
		return convertView;
	}
	
	public static class ViewHolder{
		public TextView tv_name;
		public TextView tv_desc;
	}

}
