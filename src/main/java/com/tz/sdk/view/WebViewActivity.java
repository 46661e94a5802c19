/*
 * Shows a page in a WebView with a back row that finishes the screen; both title and address come
 * from the starting Intent's extras. JavaScript is enabled, and a plain WebViewClient keeps link
 * navigation inside this screen.
 */
package com.tz.sdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tz.sdk.utils.ResourceUtil;

/**
 * 网页界面(用户协议、公告)：extras "url" 为地址，"name" 为标题
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "tz_activity_webview"), null);
		setContentView(view);
		view.findViewById(ResourceUtil.getId(this, "tz_ll_black")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) view.findViewById(ResourceUtil.getId(this, "tz_tv_title"))).setText(getIntent().getStringExtra("name"));
		WebView webView = (WebView) view.findViewById(ResourceUtil.getId(this, "tz_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
