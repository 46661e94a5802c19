/*
 * Records voice clips, uploads them, and downloads and plays clips by name, reporting each step to
 * native code through soundRecCallBackNew on the game's GL thread. startRec launches a thread
 * running recRun, which drives the Recorder until stopRec sets its flag or the time limit passes,
 * then doStop uploads the final file. playRec either plays a local file or queues the name for the
 * single download thread, whose success callback plays it. Dialog updates travel as int codes
 * through GameHandler back into handleMsg. recordState, stopRecFlag, recordTime, recPlayer and
 * curPlayKey are shared across these threads and callbacks.
 */
package com.lt.netgame.record;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lt.netgame.activity.Game;
import com.lt.netgame.activity.GameHandler;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.HttpUtil;
import com.lt.netgame.util.LTLog;
import com.solrolin.xiyou.install.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.http.Header;

public class RecordKits {

	private static final String TAG = "NetGame Record Toolkits";

	/**
	 * UI codes posted under GameHandler.MSG_RECORD and read back as the first int in handleMsg.
	 */
	private static final int MSG_SHOW_DIALOG = 100;
	private static final int MSG_UPDATE_IMG = 101;
	private static final int MSG_TIME_SHORT = 102;
	private static final int MSG_REC_UPLOAD = 103;
	private static final int MSG_REC_UPLOAD_SUC = 104;
	private static final int MSG_REC_UPLOAD_FAL = 105;
	private static final int MSG_CLOSE_DIALOG = 106;

	/**
	 * A value of 0 disables the timeout, because isTimeOut also requires MAX_TIME != 0.
	 */
	private static int MAX_TIME = 15 * 1000; // 15 seconds
	private static int MIN_TIME = 500; // 0.5 seconds

	// state
	private static int RECORD_NO = 0;
	private static int RECORD_ING = 1;
	private static int RECORD_END = 2;

	public final static String NULL_STR = "null_str";

	/**
	 * Written by the recording thread and read by callers of startRec and stopRec, hence volatile.
	 */
	private volatile int recordState = RECORD_NO;

	private Recorder rec;

	private static RecordKits instance = null;

	private boolean stopRecFlag = false;

	private ArrayBlockingQueue<String> downList;
	private Thread downThread;

	private MediaPlayer recPlayer;

	private long recordTime;

	private ImageView recShortImg;
	private ProgressBar recProgress;
	private TextView recText;
	private Dialog recDialog;

