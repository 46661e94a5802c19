/*
 * Lists featured games page by page: it loads page 1 on creation, then requests the next page with
 * protocol 10014 whenever scrolling stops with the footer as the last visible row. The ListView
 * tag holds the paging state, where 1 allows another load, 2 marks a load in progress and 3 means
 * the last page has arrived. Each reply is parsed into Gamebean items added to the shared list,
 * after which updateData refreshes the adapter; a non-empty page 1 replaces the list instead of
 * appending.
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
import com.tz.sdk.AppConfig;
import com.tz.sdk.bean.Gamebean;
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

public class BoutiqueActivity extends BaseActivity {
	private ListView lv;
	private View view;
	private View lay_loading;
	BoutiqueAdapter boutiqueAdapter;
	private List<Gamebean> list = new ArrayList<Gamebean>();

	private View lvPoi_footer;// ListView底部
	private TextView lvPoi_foot_more;// 更多
	private ProgressBar lvPoi_foot_progress;// 进度条
	private LinearLayout layout_checkmore;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "tz_layout_listview"), null);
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
		TextView title = (TextView) view.findViewById(ResourceUtil.getId(this, "tz_tv_title"));

		title.setText("精品");
		lv = (ListView) view.findViewById(ResourceUtil.getId(this, "tz_lv"));
		lv.setAdapter(new BoutiqueAdapter(BoutiqueActivity.this,null));
		lay_loading = view.findViewById(ResourceUtil.getId(this, "tz_include_loading"));
		
		// 得到最底部布局的Layout
		lvPoi_footer = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "tz_layout_listview_footer"), null);
		layout_checkmore = (LinearLayout) lvPoi_footer.findViewById(ResourceUtil.getId(this, "tz_ll_checkmore"));
		lvPoi_foot_more = (TextView) lvPoi_footer.findViewById(ResourceUtil.getId(this, "tz_tv_loading"));
		lvPoi_foot_progress = (ProgressBar) lvPoi_footer.findViewById(ResourceUtil.getId(this, "tz_pb_listview"));
		
		//给listView配置适配器
		lv.addFooterView(lvPoi_footer);
		// The adapter is given the list that loadData later fills, and updateData refreshes it
		// with notifyDataSetChanged rather than building a new adapter.
		boutiqueAdapter = new BoutiqueAdapter(this, list);
		lv.setAdapter(boutiqueAdapter);
		lv.setEnabled(true);
		// PauseOnScrollListener pauses image loading during flings but not plain scrolls, and
		// forwards scroll events to the listener defined here.
		lv.setOnScrollListener(new PauseOnScrollListener(BitmapHelp.getBitmapUtils(this),false, true,new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolling does nothing until at least one page has added items to the list.
				if (list.size() == 0) {
					return;
				}
				//判断滑动到底部
				boolean scrollEnd = false;
				try {
					// The end is reached when the footer row is the last visible one; if the
					// position lookup throws, scrollEnd stays false and no page loads.
					if (view.getPositionForView(lvPoi_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				int lvDataState = Integer.valueOf(lv.getTag().toString());
				if (scrollEnd && lvDataState == 1) {
					// 设置状态 
					lv.setTag(2);
					// 计算页数 
					int pageIndex = list.size() / AppConfig.PAGE_SIZE + 1;
					// Setting tag 2 first keeps later scroll stops from starting a second request
					// for the same page. With a page size of 10 and 20 items loaded, pageIndex is
					// 20 / 10 + 1 = 3.
					loadData(pageIndex);
				}
			}
		}));
		loadData(1);
	}

	/*
	 *	加载网络数据
	 */
	private void loadData(int curPageNo){
		try{
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("protocol", 10014);
			map.put("pageIndex", curPageNo);
			map.put("pageSize", AppConfig.PAGE_SIZE);
			AllAsyncTask task = new AllAsyncTask(context,map,new NetResultListener(){
				@Override
				public void getResult(String result) {
					// The loading placeholder is hidden on every reply, including null or failed
					// ones.
					lay_loading.setVisibility(View.GONE);
					if(result!=null&&!TextUtils.isEmpty(result)){
						try {
							JSONObject object = new JSONObject(result);
							int code = object.optInt("result");
							String datas = object.optString("datas");
							// Any result other than 0 counts as success, and datas is parsed as an
							// array of games, each mapped field by field into a Gamebean.
							if(code!=0){
								List<Gamebean> infos = new ArrayList<Gamebean>();
								JSONArray array = new JSONArray(datas);
								for(int i=0;i<array.length();i++){
									JSONObject object2 = (JSONObject)array.get(i);
									Gamebean bean = new Gamebean();
									bean.setGame_name(object2.optString("name"));
									bean.setGame_img(object2.optString("icon"));
									bean.setGame_size(object2.optString("size"));
									bean.setGame_type(object2.optString("type_name"));
									bean.setGame_soft_url(object2.optString("downurl"));
									infos.add(bean);
								}
								Log.i("执行到这一步");
								// A full page means more may follow, so tag 1 and the load-more
								// text are set; a shorter page, for example 7 items with a page
								// size of 10, sets tag 3, shows the all-loaded text and hides the
								// check-more row.
								if (infos != null && infos.size() == AppConfig.PAGE_SIZE) {
									// 允许分页
									lv.setTag(1); // 尚未加载到最尾部
									lvPoi_foot_more.setText(ResourceUtil.getStringId(BoutiqueActivity.this, "tz_string_load_more")); // 加载更多
									layout_checkmore.setVisibility(View.VISIBLE);
									// 显示控件
									lv.setVisibility(View.VISIBLE);
								} else { // 分页结束
									// 设置状态
									lv.setTag(3);
									lv.setVisibility(View.VISIBLE); 
									lvPoi_foot_more.setText(ResourceUtil.getStringId(BoutiqueActivity.this, "tz_string_load_full")); // 已加载全部
									layout_checkmore.setVisibility(View.GONE);
								}
								
								// 加载完毕
								lvPoi_foot_progress.setVisibility(View.GONE);
								// 数据不为空
								if (infos != null && infos.size() > 0) {
									// 如果是第一页加载，则需要清空列表数据
									if (Integer.parseInt(map.get("pageIndex").toString()) == 1) {
										// The page number is read back from the request map, so a
										// non-empty reply to page 1 replaces the list while later
										// pages append.
										list.clear();
									}
									list.addAll(infos);// 将加载的数据添加到队列中
									updateData();
								}
								lv.setVisibility(View.VISIBLE);
								// The list is hidden with a toast only when no item has been
								// loaded at all.
								if (list!=null&&list.size()==0) {// 没有发现数据
									lv.setVisibility(View.GONE); // 隐藏列表
									Toast.makeText(BoutiqueActivity.this,"暂时无精品游戏",Toast.LENGTH_LONG).show();
								}
							}else{
								//无数据，隐藏列表(已加载的页留着，可再加载下一页)
								lv.setTag(1);
								// result 0 resets the tag to 1 so a later scroll can retry, and
								// items already shown stay visible.
								if (list.size() == 0) {
									lv.setVisibility(View.GONE); 
									Toast.makeText(BoutiqueActivity.this,"暂时无精品游戏",Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply also returns the tag to 1 for a retry and keeps
							// the list visible only if it holds items.
							lv.setTag(1);
							lv.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
							Toast.makeText(BoutiqueActivity.this,"json数据异常",Toast.LENGTH_LONG).show();
						}
					}else{
						// An empty reply is handled like a malformed one, without the toast.
						lv.setTag(1);
						lv.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
					}
				}
			});
			task.execute();
			
		}catch(Exception exception){
			
		}
	}

	private void updateData() {
		// Only a non-empty list is shown and refreshed here; the empty case is left to the
		// visibility handling in loadData.
		if ((list!=null)&&(list.size() > 0)) {
			lv.setVisibility(View.VISIBLE);
			boutiqueAdapter.notifyDataSetChanged();
		}
	}

}
