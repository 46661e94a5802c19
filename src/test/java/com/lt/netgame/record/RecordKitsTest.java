package com.lt.netgame.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaFormat;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cloud.SpeechUtility;
import com.lt.netgame.activity.GameRun;
import com.lt.netgame.util.ApkInfo;
import com.solrolin.xiyou.install.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class RecordKitsTest extends GameRun {
	@Test
	public void voiceMessageWithSpeechTextAfterAFailedStart() throws Exception {
		// the update answer's xf=1 turns the speech service on; RecordKits is made by Game
		sdCard();
		ApkInfo.getInstance().setUseIflytek((byte) 1);
		ReflectionHelpers.setStaticField(RecordKits.class, "instance", null);
		start();
		ApkInfo.getInstance().setRecordUrl("http://record.example/upload", "http://record.example/rec/");
		RecordKits kits = RecordKits.getInstance();
		// the device's AMR-NB encoder, for AmrInputStream (Robolectric's codec passes the audio through)
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb").setIsEncoder(true)
				.setCapabilities(CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
						.setMediaFormat(MediaFormat.createAudioFormat("audio/3gpp", 8000, 1)).build()).build());

		SpeechUtility.getUtility().destroy(); // the speech service is down: the recorder can't start
		kits.startRec("fail.amr");
		device.run(1000);
		kits.init(game);

		kits.startRec("short.amr");
		device.run(200);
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
		await("soundRecCallBackNew(voice.amr, 6, 1, 语音)");
		assertEquals(game.getString(R.string.lt_netgame_string_rec_upload_ok),
				((TextView) dialog.findViewById(R.id.lt_netgame_record_text)).getText().toString());
		byte[] clip = RecordServer.files.get("voice.amr");
		assertTrue(new String(clip, "ISO-8859-1").startsWith("#!AMR\n"));
		assertTrue(clip.length > 6); // frames after the header
	}

	@Test
	public void voicePlaybackFetchesAHeldFileAndStopsWhenGamePauses() throws Exception {
		start();
		ApkInfo.getInstance().setRecordUrl("http://record.example/upload", "http://record.example/rec/");
		RecordServer.files.put("peer.amr", "#!AMR\n".getBytes("ISO-8859-1"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApkInfo.getInstance().getExtendRecordPath() + "peer.amr"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		RecordKits.getInstance().playRec("peer.amr");
		await("soundRecCallBackNew(peer.amr, 2, 0, null_str)");
		await("soundRecCallBackNew(peer.amr, 4, 0, null_str)");
		device.activities.get(0).pause();
		await("soundRecCallBackNew(peer.amr, 7, 0, null_str)");
	}
}
