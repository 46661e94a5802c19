/*
 * Plays one video in a full-screen, non-cancelable dialog over an activity and reports its end to
 * a VPCallback. play builds the dialog when none exists, wires completion and the skip button, and
 * starts playback; completion and skip both call videoEnd first, then stop and drop the dialog so
 * the next play builds a fresh one. pause saves the position in playPos and resume seeks back to
 * it, each only while the dialog is showing.
 */
package com.lt.netgame.video;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lt.netgame.NetGameApp;
import com.solrolin.xiyou.install.R;

public class VideoPlayer {
	private String videoFile = null;
	
	private Dialog videoDialog = null;
	private VideoView videoView = null;
	
	private Activity act = null;
	
	private int playPos = 0;
	
	private VPCallback vpcallback = null;
	
	public VideoPlayer(Activity activity, VPCallback callback) {
		act = activity;
		vpcallback = callback;
	}
	
	public void play(String video) {
		videoFile = video;
		// A call during playback only replaces videoFile; the running video continues.
		if (videoDialog != null && videoDialog.isShowing()) {
			return;
		}
		if (videoDialog == null) {
			videoDialog = new Dialog(act, R.style.VideoDialogStyle);
			videoDialog.setCancelable(false);
			videoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			videoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   				
 		            WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LayoutInflater li = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			RelativeLayout view = (RelativeLayout) li.inflate(R.layout.lt_netgame_dialog_video, null);
			videoDialog.setContentView(view);
		}
		videoView = (VideoView) videoDialog.findViewById(R.id.lt_netgame_video_view);
		// 非绝对路径时播放包内的raw视频
		if (!videoFile.startsWith("/")) {
			String urlPath = "android.resource://" + NetGameApp.getInstance().getPackageName() + "/" + R.raw.start;
			videoView.setVideoURI(Uri.parse(urlPath));
			videoView.start();
		} else {
			videoView.setVideoPath(videoFile);
		}
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				vpcallback.videoEnd(VideoPlayer.this);
				videoView.stopPlayback();
				videoDialog.dismiss();
				// Clearing the field makes skip, pause and resume no-ops until play is called
				// again.
				videoDialog = null;
			}
		});
		
		Button skip = (Button) videoDialog.findViewById(R.id.lt_netgame_video_skip);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip();
			}
		});
		videoView.start();
		videoDialog.show();
	}
	
	public void skip() {
		if (videoDialog != null && videoDialog.isShowing()) {
			if (videoView != null) {
				vpcallback.videoEnd(this);
				videoView.stopPlayback();
				videoDialog.dismiss();
				videoDialog = null;
			}
		}
	}
	
	public void resume() {
		if (videoDialog != null && videoDialog.isShowing()) {
			if (videoView != null) {
				videoView.seekTo(playPos);
				videoView.start();
			}
		}
	}
	
	public void pause() {
		if (videoDialog != null && videoDialog.isShowing()) {
			if (videoView != null) {
				// getCurrentPosition is in milliseconds, the unit seekTo expects in resume.
				playPos = videoView.getCurrentPosition();
				videoView.pause();
			}
		}	
	}
	
	public String getVideoFile() {
		return videoFile;
	}

}
