/*
 * Backs a spinner-style drop-down list whose rows show each entry's toString text, with an
 * optional delete control. refreshData swaps in a new list and clamps a selection index into it.
 * getView reuses recycled rows through a ViewHolder kept in the view tag. When the adapter was
 * built as deletable, getView wires the delete control to remove the entry through DataHelper and,
 * if that call returns 1, from the in-memory list.
 */
package com.tz.sdk.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tz.sdk.db.DataHelper;
import com.tz.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    public static interface IOnItemSelectListener {
        public void onItemClick(int pos);
    }

    private Context mContext;
    private List<T> mObjects = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Holds the selection index as last clamped by refreshData, and starts at the first entry.
     */
    private int mSelectItem = 0;// 初始化
    private boolean deletable;

    // 刷新
    public void refreshData(List<T> objects, int selIndex) {
        mObjects = objects;
        // Clamps the index into range. With three entries, -2 becomes 0 and 5 becomes 2. With an
        // empty list, the second check turns 0 into -1.
        if (selIndex < 0) {
            selIndex = 0;
        }
        if (selIndex >= mObjects.size()) {
            selIndex = mObjects.size() - 1;
        }
        mSelectItem = selIndex;
    }

    public AbstractSpinerAdapter(Context mContext, boolean deletable) {
        super();
        init(mContext);
        this.deletable = deletable;
    }

    private void init(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the element's text rather than the element itself, and getView relies on this
        // when it casts the result to String.
        return mObjects.get(pos).toString();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // 优化
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered. Its holder is stored as the
			// view's tag, so later binds skip the id lookups.
			convertView = mInflater.inflate(ResourceUtil
					.getLayoutId(mContext, "tz_item_select_user"), null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView = (TextView) convertView
					.findViewById(ResourceUtil.getId(mContext,
							"tz_tv_select_user"));

			viewHolder.del = (LinearLayout) convertView
					.findViewById(ResourceUtil.getId(mContext,
							"tz_ll_select_del"));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set on every bind because a recycled row keeps whatever state its last use
		// left.
		if(deletable){
			viewHolder.del.setVisibility(View.VISIBLE);
		}else {
			viewHolder.del.setVisibility(View.GONE);
		}
		final String item = (String) getItem(pos);
		viewHolder.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataHelper helper=new DataHelper(mContext);
				// The entry is removed from the list and the view refreshed only when delete
				// returns exactly 1. The helper is closed in either case.
				if (helper.delete(item)==1) {
					//·删除mObjects里的指定1个值
					mObjects.remove(pos);
					notifyDataSetChanged();
				}
				helper.close();
			}
		});
		viewHolder.mTextView.setText(item);
        return convertView;
    }

    public static class ViewHolder {
        public TextView mTextView;
        public LinearLayout del;
    }
}
