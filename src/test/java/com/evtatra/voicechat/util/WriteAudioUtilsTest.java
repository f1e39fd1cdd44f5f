package com.evtatra.voicechat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.metek.mobilezt.Game;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WriteAudioUtilsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final List<Message> reports = new ArrayList<>();

	@Test
	public void wordsComeFromTheAudioAndSilenceIsAnError() throws Exception {
		FileUtils.VOICE_DATA_DIR = dir.getRoot() + File.separator;
		byte[] speech = Files.readAllBytes(Paths.get("stubs/host/speech.wav"));
		Files.write(Paths.get(FileUtils.VOICE_DATA_DIR + "7.wav"), speech);
		byte[] silence = Arrays.copyOf(speech, 16044);
		Arrays.fill(silence, 44, silence.length, (byte) 0);
		Files.write(Paths.get(FileUtils.VOICE_DATA_DIR + "8.wav"), silence);
		Files.write(Paths.get(FileUtils.VOICE_DATA_DIR + "9.wav"), Arrays.copyOf(speech, 44));
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) { reports.add(Message.obtain(msg)); }
		};
		WriteAudioUtils.initRecognizer(RuntimeEnvironment.getApplication());
		for (long id = 7; id <= 9; id++) {
			WriteAudioUtils.sendAudio2Server(id, handler);
		}
		Game.waitFor(() -> reports.size() == 3);
		for (Message msg : reports) {
			long id = msg.getData().getLong("id");
			assertEquals(id == 7 ? 1 : 0, msg.what);
			if (id == 7) {
				assertEquals("hello world", msg.getData().getString("words"));
			} else {
				assertNotNull(msg.getData().getString("error"));
			}
		}
	}
}
