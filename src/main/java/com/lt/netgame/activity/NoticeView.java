/*
 * Web view that shows a notice page inside a dialog, with a spinner while pages load. createNotice
 * keeps at most one dialog in the static noticeDialog, closing any previous one, and builds a new
 * NoticeView for each call. MyWebViewClient keeps links inside the view and toggles the spinner
 * when a page starts and finishes.
 */
package com.lt.netgame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class NoticeView extends WebView {
    /**
     * Shared across all calls, so opening a notice replaces whatever notice was open.
     */
    private static AlertDialog noticeDialog = null;
    private ProgressBar progressbar;
    
    public NoticeView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Added as a child of the web view and hidden until a page starts loading.
        progressbar = new ProgressBar(context,null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;  
        progressbar.setLayoutParams(lp);
        progressbar.setVisibility(View.INVISIBLE);
        addView(progressbar);
        setWebViewClient(new MyWebViewClient());
   }
    
    @SuppressLint("SetJavaScriptEnabled")
    public static void createNotice(Context ctx,String title,String url) {
        if(noticeDialog != null) {
            if(noticeDialog.isShowing()) {
                noticeDialog.dismiss();
            }
            noticeDialog = null;
        }
        final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(title);
        NoticeView webview = new NoticeView(ctx,null);
        webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
        alert.setView(webview);
        noticeDialog = alert.show(); 
        // ctx must be an Activity, because it is cast here to reach the display.
        Display display = ((Activity) ctx).getWindow().getWindowManager().getDefaultDisplay();
        // Each side is 80% of the display, truncated, so a 1280x720 display gives a 1024x576
        // dialog.
        int width = (int)(display.getWidth() * 0.8);  
        int height = (int)(display.getHeight() * 0.8);
        noticeDialog.getWindow().setLayout(width, height);
    }
    
    public class MyWebViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Loads every clicked link in this same view and returns true, so nothing leaves the
            // dialog for a browser.
            view.loadUrl(url);  
            return true;  
        }
  
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressbar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
        
        @Override  
        public void onPageFinished(WebView view, String url) {
            progressbar.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }
    } 
}
