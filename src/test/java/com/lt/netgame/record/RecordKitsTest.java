/*
 * Exercises the voice recorder kit as the game builds it, and the two recorders MediaRRecorder and
 * AudioRRecorder, with shadows that make the platform recorder and microphone fail on demand.
 * Game-level tests start on an SD card and choose the recorder through ApkInfo's iflytek flag.
 * They drop RecordKits' singleton so start builds it again, then wait for soundRecCallBackNew
 * reports; clips move through RecordServer's files map. The static flags in Mic and MicDenied
 * outlive a call, so tests clear them before the next start unless the flag resets itself.
 */
package com.lt.netgame.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cloud.SpeechUtility;
import com.lt.netgame.activity.GameRun;
import com.lt.netgame.util.ApkInfo;
import com.solrolin.xiyou.install.R;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import standin.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class RecordKitsTest extends GameRun {
	/** Starts the game on an SD card; the update answer's xf (1: the speech service) picks the recorder RecordKits is made with by Game. */
	private RecordKits gameRecorder(byte useIflytek) throws Exception {
		sdCard();
		ApkInfo.getInstance().setUseIflytek(useIflytek);
		// Clearing the static instance makes the next getInstance build a new RecordKits, so the
		// recorder choice set just before takes effect.
		ReflectionHelpers.setStaticField(RecordKits.class, "instance", null);
		start();
		// Clips are uploaded to the first Url and fetched under the second.
		ApkInfo.getInstance().setRecordUrl("http://record.example/upload", "http://record.example/rec/");
		return RecordKits.getInstance();
	}

	@Test
	public void voiceMessageWithSpeechTextAfterAFailedStart() throws Exception {
		RecordKits kits = gameRecorder((byte) 1);
		// the device's AMR-NB encoder, for AmrInputStream (Robolectric's codec passes the audio through)
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb").setIsEncoder(true)
				.setCapabilities(CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
						.setMediaFormat(MediaFormat.createAudioFormat("audio/3gpp", 8000, 1)).build()).build());

		SpeechUtility.getUtility().destroy(); // the speech service is down: the recorder can't start
		kits.startRec("fail.amr");
		// A start that fails reports state 6 with result -1 and null_str as its text.
		await("soundRecCallBackNew(fail.amr, 6, -1, null_str)");
		device.run(1000);
		kits.init(game);

		kits.startRec("short.amr");
		device.run(200);
		// Stopping after 200 ms is too short: the same failure report is sent and the dialog shows
		// its too-short view.
		kits.stopRec();
		await("soundRecCallBackNew(short.amr, 6, -1, null_str)");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.lt_netgame_record_too_short).getVisibility());
		device.run(600);

		kits.startRec("voice.amr");
		device.run(1500);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.lt_netgame_record_progress_bar).getVisibility());
		kits.stopRec();
		// A 1.5 s recording is uploaded and reports result 1 with the speech text 语音, and the
		// dialog text turns to the upload-ok string.
		await("soundRecCallBackNew(voice.amr, 6, 1, 语音)");
		assertEquals(game.getString(R.string.lt_netgame_string_rec_upload_ok),
				((TextView) dialog.findViewById(R.id.lt_netgame_record_text)).getText().toString());
		// ISO-8859-1 maps each byte to one char, so the clip's first six bytes can be matched
		// against the AMR header.
		byte[] clip = RecordServer.files.get("voice.amr");
		assertTrue(new String(clip, "ISO-8859-1").startsWith("#!AMR\n"));
		assertTrue(clip.length > 6); // frames after the header
	}

	@Test
	public void voicePlaybackFetchesAHeldFileAndStopsWhenGamePauses() throws Exception {
		start();
		ApkInfo.getInstance().setRecordUrl("http://record.example/upload", "http://record.example/rec/");
		RecordServer.files.put("peer.amr", "#!AMR\n".getBytes("ISO-8859-1"));
		// The peer clip is held on the record server; MediaInfo(5000, 0) gives the shadow player a
		// 5 s clip at the local record path, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApkInfo.getInstance().getExtendRecordPath() + "peer.amr"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		RecordKits.getInstance().playRec("peer.amr");
		// Playback reports states 2 and then 4, and pausing the activity ends it with state 7.
		await("soundRecCallBackNew(peer.amr, 2, 0, null_str)");
		await("soundRecCallBackNew(peer.amr, 4, 0, null_str)");
		device.activities.get(0).pause();
		await("soundRecCallBackNew(peer.amr, 7, 0, null_str)");
	}

	@Test
	@Config(shadows = Mic.class)
	public void recordingWorksAgainAfterTheRecorderFailsWhileRecording() throws Exception {
		RecordKits kits = gameRecorder((byte) 0);
		Mic.volumeFails = true; // the recorder fails while the volume is polled
		kits.startRec("lost.amr");
		// A failure while polling the volume is reported like a failed start; after 600 ms a new
		// recording must succeed with result 1, and with the flag at 0 its text stays null_str.
		await("soundRecCallBackNew(lost.amr, 6, -1, null_str)");
		Mic.volumeFails = false;
		device.run(600);
		kits.startRec("voice.amr");
		device.run(1000);
		kits.stopRec();
		await("soundRecCallBackNew(voice.amr, 6, 1, null_str)");
	}

	@Test
	@Config(shadows = Mic.class)
	public void mediaRecorderStartsAgainAfterAFailedStart() throws Exception {
		MediaRRecorder r = new MediaRRecorder();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "later");
		r.setSavePath(dir.getPath() + "/");
		r.setRecName("a.amr");
		try {
			r.start(); // its folder isn't there yet
			fail();
		} catch (IOException e) {
		}
		// Once the folder exists, the same object starts and stops, so the failed start left
		// nothing behind that blocks it.
		dir.mkdirs();
		r.start();
		r.stop();
	}

	@Test
	@Config(shadows = Mic.class)
	public void mediaRecorderIsReleasedWhenStopFails() throws Exception {
		MediaRRecorder r = new MediaRRecorder();
		r.setSavePath(RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/");
		r.setRecName("a.amr");
		r.start();
		// The platform recorder is read from the mr field so that its Mic shadow can be checked
		// after stop throws.
		MediaRecorder mr = ReflectionHelpers.getField(r, "mr");
		Mic.stopFails = true; // stop right after start
		try {
			r.stop();
			fail();
		} catch (RuntimeException e) {
		}
		// release must still run when stop throws.
		assertTrue(((Mic) Shadow.extract(mr)).released);
	}

	@Test
	@Config(shadows = MicDenied.class)
	public void audioRecorderStartsAgainAfterAFailedStart() throws Exception {
		// The same recorder object is started again once the denial is lifted.
		AudioRRecorder r = new AudioRRecorder();
		r.setSavePath(RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/");
		r.setRecName("a.amr");
		MicDenied.denied = true;
		try {
			r.start();
			fail();
		} catch (IllegalStateException e) {
		}
		MicDenied.denied = false;
		r.start();
		r.stop();
	}

	/** The device's media recorder (prepare opens the output file, as the platform's does): stop or the volume can fail. */
	@Implements(MediaRecorder.class)
	public static class Mic {
		/**
		 * Static, so shared by every shadowed MediaRecorder; stopFails resets itself after one
		 * throw, while volumeFails stays set until the test clears it.
		 */
		static boolean stopFails, volumeFails;
		/**
		 * Set on the shadow of each recorder whose release is called.
		 */
		boolean released;

		@Implementation
		protected void stop() {
			if (stopFails) {
				stopFails = false;
				throw new RuntimeException("stop failed.");
			}
		}

		@Implementation
		protected void release() {
			released = true;
		}

		@Implementation
		protected int getMaxAmplitude() {
			if (volumeFails) throw new IllegalStateException();
			// Otherwise the recorder reads silent but keeps working.
			return 0;
		}
	}

	/** The device's microphone, without the permission to record while denied. */
	@Implements(AudioRecord.class)
	public static class MicDenied {
		static boolean denied;

		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			return 1024;
		}

		@Implementation
		protected void startRecording() {
			// Throws the platform's own message for an uninitialised AudioRecord.
			if (denied) throw new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
		}
	}
}
