/*
 * Checks that sending a recording of pure silence to the recognizer reports what 0 with an error
 * text instead of words.
 */
package com.evtatra.voicechat.util;

import static org.junit.Assert.assertEquals;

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
	public void silenceIsAnError() throws Exception {
		FileUtils.VOICE_DATA_DIR = dir.getRoot() + File.separator;
		// Keeps speech.wav's first 44 bytes, the WAV header, and zeroes the rest, giving 16000
		// bytes of silent samples; copyOf also zero-pads if the source is shorter.
		byte[] silence = Arrays.copyOf(Files.readAllBytes(Paths.get("stubs/host/speech.wav")), 16044);
		Arrays.fill(silence, 44, silence.length, (byte) 0);
		// The file is named 8.wav because 8 is the id handed to sendAudio2Server below.
		Files.write(Paths.get(FileUtils.VOICE_DATA_DIR + "8.wav"), silence);
		WriteAudioUtils.initRecognizer(RuntimeEnvironment.getApplication());
		WriteAudioUtils.sendAudio2Server(8, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) { reports.add(Message.obtain(msg)); }
		});
		Game.waitFor(() -> reports.size() == 1);
		assertEquals(0, reports.get(0).what);
		assertEquals("no speech recognized", reports.get(0).getData().getString("error"));
	}
}
