/*
 * Drives the static VoiceChatInterface API through recording, sending, downloading, playback,
 * speech-to-words, recording limits and file pruning. Each test checks the returned codes and the
 * callbacks, all of which are logged as strings into heard. Every test starts from a game whose
 * server address has already been fetched.
 */
package com.evtatra.voicechat.vcinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.evtatra.voicechat.callback.DownloadCallBackListener;
import com.evtatra.voicechat.callback.PlayCallBackListener;
import com.evtatra.voicechat.callback.TimeOutCallBackListsener;
import com.evtatra.voicechat.callback.VoiceToWordCallBackListener;
import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.util.FileUtils;
import com.metek.mobilezt.Game;
import com.metek.mobilezt.S2Pro;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatInterfaceTest {
	private S2Pro game;
	private final List<String> heard = new ArrayList<>();
	private long id;

	private final PlayCallBackListener player = new PlayCallBackListener() {
		public void onStart() { heard.add("start"); }
		public void onPause() { heard.add("pause"); }
		public void onResume() { heard.add("resume"); }
		public void onStop() { heard.add("stop"); }
		public void onCompleted() { heard.add("completed"); }
		public void onError(int what, int extra) { heard.add("error " + what); }
	};
	private final DownloadCallBackListener downloads = new DownloadCallBackListener() {
		public void onSuccess(Bundle bundle) { heard.add("downloaded " + bundle.getLong("id")); }
		public void onFailed(int code, Bundle bundle) { heard.add("failed " + code); }
	};
	private final VoiceToWordCallBackListener words = new VoiceToWordCallBackListener() {
		public void onSuccess(Bundle bundle) { heard.add("words " + bundle.getString("words")); }
		public void onError(Bundle bundle) { heard.add("no words"); }
	};

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		Device.install(Paths.get("stubs/host/speech.wav"));
		VoiceMessageParam.voiceIp = null;
		VoiceChatInterface.initWithGameId(game, 1001, 2, 3, "android", "1.0");
		// initWithGameId fetches the address in the background, so after clearing it setUp waits
		// until voiceIp is filled again.
		Game.waitFor(() -> VoiceMessageParam.voiceIp != null);
	}

	@After
	public void tearDown() {
		// The limits and the voice-to-word switch are static, so they go back to 60, 2 and off
		// before the next test.
		VoiceChatInterface.setRecordMaxTime(60);
		VoiceChatInterface.setRecordMinTime(2);
		VoiceChatInterface.setVoice2Word(false, "");
	}

	private void record(long millis) throws Exception {
		// 201 is expected when recording starts and 204 when it stops normally; a 2500 ms
		// recording is reported to the stop listener as 3 seconds.
		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(null, volume -> heard.add("volume")));
		Thread.sleep(millis);
		assertEquals(204, VoiceChatInterface.stopAudioOnCompletion(seconds -> heard.add("seconds " + seconds)));
	}

	private void send(int started) throws Exception {
		assertEquals(started, VoiceChatInterface.sendAudioOnCompletion((code, bundle) -> {
			heard.add("sent " + code);
			// The id from the send callback is kept for the later download, play, convert and
			// delete steps.
			id = bundle.getLong("id");
		}));
	}

	@Test
	public void recordSendDownloadPlayAndRead() throws Exception {
		VoiceChatInterface.setVoice2Word(true, "appid");
		record(2500);
		send(210);
		// 210 means sending started, and 401 is the code expected in the send callback.
		Game.waitFor(() -> heard.contains("sent 401"));
		assertTrue(heard.contains("volume") && heard.contains("seconds 3"));
		assertTrue(VoiceChatInterface.isVoiceFileExist(id));
		// Deleting the local copy makes the download fetch the voice again; 508 means the download
		// started.
		new File(VoiceChatInterface.getVoiceNameByID(id)).delete();
		assertEquals(508, VoiceChatInterface.downloadVoiceFile(id, downloads));
		Game.waitFor(() -> heard.contains("downloaded " + id));
		assertTrue(VoiceChatInterface.isVoiceFileExist(id));

		int duration = VoiceChatInterface.playAudio(id, player);
		// playAudio returns the duration in milliseconds, about 2500 for this recording.
		assertTrue(duration > 2000 && duration < 2600);
		assertTrue(VoiceChatInterface.isAudioPlaying());
		VoiceChatInterface.pauseAudioPlay();
		assertTrue(VoiceChatInterface.isAudioPause());
		VoiceChatInterface.resumeAudioPlay();
		// Advancing the main looper by 500 ms moves the play position to exactly 500; after stop
		// the position reads -1.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(500, VoiceChatInterface.getCurrentPlayPosition());
		VoiceChatInterface.stopAudioPlay();
		assertEquals(-1, VoiceChatInterface.getCurrentPlayPosition());

		// 604 means conversion started; the recognized words arrive later through the listener.
		assertEquals(604, VoiceChatInterface.convertVoice2Word(id, words));
		Game.waitFor(() -> heard.contains("words hello world"));
		assertTrue(VoiceChatInterface.deleteVoiceFileByID(id));
		assertFalse(VoiceChatInterface.isVoiceFileExist(id));
		assertTrue(heard.containsAll(List.of("start", "pause", "resume", "stop")));
	}

	@Test
	public void recordingLimitsAndCodes() throws Exception {
		// With a 3-second limit the countdown reports 2 and then 1 before time is up.
		VoiceChatInterface.setRecordMaxTime(3);
		List<String> times = new ArrayList<>();
		TimeOutCallBackListsener timeListener = new TimeOutCallBackListsener() {
			public void onTimeRemain(int seconds) { times.add("remain " + seconds); }
			public void onTimeUp(int code) { times.add("up " + code); }
		};
		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(timeListener, null));
		Game.waitFor(() -> times.contains("remain 1"));
		// Starting again while recording restarts the countdown, as the expected list shows: 2, 1,
		// then 2, 1 and time-up code 206.
		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(timeListener, null));
		Game.waitFor(() -> times.contains("up 206"));
		assertEquals("[remain 2, remain 1, remain 2, remain 1, up 206]", times.subList(0, 5).toString());
		// Cancel returns 205 and removes RecordAudio.wav; with nothing recording, cancel and stop
		// both return 211.
		assertEquals(205, VoiceChatInterface.cancelRecordingOnCompletion());
		assertFalse(new File(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav").exists());
		assertEquals(211, VoiceChatInterface.cancelRecordingOnCompletion());
		assertEquals(211, VoiceChatInterface.stopAudioOnCompletion(null));

		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(null, null));
		// Stopping at once falls under the 2-second minimum and returns 207, leaving nothing to
		// send, so send returns 211.
		assertEquals(207, VoiceChatInterface.stopAudioOnCompletion(null));
		assertEquals(211, VoiceChatInterface.sendAudioOnCompletion(null));
	}

	@Test
	public void missingAddressVoiceOrWords() throws Exception {
		VoiceChatInterface.setRecordMinTime(1);
		record(200);
		VoiceMessageParam.voiceIp = null;
		// Without an address, send returns 402 and is expected to start a new lookup, which the
		// next line waits for.
		send(402);
		Game.waitFor(() -> VoiceMessageParam.voiceIp != null);
		send(210);
		Game.waitFor(() -> heard.contains("sent 401"));
		VoiceMessageParam.voiceIp = null;
		// Download follows the same pattern: 502 without an address, then 508 and failure code 506
		// for id 7, which was never uploaded.
		assertEquals(502, VoiceChatInterface.downloadVoiceFile(7, downloads));
		Game.waitFor(() -> VoiceMessageParam.voiceIp != null);
		assertEquals(508, VoiceChatInterface.downloadVoiceFile(7, downloads));
		Game.waitFor(() -> heard.contains("failed 506"));

		// Playing a missing voice returns 0, and converting it is expected to give the error
		// callback both with voice-to-word off and with it on.
		assertEquals(0, VoiceChatInterface.playAudio(7, player));
		VoiceChatInterface.convertVoice2Word(7, words);
		VoiceChatInterface.setVoice2Word(true, "appid");
		VoiceChatInterface.convertVoice2Word(7, words);
		assertEquals(2, heard.stream().filter("no words"::equals).count());
	}

	@Test
	public void initPrunesOldFilesAndClearRemovesAll() throws Exception {
		for (int i = 0; i < 12; i++) {
			File file = new File(FileUtils.VOICE_DATA_DIR + i + ".amr");
			try (RandomAccessFile voice = new RandomAccessFile(file, "rw")) {
				voice.setLength(1024 * 1024);
			}
			// Modification times grow with i, so file 11 is the newest and file 0 the oldest.
			file.setLastModified(1000000L * (i + 1));
		}
		VoiceChatInterface.initWithGameId(game, 1001, 2, 3, "android", "1.0");
		Game.waitFor(() -> FileUtils.getDirSize(FileUtils.VOICE_DATA_DIR) < 5 * 1024 * 1024);
		// Twelve 1 MiB files are expected to be cut down to the four newest, 4 MiB in all, below
		// the 5 MiB the wait checks; TreeSet sorts names as text, so 10 and 11 come before 8.
		assertEquals("[10.amr, 11.amr, 8.amr, 9.amr]", new TreeSet<>(List.of(new File(FileUtils.VOICE_DATA_DIR).list())).toString());
		VoiceChatInterface.clearAllAudioFile();
		assertEquals(0, new File(FileUtils.VOICE_DATA_DIR).list().length);

		VoiceChatInterface.setAudioSpeakerOn(false);
		assertFalse(VoiceChatInterface.getAudioSpeakerOn());
		VoiceChatInterface.setAudioSpeakerOn(true);
		assertTrue(VoiceChatInterface.getAudioSpeakerOn());
	}
}
