package com.evtatra.voicechat.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Voice to text: the PCM of a kept voice, <id>.wav, goes to the speech recognizer.
 */
public class WriteAudioUtils {
	/** The recorder's WAV header; the PCM (mono 16-bit, 16 kHz) follows it. */
	private static final int WAV_HEADER = 44;
	private static SpeechRecognizer recognizer;

	public static void initRecognizer(Context context) {
		recognizer = SpeechRecognizer.createRecognizer(context);
	}

	/**
	 * Recognizes <id>.wav in the background; the handler gets 1 with "id" and "words", or 0 with
	 * "id" and "error".
	 */
	public static void sendAudio2Server(long id, final Handler handler) {
		final Bundle data = new Bundle();
		data.putLong("id", id);
		byte[] wav;
		try {
			wav = Files.readAllBytes(Paths.get(FileUtils.VOICE_DATA_DIR + id + ".wav"));
		} catch (IOException e) {
			data.putString("error", e.toString());
			report(handler, 0, data);
			return;
		}
		recognizer.startListening(new RecognizerListener() {
			public void onResult(RecognizerResult results) {
				data.putString("words", JsonParser.parseIatResult(results.getResultString()));
				report(handler, 1, data);
			}

			public void onError(String error) {
				data.putString("error", error);
				report(handler, 0, data);
			}
		});
		recognizer.writeAudio(wav, WAV_HEADER, wav.length - WAV_HEADER);
		recognizer.stopListening();
	}

	private static void report(Handler handler, int what, Bundle data) {
		Message msg = handler.obtainMessage(what);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
