/*
 * Shows a paged list of gift packs fetched from the server, and loads further pages as the user
 * scrolls to the footer. initView wires up the views and a scroll listener, then requests page 1.
 * loadData sends each page request through AllAsyncTask, and its callback parses the reply,
 * appends to the shared list and refreshes giftAdapter. The ListView's tag holds the load state
 * that the scroll listener and the callback share: 1 means another page may be loaded, 2 means a
 * request is in flight, and 3 means the last page has arrived.
 */
package com.tz.sdk.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.tz.sdk.Adapter.BoutiqueAdapter;
import com.tz.sdk.Adapter.GiftAdapter;
import com.tz.sdk.AppConfig;
import com.tz.sdk.bean.GiftBean;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.utils.BitmapHelp;
import com.tz.sdk.utils.Log;
import com.tz.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包列表界面
 */
public class GiftActivity extends BaseActivity {

	/**
	 * Root view inflated from tz_layout_listview; every child view in this screen is looked up
	 * from it.
	 */
	private View view;
	private ListView lv;
	private TextView lvPoi_foot_more;// 加载更多
	private ProgressBar lvPoi_foot_progress;// 加载滚动条
	/**
	 * Footer row added below the list; the scroll listener compares its position with the last
	 * visible one to detect that the end was reached.
	 */
	private View lvPoi_footer;
	private LinearLayout layout_checkmore;
	GiftAdapter giftAdapter;
	/**
	 * Backing list shared by giftAdapter, the scroll listener's page arithmetic and the network
	 * callback; it only grows, except that a non-empty page-1 reply replaces its contents.
	 */
	private List<GiftBean> list = new ArrayList<GiftBean>(); // 数据列表

