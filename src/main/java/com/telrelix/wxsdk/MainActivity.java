/*
 * Sample screen that sets up WXApi in onCreate and starts a share of fixed text when the
 * ins_layout view is clicked.
 */
package com.telrelix.wxsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.telrelix.wxsdk.api.WXApi;
import com.telrelix.wxsdk.listener.ShareCallBack;
import com.solrolin.xiyou.install.R;

public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_activity_main);
		findViewById(R.id.ins_layout).setOnClickListener(this);
		// Must run before the click handler, because shareWeiXin uses the context stored here.
		WXApi.initWeiXin(this, "YOUR_WX_APP_ID");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ins_layout:
			// isShareTimeline is passed as false. Every callback is empty, so the result of the
			// share is ignored.
			WXApi.shareWeiXin("http://www.baidu.com/",
					"http://icons.example:8100/ad/icon.png", "Test",
					"TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTEST", false,
					new ShareCallBack() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onBack() {
						}

						@Override
						public void onAuthDenied() {
						}
					});
			break;

		default:
			break;
		}

	}

}
