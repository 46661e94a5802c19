/*
 * Checks the server for a newer app version, then downloads and installs it. checkVersion posts a
 * request through AllAsyncTask, and a positive reply opens showNoticeDialog. Confirming runs init
 * and then showDownloadDialog, which starts the download on a worker thread and a 500 ms timer.
 * Timer ticks, completion and errors all arrive as messages in handler. The handler updates the
 * progress views, launches the installer or reports the failure.
 */
package com.tz.sdk.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tz.sdk.down.DownloadFileCallback;
import com.tz.sdk.down.DownloadFileUtils;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.utils.TelephoneUtils;
import com.tz.sdk.utils.Utils;
import com.tz.sdk.widget.DownDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UpdateManager
 * @Description:升级管理器
 */
public class UpdateManager {
	private String apkUrl = "";// 下载apk的路径
	private String filePath;
	private String fileName;// apk文件名
	private String msg;
	private String apkFileSize;// APK大小
	private String tmpFileSize; // 已经下载文件大小
	private TextView mProgressText;
	private ProgressBar mProgress;
	private Context context;
	private Timer timer;
	private TimerTask task;
	private DownloadFileUtils downloadFileUtils;
	/**
	 * Message codes for handler: timer ticks send updateProgress, and the download callback sends
	 * downloadSuccess or downloadError.
	 */
	private final int updateProgress = 1; // 更新进度条
	private final int downloadSuccess = 2; // 下载完成
	private final int downloadError = 3; // 下载出错
	private static UpdateManager updateManager;
	private DownDialog downloadDialog;

	/**
	 * 检查更新
	 * 
	 * @param context
	 */
	public void checkVersion(final Context context) {
		// The context is kept for the dialogs, toasts and installer started later. The cancel and
		// success paths cast it to Activity, so it must be one.
		this.context = context;
		final Map<String, Object> commonMap = new HashMap<String, Object>();
		commonMap.put("protocol", 10001);
		commonMap.put("version",
				TelephoneUtils.getCurrentVersion(this.context));
		new AllAsyncTask(context, commonMap, new NetResultListener() {
			@Override
			public void getResult(String result) {
				if (result == null) {
					return;
				}
				try {
					JSONObject resultJson = new JSONObject(result);
					// optInt yields 0 for a missing key, so a reply without result and flag both
					// set to 1 counts as no update.
					int resultCode = resultJson.optInt("result");
					if (1 == resultCode) {
						int flag = resultJson.optInt("flag");
						if (1 == flag) {
							apkUrl = resultJson.optString("filepath");
							msg = resultJson.optString("msg");
							String md5 = resultJson.optString("filemd5");
							// The notice dialog appears only when filemd5 equals
							// Utils.getMD5(context); any other value shows a toast and stops.
							if (!Utils.getMD5(context).equals(md5)) {
								Utils.toast(context, "更新文件校验码不对");
							} else {
								System.out.println(Utils.getMD5(context) + "");
								showNoticeDialog();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("版本更新");
		// Not cancelable, so only the two buttons close the notice.
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// init must run first, because it sets filePath, fileName, timer and task,
						// which showDownloadDialog uses. A fresh Timer and TimerTask are made on
						// each confirm, since a cancelled timer cannot be scheduled again.
						init();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	protected void init() {
		this.filePath = Environment.getExternalStorageDirectory() + "/Update";
		this.fileName = getFileName(apkUrl);
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(updateProgress);
			}
		};
	}

	/**
	 * Returns the text after the last slash: for "dl/v2/app.apk" the index is 5, giving "app.apk".
	 * With no slash, lastIndexOf is -1 and the whole string comes back.
	 */
	public String getFileName(String url) {
		int index = url.lastIndexOf("/");
		return url.substring(index + 1);
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
		downloadDialog = new DownDialog(context);
		downloadDialog.setDialogTitle("正在下载新版本");
		downloadDialog.showProgress();
		// The progress views are read from the dialog after showProgress, so that handler can
		// update them.
		this.mProgress = downloadDialog.mProgress;
		this.mProgressText = downloadDialog.mProgressText;
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setOneButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadDialog.dismiss();
				// 取消下载：停止下载和计时器，之后的下载结果不再处理
				if (downloadFileUtils != null) {
					downloadFileUtils.stop();
				}
				stopTimer();
				((Activity) context).finish();
			}
		});
		downloadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadFileUtils = new DownloadFileUtils(apkUrl, filePath,
						fileName, 3, callback);
				downloadFileUtils.downloadFile();
			}
		}).start();
		// The first tick comes after 500 ms, then one every 500 ms, each posting updateProgress to
		// handler.
		timer.schedule(task, 500, 500);
	}

	/**
	 * 停止进度计时器
	 */
	private void stopTimer() {
		// Both must be set, and after the first call they are null, so repeated calls do nothing.
		// The null timer is also what makes handler ignore later success or error messages.
		if (timer != null && task != null) {
			timer.cancel();
			task.cancel();
			timer = null;
			task = null;
		}
	}

	/**
	 * Turns download results into handler messages. On success the object goes on as msg.obj,
	 * which the success branch reads as a Long byte count.
	 */
	DownloadFileCallback callback = new DownloadFileCallback() {
		@Override
		public void downloadSuccess(Object object) {
			Message msg = new Message();
			msg.what = downloadSuccess;
			msg.obj = object;
			handler.sendMessage(msg);
		}

		@Override
		public void downloadError(Exception error, String message) {
			handler.sendEmptyMessage(downloadError);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == updateProgress) {
				long fileSize = downloadFileUtils.getFileSize();
				long totalReadSize = downloadFileUtils.getTotalReadSize();
				if (totalReadSize > 0) {
					// Gives the percent of bytes read: 5242880 of 20971520 bytes gives 25.0, so
					// the bar shows 25 and the text reads 5.00MB/20.00MB.
					float value = totalReadSize * 100.0f / fileSize;
					DecimalFormat df = new DecimalFormat("0.00");
					mProgress.setProgress((int) value);
					apkFileSize = df.format(fileSize / 1024f / 1024f) + "MB";
					tmpFileSize = df.format(totalReadSize / 1024f / 1024f)
							+ "MB";
					mProgressText.setText(tmpFileSize + "/" + apkFileSize);
				}
			} else if (msg.what == downloadSuccess && timer != null) {
				mProgress.setProgress(100);
				try {
					DecimalFormat df = new DecimalFormat("0.00");
					// The cast sits inside the try, so an object that is not a Long leaves the
					// text unchanged and installation still goes ahead.
					long totalReadSize = (Long) msg.obj;
					String sizeText = df.format(totalReadSize / 1024f / 1024f) + "MB";
					mProgressText.setText(sizeText + "/" + sizeText);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The installer starts before the activity is finished, and the timer is stopped
				// so no further ticks arrive.
				installApk();
				stopTimer();

				if (downloadDialog != null) {
					downloadDialog.dismiss();
					downloadDialog = null;
				}
				((Activity) context).finish();
			} else if (msg.what == downloadError && timer != null) {
				stopTimer();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}

		private void installApk() {
			// Looks for the file in the same folder and under the same name passed to
			// DownloadFileUtils; if it is absent, nothing is launched. FLAG_ACTIVITY_NEW_TASK lets
			// the install screen start from this context.
			File apkfile = new File(filePath + "/" + fileName);
			if (apkfile.exists()) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.fromFile(apkfile),
						"application/vnd.android.package-archive");
				context.startActivity(i);
			}
		}
	};
}
