/*
 * Runs one game download in the background and shows its progress in a custom notification.
 * onStartCommand reads a Gamebean from the intent and takes the file name from its URL. It then
 * starts DownloadFileUtils on a new thread and schedules a timer that posts a progress message
 * every 500 ms. The download callback posts success or error to the same handler, so all
 * notification updates and teardown run on the handler's thread. On success the notification gets
 * an install action; on error it is removed. In both cases the timer is cancelled and the service
 * stops.
 */
package com.tz.sdk.down;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.tz.sdk.bean.Gamebean;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.Utils;
import com.tz.sdk.view.BoutiqueActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载任务的后台
 *
 */
@SuppressLint("NewApi")
public class DownloadFileService extends Service {
	/** 通知ID*/
	private final int notificationID = 1;
	/**
	 * Message codes for the handler; each value selects one branch of handleMessage.
	 */
	private final int updateProgress = 1;
	private final int downloadSuccess = 2;
	private final int downloadError = 3;
	private final String TAG = "DownloadFileService";
    /** 文件工具类*/
	private DownloadFileUtils downloadFileUtils;
	/** 通知管理器*/
	private NotificationManager notificationManager;
	/** 通知栏*/
    private Notification notification;
    /**
     * Shared by init, onStartCommand and the handler, which change it and reassign it to
     * notification.contentView before each notify call.
     */
    private RemoteViews remoteViews;
    /** 文件路径*/
    private String filePath;
    /** 文件名*/
    private String fileName;
    /**
     * A non-null value marks a download in progress; it is never cleared, so it blocks new starts
     * until this service instance is destroyed.
     */
    private Gamebean bean;
    /** 计时器*/
    private Timer timer;
    /**
     * Posts updateProgress; it is cancelled and nulled when the download ends.
     */
    private TimerTask task;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		init();
	}
	
	private void init(){
		// installApp rebuilds the APK path from filePath and fileName, so both must match the
		// location DownloadFileUtils writes to.
		filePath = Environment.getExternalStorageDirectory()+"/aaa";
		//初始化NotificationManager
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = ResourceUtil.getDrawableId(this, "tz_img_icon_down");
		notification.tickerText = "正在下载。。。";
		 // 获取RemoteViews
        remoteViews = new RemoteViews(getPackageName(), ResourceUtil.getLayoutId(this, "tz_item_down"));
        // 设置notification的视图
        remoteViews.setImageViewResource(ResourceUtil.getId(this, "tz_iconIV"), ResourceUtil.getDrawableId(this, "tz_img_icon_down"));
        // Until the download succeeds, tapping the notification opens BoutiqueActivity; installApp
        // then replaces this click action.
        Intent updateIntent = new Intent(getApplicationContext(), BoutiqueActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, updateIntent, 0);
        remoteViews.setOnClickPendingIntent(ResourceUtil.getId(this, "tz_ll_root"), pendingIntent);

        // Created once per service instance, because a cancelled java.util.Timer cannot be
        // scheduled again.
        timer = new Timer();
        task = new TimerTask() {  
             
            @Override  
            public void run() {  
                  // Runs on the Timer thread, so it only posts a message and leaves the
                  // RemoteViews and notify work to the handler.
                  handler.sendEmptyMessage(updateProgress);
            }  
        };
            
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//系统重启服务时没有intent，也没有可继续的下载
		if (intent == null) {
			// The system restarts the service with a null intent, and there is nothing to resume;
			// START_NOT_STICKY stops it from being restarted again.
			stopSelf();
			return START_NOT_STICKY;
		}
		//已有下载任务时不再开始
		if (bean != null) {
			// A second start during a download only shows a toast and leaves the running download
			// untouched.
			Utils.toast(this, "已有下载任务,请稍后点击下载");
			return super.onStartCommand(intent, flags, startId);
		}
		//接收游戏信息
		bean = (Gamebean) intent.getSerializableExtra("bean");
		// If the extra is missing or its URL is null, the call throws, and this branch shows a
		// toast and stops the service.
		try {
			
			fileName =getFileName(bean.getGame_soft_url());
		} catch (Exception e) {
			e.printStackTrace();
			//检查URL出现问题
			Utils.toast(this, "下载链接有误");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		remoteViews.setTextViewText(ResourceUtil.getId(this, "tz_tv_name_item"), bean.getGame_name());
        //异步下载
        new Thread(new Runnable() {
			
			@Override
			public void run() {	
				// The worker thread both builds and runs the downloader; the callback later routes
				// the result back through the handler.
				downloadFileUtils = new DownloadFileUtils(bean.getGame_soft_url(), filePath, fileName, 3, callback);
				downloadFileUtils.downloadFile();
			}
		}).start();
        //计时器开启
        timer.schedule(task, 500, 500);
		return super.onStartCommand(intent, flags, startId);
	}

	/***
	 * 用于更新Notification
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The percentage is totalRead*100/fileSize. For example, 2,500,000 of 10,000,000 bytes
			// gives 25.0, shown as "已下载25.00%" with the bar at 25. Nothing is shown until the
			// first bytes arrive.
			if (msg.what==updateProgress) {
				long fileLen = downloadFileUtils.getFileSize();
				long totalLen = downloadFileUtils.getTotalReadSize();	
				if (totalLen>0) {
					float f = totalLen*100.0F/fileLen;
					 DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
					 String filesize = df.format(f);//返回的是String类型的 
					remoteViews.setTextViewText(ResourceUtil.getId(DownloadFileService.this, "tz_tv_down"), "已下载"+ filesize+"%");
					remoteViews.setProgressBar(ResourceUtil.getId(DownloadFileService.this, "tz_pb_down"), 100, (int)f, false);
					notification.contentView = remoteViews; 
					notificationManager.notify(notificationID, notification);
				}				
			}else if (msg.what == downloadSuccess) {
				// The click action is switched to installing the APK before the final notify, so
				// the finished notification opens the installer.
				remoteViews.setTextViewText(ResourceUtil.getId(DownloadFileService.this, "tz_tv_down"), "下载完成");
				remoteViews.setProgressBar(ResourceUtil.getId(DownloadFileService.this, "tz_pb_down"), 100, 100, false);
				installApp();
				notification.contentView = remoteViews; 
				notificationManager.notify(notificationID, notification);
				// The timer is stopped here so that later progress ticks cannot overwrite the
				// completed state.
				if (timer!=null&&task!=null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				Utils.toast(getApplicationContext(),bean.getGame_name()+"已下载完成,请查看通知栏");
				// onDestroy checks timer for null because it may already have been cancelled and
				// cleared here.
				stopService(new Intent(getApplicationContext(), DownloadFileService.class));
			}else if (msg.what == downloadError) {
				if (timer!=null&&task!=null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				// msg.obj is the errorMsg string from the callback, shown after the game name.
				notificationManager.cancel(notificationID);
				Utils.toast(getApplicationContext(), bean.getGame_name() + msg.obj);
				stopService(new Intent(getApplicationContext(), DownloadFileService.class));
			}
		}
		//安装
		private void installApp(){
			// Builds an ACTION_VIEW intent with the APK MIME type for the downloaded file.
			// NEW_TASK is needed because it is launched from outside an activity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File file = new File(filePath+"/"+fileName);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			PendingIntent pendingIntent = PendingIntent.getActivity(DownloadFileService.this, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(ResourceUtil.getId(DownloadFileService.this, "tz_ll_root"), pendingIntent);
		}
	};
    
    /***
     * 从下载路径截取出文件名
     * @param url
     * @return
     */
	public String getFileName(String url){  
		// Takes everything after the last '/'; for example, "a/b/game.apk" gives "game.apk". With
		// no '/', lastIndexOf returns -1 and the whole string is kept.
		int startIndex = url.lastIndexOf("/");  
		return url.substring(startIndex+1);  
    }
	/***
	 * 下载成功或失败的回调
	 */
	DownloadFileCallback callback = new DownloadFileCallback() {
		
		// May be called from the downloader thread, so it only posts to the handler.
		@Override
		public void downloadSuccess(Object obj) {
			//发送消息更新UI
			handler.sendEmptyMessage(downloadSuccess);
		}		
		@Override
		public void downloadError(Exception e, String errorMsg) {
			//发送消息更新UI
			handler.obtainMessage(downloadError, errorMsg).sendToTarget();
		}
	};

	
	@Override
	public void onDestroy() {
		// timer is null if the success or error branch already cancelled it.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
