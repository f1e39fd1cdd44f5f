package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Stand-in for the speech library's recognizer (the library is not served): the audio written
 * between startListening and stopListening (PCM, mono 16-bit little-endian, 16 kHz) goes to
 * Debian's pocketsphinx with its US English model, on a thread of its own.
 */
public class SpeechRecognizer {
	private static final String MODEL = "/usr/share/pocketsphinx/model/en-us/";
	private RecognizerListener listener;
	private ByteArrayOutputStream audio;

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer();
	}

	public void startListening(RecognizerListener listener) {
		this.listener = listener;
		audio = new ByteArrayOutputStream();
	}

	public int writeAudio(byte[] buffer, int offset, int length) {
		audio.write(buffer, offset, length);
		return 0;
	}

	public void stopListening() {
		final RecognizerListener listener = this.listener;
		final byte[] pcm = audio.toByteArray();
		new Thread(new Runnable() {
			public void run() {
				try {
					String words = recognize(pcm);
					if (words.isEmpty()) {
						listener.onError("no speech recognized");
					} else {
						listener.onResult(new RecognizerResult(toJson(words.split(" "))));
					}
				} catch (IOException | InterruptedException e) {
					listener.onError(e.toString());
				}
			}
		}).start();
	}

	/** The words that pocketsphinx hears in the PCM: one line per utterance on its output. */
	private static String recognize(byte[] pcm) throws IOException, InterruptedException {
		File raw = File.createTempFile("speech", ".raw");
		try {
			Files.write(raw.toPath(), pcm);
			Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", raw.getPath(),
					"-hmm", MODEL + "en-us", "-lm", MODEL + "en-us.lm.bin", "-dict", MODEL + "cmudict-en-us.dict")
					.redirectError(Setting.showLog ? Redirect.INHERIT : Redirect.DISCARD).start();
			String out = new String(process.getInputStream().readAllBytes());
			if (process.waitFor() != 0) {
				throw new IOException("pocketsphinx_continuous exited with " + process.exitValue());
			}
			return out.trim().replaceAll("\\s+", " ");
		} finally {
			raw.delete();
		}
	}

	private static String toJson(String[] words) {
		StringBuilder ws = new StringBuilder();
		for (int i = 0; i < words.length; i++) {
			ws.append(i > 0 ? "," : "").append("{\"cw\":[{\"w\":").append(JSONObject.quote(words[i])).append("}]}");
		}
		return "{\"sn\":1,\"ls\":true,\"ws\":[" + ws + "]}";
	}
}
