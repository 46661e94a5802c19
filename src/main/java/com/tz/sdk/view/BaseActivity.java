/*
 * Base activity that stores itself as context in onCreate and lazily creates one reusable
 * LoadingDialog, updating its text on each show and cancelling it only while it is visible.
 */
package com.tz.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tz.sdk.utils.LoadingDialog;

public class BaseActivity extends Activity {
	public Context context;
	public LoadingDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before using context, which stays null until this
		// line runs.
		context = this;
	}
	
	public void loaddingDialogCreate(String msg){
		if(progressDialog==null){
			progressDialog = new LoadingDialog(context);
		}
		progressDialog.setLoadText(msg);
		progressDialog.show();
	}
	
	public void loaddingDialogCancle() {
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.cancel();
		}
		
	}
}
