/*
 * Records microphone audio as mono 16-bit PCM at 16 kHz into a WAV file in the voice directory, on
 * a background thread. start opens the recorder and the file and launches the reader loop, which
 * writes each buffer and stores its peak level for getAmplitude. stop clears the volatile flag,
 * waits for the loop to end, and then writes the real 44-byte header over the placeholder. reset
 * frees the recorder and is called at the end of stop.
 */
package com.evtatra.voicechat.amr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.util.VoiceChatLog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into FileUtils.VOICE_DATA_DIR + "RecordAudio.wav": mono, 16 bit,
 * 16 kHz PCM.
 */
public class ExtAudioRecorder {
	/**
	 * At 16 bits per mono sample, one second of audio is 32000 bytes.
	 */
	private static final int SAMPLE_RATE = 16000;

	private AudioRecord audioRecord;
	private RandomAccessFile wav;
	private Thread thread;
	private volatile boolean recording = false;
	private volatile int amplitude = 0;

	/**
	 * @param compressed the code asks for the uncompressed recorder only, which this gives
	 */
	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder();
	}

	/** Starts recording; says whether it started. */
	public boolean start() {
		try {
			// SAMPLE_RATE / 5 is 3200 bytes, which is 100 ms of audio. This value is used only
			// when the platform minimum is smaller.
			int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				return false;
			}
			wav = new RandomAccessFile(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav", "rw");
			// Mode "rw" does not truncate an existing file, so this drops an earlier recording's
			// bytes.
			wav.setLength(0);
			// Reserves the header's 44 bytes, so that the PCM starts where stop's header expects
			// it.
			wav.write(new byte[44]);
			audioRecord.startRecording();
		} catch (Exception e) {
			VoiceChatLog.e("ExtAudioRecorder start", e);
			return false;
		}
		recording = true;
		// 1600 bytes, which is 800 samples or 50 ms per read.
		final byte[] buffer = new byte[SAMPLE_RATE / 10];
		thread = new Thread(new Runnable() {
			public void run() {
				while (recording) {
					int n = audioRecord.read(buffer, 0, buffer.length);
					int max = 0;
					for (int i = 0; i + 1 < n; i += 2) {
						// Each sample is two bytes, low byte first, and the cast gives it its
						// sign. For example, the bytes 0x30 and 0xF8 make 0xF830, which is -2000
						// and counts as 2000.
						max = Math.max(max, Math.abs((short) ((buffer[i] & 0xff) | buffer[i + 1] << 8)));
					}
					amplitude = max;
					try {
						if (n > 0) {
							wav.write(buffer, 0, n);
						}
					} catch (IOException e) {
						VoiceChatLog.e("ExtAudioRecorder write", e);
						// Ending the loop here leaves the file as it is. stop still writes a
						// header sized to what was written.
						recording = false;
					}
				}
			}
		});
		thread.start();
		return true;
	}

	/** Stops recording and completes the wav's header. */
	public void stop() {
		recording = false;
		try {
			// Waits for the reader loop so that no write lands after the header is rewritten
			// below.
			thread.join();
			audioRecord.stop();
			// For example, a 2-second recording is 64044 bytes, which gives dataSize 64000.
			int dataSize = (int) wav.length() - 44;
			wav.seek(0);
			wav.write(header(dataSize));
			wav.close();
		} catch (Exception e) {
			VoiceChatLog.e("ExtAudioRecorder stop", e);
		}
		reset();
	}

	public void reset() {
		recording = false;
		amplitude = 0;
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	public boolean isRecording() {
		return recording;
	}

	/** The highest level of the samples read last, 0 to 32767. */
	public int getAmplitude() {
		return amplitude;
	}

	private static byte[] header(int dataSize) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The fields are PCM format 1, one channel, the byte rate 16000 × 2 = 32000, block align 2
		// and 16 bits. The RIFF size counts the 36 header bytes after its own field, so it is
		// 64036 for 64000 data bytes.
		header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(dataSize);
		return header.array();
	}
}
