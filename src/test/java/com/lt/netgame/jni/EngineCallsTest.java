/*
 * Drives the game's Java handlers for calls the engine makes, under Robolectric. Every test first
 * runs the inherited start(), then calls a static entry point the engine uses (Avatar, Video,
 * Vibration, JNIKits or TextureCache). It then advances device time with device.run. Finally it
 * checks either the Android state the handler left behind (dialogs, started intents, system
 * services, views) or, through await, the native call text sent back to the engine. All tests
 * share the activity held in game and Robolectric's shadows.
 */
package com.lt.netgame.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.HapticFeedbackConstants;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lt.netgame.activity.GameRun;
import com.lt.netgame.util.ApkInfo;
import com.solrolin.xiyou.install.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The engine's calls into the game's Java side, each made as the engine makes it. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest extends GameRun {
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the device runs the app
	public void avatarFromCameraAndAlbumReachesTheEngine() throws Exception {
		start();
		// Registers Media under the MediaStore authority, so any call to that authority during the
		// camera flow answers with a file Uri for the path it was given.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Avatar.OpenImgFileDialog();
		// Gives the picker dialog 100 ms of device time to come up before the latest alert dialog
		// is read.
		device.run(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		// The camera request is taken from the activity's started-for-result queue; its
		// EXTRA_OUTPUT Uri names where the handler expects the photo.
		Intent camera = shadowOf(game).getNextStartedActivityForResult().intent;
		String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		jpeg(photo, 400, 300); // a small photo, kept as it is
		// Returning the same intent with RESULT_OK plays the camera's return, and the engine must
		// receive the photo path unchanged.
		shadowOf(game).receiveResult(camera, Activity.RESULT_OK, null);
		await("nativeFileCallBack(" + photo + ")");

		Avatar.OpenImgFileDialog();
		device.run(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
		Intent album = shadowOf(game).getNextStartedActivityForResult().intent;
		// The picked picture lives on external storage and comes back as a file Uri in the
		// result's data, as an album app returns it.
		File big = new File(Environment.getExternalStorageDirectory(), "big.jpg");
		jpeg(big.getPath(), 1920, 1080);
		shadowOf(game).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
		// A picture this large is re-encoded to image.jpg under the extend download folder, so the
		// engine gets that path rather than big.jpg.
		String shrunk = ApkInfo.getInstance().getExtendDownPath() + "image.jpg";
		await("nativeFileCallBack(" + shrunk + ")");
		// Decoding with inJustDecodeBounds reads only the size: 1920 wide becomes 960, half, and
		// the new file must also be smaller than the source.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shrunk, bounds);
		assertEquals(960, bounds.outWidth);
		assertTrue(new File(shrunk).length() < big.length());

		Avatar.OpenImgFileDialog(); // a large square picture is shrunk as well
		device.run(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		jpeg(big.getPath(), 1920, 1920);
		// Removing the previous output means the size read below can only come from this step's
		// write.
		new File(shrunk).delete();
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
		await("nativeFileCallBack(" + shrunk + ")");
		BitmapFactory.decodeFile(shrunk, bounds);
		assertEquals(960, bounds.outWidth);
	}

	/** The media provider's scan of the file the camera is to write (a target-22 app's file Uri): that file. */
	public static class Media extends ContentProvider {
		/**
		 * Ignores method and extras and answers with EXTRA_STREAM set to a file Uri built from
		 * arg, so the caller gets back the path it passed in.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Reports the provider as loaded; the other operations return null or 0, so only call
		 * carries data.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes a blank w by h ARGB bitmap as a quality-100 JPEG at path, replacing any file there;
	 * the tests read back only its size and byte length.
	 */
	private static void jpeg(String path, int w, int h) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	@Test
	public void videoOverTheGamePausesWithItAndSkipEndsIt() throws Exception {
		start();
		// The video plays in a dialog and must be in START after 100 ms of device time.
		Video.playVideoInGame("start");
		device.run(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ShadowVideoView video = shadowOf((VideoView) dialog.findViewById(R.id.lt_netgame_video_view));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Pausing the first activity must pause the video and resuming must start it again, so
		// playback follows the activity's lifecycle.
		device.activities.get(0).pause();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		device.activities.get(0).resume();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Skip ends playback: the engine hears nativeVideoOver with the name it asked for, and the
		// dialog is dismissed.
		dialog.findViewById(R.id.lt_netgame_video_skip).performClick();
		await("nativeVideoOver(start)");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void vibrationAndTouchFeedback() throws Exception {
		start();
		// The vibrator is taken from the application context; its shadow keeps the last duration,
		// repeat index and cancel flag.
		ShadowVibrator vibrator = shadowOf((Vibrator) game.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
		Vibration.vibrate(300);
		assertEquals(300, vibrator.getMilliseconds());
		// Repeat index 0 makes the pattern {0, 100, 50} loop from its start until cancelled.
		Vibration.vibrateWithPattern(new long[] {0, 100, 50}, 0);
		assertEquals(0, vibrator.getRepeat());
		Vibration.cancelVibrate();
		assertTrue(vibrator.isCancelled());
		// the engine's view, recording the feedback it is asked for
		List<Integer> haptics = new ArrayList<Integer>();
		// Putting a recording view into the activity's mGLSurfaceView captures the constant
		// touchFeedback asks for; add returns true, so the feedback counts as performed.
		ReflectionHelpers.setField(game, "mGLSurfaceView", new SurfaceView(game) {
			@Override
			public boolean performHapticFeedback(int feedback, int flags) {
				return haptics.add(feedback);
			}
		});
		Vibration.touchFeedback();
		assertEquals(Arrays.asList(HapticFeedbackConstants.KEYBOARD_TAP), haptics);
	}

	@Test
	public void clipboardGetsTheTextWithAToast() throws Exception {
		start();
		// Runs 100 ms of device time before reading the clipboard, so work the call posts can
		// finish.
		JNIKits.setClipboardContentJNI("XY2024");
		device.run(100);
		ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("XY2024", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制“XY2024”到剪贴板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textureReloadOverlayShowsPercentAndGoesWhenDone() throws Exception {
		start();
		// initReload brings up the reload overlay, and reloadTexOneByOne(done, total) updates it:
		// 3 of 12 gives 3 * 100 / 12 = 25 on the bar and "3/12" in the text.
		TextureCache.initReload();
		TextureCache.reloadTexOneByOne(3, 12);
		device.run(100);
		assertEquals(25, ((ProgressBar) game.findViewById(R.id.lt_netgame_reload_progress_bar1)).getProgress());
		assertEquals("正在重新加载图片：3/12", ((TextView) game.findViewById(R.id.lt_netgame_reload_progress_text)).getText().toString());
		// Reaching 12 of 12 removes the overlay layout; after 600 ms of device time findViewById
		// no longer finds it.
		TextureCache.reloadTexOneByOne(12, 12);
		device.run(600);
		assertNull(game.findViewById(R.id.lt_netgame_layout_reload));
	}
}