	/**
	 * Loading placeholder, hidden as soon as any reply arrives, whatever that reply holds.
	 */
	private View lay_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutId(this, "tz_layout_listview"), null);
		setContentView(view);
		initView();
	}

	private void initView() {
		view.findViewById(ResourceUtil.getId(this, "tz_ll_black")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("time:"+System.currentTimeMillis());
				finish();
				Log.i("time2:"+System.currentTimeMillis());
			}
		});
		((TextView)view.findViewById(ResourceUtil.getId(this, "tz_tv_title"))).setText("礼包");
		lv = (ListView)view.findViewById(ResourceUtil.getId(this, "tz_lv"));
		// Placeholder adapter with a null list; giftAdapter replaces it once the footer has been
		// added.
		lv.setAdapter(new BoutiqueAdapter(this, null));

		lay_loading = view.findViewById(ResourceUtil.getId(this, "tz_include_loading"));

		lvPoi_footer = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "tz_layout_listview_footer"), null);

		layout_checkmore = (LinearLayout) lvPoi_footer
				.findViewById(ResourceUtil.getId(this, "tz_ll_checkmore"));

		lvPoi_foot_more = (TextView) lvPoi_footer
				.findViewById(ResourceUtil.getId(this, "tz_tv_loading"));
		lvPoi_foot_progress = (ProgressBar) lvPoi_footer
				.findViewById(ResourceUtil.getId(this, "tz_pb_listview"));

		lv.addFooterView(lvPoi_footer);
		giftAdapter = new GiftAdapter(this,
				list);

		lv.setAdapter(giftAdapter);
		lv.setEnabled(true);
		// Wraps the listener in xUtils' PauseOnScrollListener, so image loading pauses during
		// flings but not during ordinary scrolls, and scroll events are still forwarded to the
		// inner listener.
		lv.setOnScrollListener(new PauseOnScrollListener(BitmapHelp.getBitmapUtils(this),
				false, true, new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Nothing has loaded yet, so there is no next page; returning here also
						// keeps the tag from being read before any reply has set it.
						if (list.size() == 0) {
							return;
						}
						boolean isFooter = false;
						try {
							// If getPositionForView throws, the empty catch leaves isFooter false
							// and no page is requested.
							int footerPosition = view.getPositionForView(lvPoi_footer);
							if (footerPosition == view.getLastVisiblePosition()) {
								isFooter = true;
							}
						} catch (Exception e) {
						}

						// 列表状态：1 可加载更多，2 加载中，3 已全部加载
						int lvDataState = Integer.valueOf(lv.getTag()
								.toString());

						// 判断是否滚到最后一行
						if (isFooter
								&& lvDataState == 1) {
							// Setting state 2 before the request stops later scroll events from
							// firing duplicate requests until the callback resets the state.
							lv.setTag(2);

							// 计算应该加载那一页
							int pageIndex = list.size() / AppConfig.PAGE_SIZE + 1;
							// Only full pages keep state 1, so the list size is a multiple of
							// PAGE_SIZE here. With a PAGE_SIZE of 10 and 20 items loaded, 20 / 10
							// + 1 asks for page 3.
							loadData(pageIndex);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				}));
		loadData(1);
	}

	private void loadData(final int pageIndex) {
		try {

			final Map<String, Object> maps = new HashMap<String, Object>();
			// The protocol code tells the server which request this is; pageIndex and pageSize
			// pick the slice to return.
			maps.put("protocol", 10015);
			maps.put("pageIndex", pageIndex);
			maps.put("pageSize", AppConfig.PAGE_SIZE);

			new AllAsyncTask(context, maps, new NetResultListener() {
				
				@Override
				public void getResult(String result) {
					lay_loading.setVisibility(View.GONE);
					// A null or empty reply skips parsing and goes to the else branch at the end,
					// which only resets the state and the list's visibility.
					if (result != null && !TextUtils.isEmpty(result)){
						try {
							JSONObject json = new JSONObject(result);
							int rs = json.optInt("result");
							String data = json.optString("datas");
							
							// A result of 0 is treated as no new data: the state returns to 1 and
							// rows already shown stay, with a toast only when nothing has ever
							// loaded.
							if (rs == 0){
								// 已加载的页留着，可再加载下一页
								lv.setTag(1);
								if (list.size() == 0){
									lv.setVisibility(View.GONE);
									Toast.makeText(GiftActivity.this, "暂时无礼包信息", Toast.LENGTH_LONG).show();
								}
							}else {
								List<GiftBean> beans = new ArrayList<GiftBean>();
								// datas must be a JSON array; any other value throws JSONException
								// and ends in the catch below.
								JSONArray array = new JSONArray(data);
								for (int i = 0; i < array.length(); i++) {
									JSONObject o = (JSONObject) array.get(i);
									GiftBean bean = new GiftBean();
									bean.setName(o.optString("name"));
									bean.setIm_url(o.optString("image"));
									bean.setDetail(o.optString("content"));
									bean.setId(o.optInt("id"));
									
									beans.add(bean);
								}
								// A full page means more may follow. With PAGE_SIZE 10, a page of
								// 10 items keeps state 1 and shows the load-more footer, while 7
								// items set state 3 and hide it.
								if (beans != null && beans.size() == AppConfig.PAGE_SIZE){
									lv.setTag(1);
									lvPoi_foot_more.setText(ResourceUtil.getStringId(GiftActivity.this, "tz_string_load_more"));
									layout_checkmore.setVisibility(ListView.VISIBLE);
									lv.setVisibility(View.VISIBLE);
								}else{
									// 数据小于页行数，说明到尾部
									lv.setTag(3);
									lv.setVisibility(View.VISIBLE);
									lvPoi_foot_more.setText(ResourceUtil.getStringId(GiftActivity.this, "tz_string_load_full"));
									layout_checkmore.setVisibility(ListView.GONE);
								}
								lvPoi_foot_progress
								.setVisibility(ProgressBar.GONE);

								// An empty page leaves the list untouched; only a non-empty page 1
								// clears earlier rows, so a reload of page 1 does not duplicate
								// them.
								if (beans != null && beans.size() > 0){
									// 如果是第一页，清除原有数据
									if (Integer.parseInt(maps.get("pageIndex")
											.toString()) == 1) {
										list.clear();
									}
									list.addAll(beans);
									updateData();
								}
								lv.setVisibility(View.VISIBLE);
								// Covers an empty first page: the list is hidden and the toast is
								// shown instead.
								if (list != null && list.size() == 0){
									lv.setVisibility(View.GONE);
									Toast.makeText(GiftActivity.this, "暂时无礼包信息", Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Resetting to state 1 lets the next scroll to the footer retry the
							// same page.
							lv.setTag(1);
							lv.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
							Toast.makeText(GiftActivity.this, "json数据异常", Toast.LENGTH_LONG).show();
						}
					}else {
						lv.setTag(1);
						lv.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
					}
				}
			}).execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Refreshes the adapter only when there is something to show; with an empty list it leaves the
	 * view as it is.
	 */
	private void updateData() {
		if (list != null && list.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			giftAdapter.notifyDataSetChanged();
		}
	}

}