	private Runnable recRun = new Runnable() {

		@Override
		public void run() {
			boolean canRec = false;
			try {
				postMsg(GameHandler.MSG_RECORD, MSG_SHOW_DIALOG);
				// Gives the dialog time to appear before capture begins; if this or start throws,
				// the loop never runs, the state is reset so a later startRec can record, and recEnd
				// is reported with -1.
				Thread.sleep(300L);
				canRec = true;
				recordTime = System.currentTimeMillis();
				rec.start();
			} catch (Exception e) {
				canRec = false;
				recordState = RECORD_NO;
				sendOrder(rec.getRecName(), RSCCode_recEnd, -1, NULL_STR);
			}

			try {
				long tempTime = System.currentTimeMillis();
				// Each pass reads one chunk through doRecord; the loop exits only through doStop
				// or an exception.
				while (canRec && RECORD_ING == recordState) {
					long time = System.currentTimeMillis();
					boolean isTimeOut = time - recordTime >= MAX_TIME
							&& MAX_TIME != 0;
					if (stopRecFlag || isTimeOut) {
						// recordTime switches here from a start timestamp to a duration, capped at
						// MAX_TIME; doStop reads it as a duration.
						recordTime = time - recordTime;
						recordTime = recordTime > MAX_TIME ? MAX_TIME
								: recordTime;
						doStop();
						return;
					}
					rec.doRecord();

					if (RECORD_ING == recordState) {
						// Throttles volume updates to at most one per 150 ms, so the UI handler is
						// not flooded on every chunk.
						if (time - tempTime > 150) {
							tempTime = System.currentTimeMillis();
							postMsg(GameHandler.MSG_RECORD, MSG_UPDATE_IMG,
									rec.getVolume());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure stops the recorder and resets the state, so a later startRec can record,
				// and reports recEnd with -1, the same failure code doStop uses.
				try {
					rec.stop();
				} catch (Exception e1) {
				}
				recordState = RECORD_NO;
				sendOrder(rec.getRecName(), RSCCode_recEnd, -1, NULL_STR);
			} finally {
				stopRecFlag = false;
				postMsgDelay(500, GameHandler.MSG_RECORD, MSG_CLOSE_DIALOG);
			}
		}
	};

	private void postMsg(int what, int... intArray) {
		GameHandler.getInstance().postMsg(what, intArray);
	}

	private void postMsgDelay(long delay, int what, int... intArray) {
		GameHandler.getInstance().postMsgDelay(delay, what, intArray);
	}

	/**
	 * Picks the capture backend from the ApkInfo flag and starts the one download thread that
	 * serves the whole process.
	 */
	private RecordKits() {
		if (ApkInfo.getInstance().getUseIflytek() == 1) {
			rec = new IFlytekRecorder();
		} else {
			rec = new MediaRRecorder();
		}

		rec.setSavePath(ApkInfo.getInstance().getExtendRecordPath());

		// Holds up to 100 pending download names; playRec blocks when it is full.
		downList = new ArrayBlockingQueue<String>(100);
		downThread = new Thread(downRun);
		downThread.start();
	}

	public static RecordKits getInstance() {
		if (instance == null) {
			instance = new RecordKits();
			LTLog.i(TAG, "Record init");
		}
		return instance;
	}

	public void init(Context ctx) {
		if (rec != null) {
			rec.init(ctx);
		}
	}

	public void startRec(String recName) {
		// Ends any playback first, so playback and recording never overlap; the key argument is
		// ignored.
		stopPlay(null);
		// RECORD_END also passes this check, so a new recording may start while an upload from the
		// last one is in flight.
		if (recordState != RECORD_ING) {
			rec.setRecName(recName);
			recordState = RECORD_ING;
			new Thread(recRun).start();
		}
	}

	public void stopRec() {
		if (recordState == RECORD_ING) {
			// Only a request: the recording loop polls this flag and calls doStop itself.
			stopRecFlag = true;
		}
	}

	private Runnable downRun = new Runnable() {

		@Override
		public void run() {
			// Runs for the life of the process, taking one name at a time; an interrupt is logged
			// and the loop keeps waiting.
			while (true) {
				try {
					final String filename = downList.take();
					// Names are checked again here, since playRec is not the only way onto the
					// queue.
					if (!isInRecordDir(filename)) {
						sendOrder(filename, RSCCode_DloadError, 0, NULL_STR);
						continue;
					}
					File f = new File(ApkInfo.getInstance().getExtendRecordPath() + filename);
					FileAsyncHttpResponseHandler handler = new FileAsyncHttpResponseHandler(
							f) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File file) {
							sendOrder(filename, RSCCode_DloadOK, 0, NULL_STR);
							// A finished download is played at once, so playRec on a missing file
							// ends in playback too.
							doPlayRec(filename);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable, File file) {
							if (file.exists()) {
								file.delete();
							}
							sendOrder(filename, RSCCode_DloadError, 0, NULL_STR);
						}

						@Override
						public void onStart() {
							super.onStart();
							sendOrder(filename, RSCCode_DloadBegin, 0, NULL_STR);
						}
					};
					HttpUtil.downFile(ApkInfo.getInstance().getRecordDownUrl()
							+ filename, handler, false);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Rejects names that resolve outside the record folder. With base "/a/rec/", base+"_" has
	 * parent "/a/rec", giving prefix "/a/rec/"; "x.amr" resolves to "/a/rec/x.amr" and passes,
	 * while "../x.amr" resolves to "/a/x.amr" and fails. Appending "_" yields the folder whether
	 * or not base ends with a separator.
	 */
	private static boolean isInRecordDir(String name) {
		String base = ApkInfo.getInstance().getExtendRecordPath();
		try {
			File dir = new File(base + "_").getAbsoluteFile().getParentFile();
			String dirPath = dir.getCanonicalPath();
			String filePath = new File(base + name).getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return filePath.startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	public void playRec(String recPath) {
		if (!isInRecordDir(recPath)) {
			sendOrder(recPath, RSCCode_DloadError, 0, NULL_STR);
			return;
		}
		File f = new File(ApkInfo.getInstance().getExtendRecordPath() + recPath);
		if (f.exists()) {
			doPlayRec(recPath);
		} else {
			try {
				downList.put(recPath);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void doPlayRec(String recPath) {
		try {
			// When recPlayer is null the exception is swallowed and a new player is still created
			// in finally.
			if (recPlayer.isPlaying()) {
				recPlayer.stop();
			}
			recPlayer.release();
		} catch (Exception e) {
		} finally {
			recPlayer = new MediaPlayer();
		}

		// Listeners read curPlayKey, not recPath, so a stopPlay in between clears the key the
		// completion report uses.
		curPlayKey = recPath;
		try {
			recPlayer.setDataSource(ApkInfo.getInstance()
					.getExtendRecordPath() + curPlayKey);
			recPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.stop();
							mp.release();
							sendOrder(curPlayKey, RSCCode_PlayEnd, 0, NULL_STR);
							curPlayKey = null;
						}
					});
			recPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							sendOrder(curPlayKey, RSCCode_PlayBegin, 0,
									NULL_STR);
						}
					});
			// Synchronous prepare, so onPrepared starts playback and reports PlayBegin; on any
			// failure no callback is sent.
			recPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String curPlayKey;

	public void stopPlay(String key) {
		if (curPlayKey != null) {
			sendOrder(curPlayKey, RSCCode_PlayEnd, 0, NULL_STR);
		}
		curPlayKey = null;
		if (recPlayer != null) {
			try {
				if (recPlayer.isPlaying()) {
					recPlayer.stop();
				}
				recPlayer.release();
			} catch (Exception e) {
			} finally {
				recPlayer = null;
			}
		}
	}

	/**
	 * Same as stopPlay, but reports code 7 so native code can tell a pause from a normal stop.
	 */
	public void onPause() {
		if (curPlayKey != null) {
			sendOrder(curPlayKey, RSCCode_PlayEndOnPause, 0, NULL_STR);
		}
		curPlayKey = null;
		if (recPlayer != null) {
			try {
				if (recPlayer.isPlaying()) {
					recPlayer.stop();
				}
				recPlayer.release();
			} catch (Exception e) {
			} finally {
				recPlayer = null;
			}
		}
	}

	/**
	 * Expects recordTime to hold the capped duration set by recRun.
	 */
	private void doStop() {
		recordState = RECORD_END;
		try {
			rec.stop();
			// Clips under 0.5 s are discarded, e.g. 300 ms deletes the file and reports -1.
			if (recordTime < MIN_TIME) {
				recordState = RECORD_NO;
				File f = new File(rec.getFinalFile());
				f.delete();
				postMsg(GameHandler.MSG_RECORD, MSG_TIME_SHORT);
				sendOrder(rec.getRecName(), RSCCode_recEnd, -1, NULL_STR);
			} else {
				postMsg(GameHandler.MSG_RECORD, MSG_REC_UPLOAD);
				File f = new File(rec.getFinalFile());
				AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Whole seconds, at least 1: 2700 ms gives 2 and 800 ms gives 1.
						int time = (int) (recordTime / 1000);
						time = (time < 1) ? 1 : time;
						sendOrder(rec.getRecName(), RSCCode_recEnd, time,
								rec.getText());
						postMsg(GameHandler.MSG_RECORD, MSG_REC_UPLOAD_SUC);
						GameHandler.getInstance().showTestToast(rec.getText());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						sendOrder(rec.getRecName(), RSCCode_recEnd, -1, NULL_STR);
						postMsg(GameHandler.MSG_RECORD, MSG_REC_UPLOAD_FAL);
					}
				};
				HttpUtil.uploadFile(ApkInfo.getInstance().getRecordUploadUrl(),
						handler, false, f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// In doStop only this path and the too-short path reset the state to RECORD_NO; after an upload
			// the state stays RECORD_END, which still allows startRec.
			recordState = RECORD_NO;
			File f = new File(rec.getFinalFile());
			f.delete();
			sendOrder(rec.getRecName(), RSCCode_recEnd, -1, NULL_STR);
			postMsg(GameHandler.MSG_RECORD, MSG_REC_UPLOAD_FAL);
		} finally {
			postMsgDelay(500, GameHandler.MSG_RECORD, MSG_CLOSE_DIALOG);
		}
	}

	/**
	 * Unlike put in playRec, add does not block; when all 100 slots are taken the name is dropped
	 * silently.
	 */
	private void addToDownList(String filename) {
		try {
			downList.add(filename);
		} catch (Exception e) {
		}
	}

	// ui handler
	public void handleMsg(Message msg) {
		Bundle bundle = msg.getData();
		// The first int is the code given to postMsg; for MSG_UPDATE_IMG the second is the volume.
		int[] intArrs = bundle.getIntArray("handlerInfoIntArray");
		if (intArrs != null) {
			switch (intArrs[0]) {
			case MSG_SHOW_DIALOG:
				showDialog();
				break;
			case MSG_UPDATE_IMG:
				int value = intArrs[1];
				setRecVol(value);
				break;
			case MSG_TIME_SHORT:
				setRecVol(-100);
				setRecText(R.string.lt_netgame_string_rec_time_short);
				break;
			case MSG_REC_UPLOAD:
				setRecText(R.string.lt_netgame_string_rec_upload);
				break;
			case MSG_REC_UPLOAD_SUC:
				setRecText(R.string.lt_netgame_string_rec_upload_ok);
				break;
			case MSG_REC_UPLOAD_FAL:
				setRecText(R.string.lt_netgame_string_rec_upload_fail);
				break;
			case MSG_CLOSE_DIALOG:
				if (recDialog != null) {
					if (recDialog.isShowing()) {
						recDialog.dismiss();
					}
				}
				// Clearing the reference makes the next showDialog build a fresh dialog with the
				// "recording" text.
				recDialog = null;
				break;
			}
		}
	}

	private void showDialog() {
		// Views are looked up once per dialog; setRecVol and setRecText skip work until this has
		// run.
		if (recDialog == null) {
			recDialog = new Dialog(Game.getInstance(),
					R.style.RecDialogStyle);
			recDialog.setCancelable(false);
			recDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			recDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			recDialog.setContentView(R.layout.lt_netgame_dialog_record);
			recProgress = (ProgressBar) recDialog
					.findViewById(R.id.lt_netgame_record_progress_bar);
			recShortImg = (ImageView) recDialog
					.findViewById(R.id.lt_netgame_record_too_short);
			recText = (TextView) recDialog
					.findViewById(R.id.lt_netgame_record_text);
			recText.setText(R.string.lt_netgame_string_rec_ing);
		}
		recDialog.show();
	}

	private void setRecVol(int value) {
		if (recProgress != null) {
			// -100 is the too-short marker from MSG_TIME_SHORT: it shows the warning image instead
			// of the bar.
			if (value == -100) {
				recShortImg.setVisibility(View.VISIBLE);
				recProgress.setVisibility(View.INVISIBLE);
			} else {
				recShortImg.setVisibility(View.INVISIBLE);
				recProgress.setVisibility(View.VISIBLE);
				recProgress
						.setProgress((int) (value == 0 ? 0 : value / 100.0f));
			}
		}
	}

	private void setRecText(int stringID) {
		if (recText != null) {
			recText.setText(stringID);
		}
	}

	// c++ funcs
	public void sendOrder(final String key, final int state,
			final long additional, final String additionstr) {
		// With no Game instance the event is dropped, not queued.
		if (Game.getInstance() != null) {
			Game.getInstance().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					String keyResult = key;
					if (keyResult == null) {
						LTLog.e(TAG,
								"Key is null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						// Native code always receives a non-null key; null becomes NULL_STR.
						keyResult = NULL_STR;
					}
					soundRecCallBackNew(keyResult, state, additional,
							additionstr);
				}
			});
		}
	}

	/**
	 * State codes for soundRecCallBackNew; additional is -1 for a failed recording, the duration
	 * in seconds for a successful one, and 0 otherwise.
	 */
	private final static int RSCCode_DloadBegin = 1;
	private final static int RSCCode_DloadOK = 2;
	private final static int RSCCode_DloadError = 3;
	private final static int RSCCode_PlayBegin = 4;
	private final static int RSCCode_PlayEnd = 5;
	private final static int RSCCode_recEnd = 6;
	private final static int RSCCode_PlayEndOnPause = 7;

	public native static void soundRecCallBackNew(String key, int state,
			long additional, String additionStr);
}
