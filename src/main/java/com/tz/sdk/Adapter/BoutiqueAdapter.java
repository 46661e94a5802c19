/*
 * Lists games in recycled rows, each showing an icon, a name, a type|size line and a download
 * button. The row views are cached in a ViewHolder stored as the view tag. Pressing the button
 * asks TelephoneUtils.queryService whether DownloadFileService is running. If it reports true,
 * only a wait toast is shown. Otherwise the service is started with the clicked Gamebean passed as
 * the "bean" extra.
 */
package com.tz.sdk.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tz.sdk.bean.Gamebean;
import com.tz.sdk.down.DownloadFileService;
import com.tz.sdk.utils.BitmapHelp;
import com.tz.sdk.utils.ImageLoader;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.TelephoneUtils;
import com.tz.sdk.utils.Utils;

import java.util.List;

public class BoutiqueAdapter extends BaseAdapter {
	
	private Context context;
	private List<Gamebean> ls;
	private ImageLoader imageLoader;
	
	public BoutiqueAdapter(Context context,List<Gamebean> ls) {
		super();
		this.context = context;
		this.ls = ls;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing on size().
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
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "tz_item_jpgame"), null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "tz_iv_icon_item"));
			viewHolder.tv_name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tz_tv_name_item"));
			viewHolder.tv_desc = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tz_tv_desc_item"));
			viewHolder.ratingbar = (RatingBar) convertView.findViewById(ResourceUtil.getId(context, "tz_rb_item"));
			viewHolder.btn = (Button) convertView.findViewById(ResourceUtil.getId(context, "tz_btn_down_item"));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Gamebean bean = ls.get(position);
		// The icon is loaded from the bean's image URL through BitmapHelp, with the tz_icon_bottom
		// drawable id passed as the default image.
		BitmapHelp.display(context, viewHolder.icon, bean.getGame_img(), ResourceUtil.getDrawableId(context, "tz_icon_bottom"), false);
		viewHolder.tv_name.setText(bean.getGame_name());
		// For example, type "RPG" and size "120M" are shown as "RPG|120M".
		viewHolder.tv_desc.setText(bean.getGame_type()+"|"+bean.getGame_size());
		
		// A new listener is set on every bind so that a recycled button acts on this row's bean,
		// which is captured as final.
		viewHolder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean b=TelephoneUtils.queryService(context, DownloadFileService.class.getName());
				if (b) {
					Utils.toast(context, "已有下载任务,请稍后点击下载");
				}else {
					Utils.toast(context, "开启下载");
					Intent intent = new Intent(context, DownloadFileService.class);
					// Passing the bean through putExtra requires Gamebean to be Serializable or
					// Parcelable, since only those overloads accept an object.
					intent.putExtra("bean", bean);
					context.startService(intent);
				}
			}
		});
		
		return convertView;
	}
	
	public static class ViewHolder{
		public ImageView icon;
		public TextView tv_name;
		public TextView tv_desc;
		public RatingBar ratingbar;
		public Button btn;
	}

}
