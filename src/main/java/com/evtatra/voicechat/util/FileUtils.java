package com.evtatra.voicechat.util;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Arrays;

public class FileUtils {
	/** The directory of the voice files, ending in a separator. */
	public static String VOICE_DATA_DIR;
	/** The length in seconds of the last recording that was stopped, 0 when there is none. */
	public static int duration;

	private static boolean isInit = false;

	/** The voice files live in the app's own files directory. */
	public static void initDataPath(Context context) {
		File dir = new File(context.getFilesDir(), "voice");
		dir.mkdirs();
		VOICE_DATA_DIR = dir.getAbsolutePath() + File.separator;
		isInit = true;
	}

	public static boolean isIsInit() {
		return isInit;
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	public static boolean isFileExist(String path) {
		return new File(path).isFile();
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/** The size of the files directly in the directory. */
	public static long getDirSize(String path) {
		long size = 0;
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}

	public static String FormetFileSize(long size) {
		DecimalFormat format = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		}
		return format.format(size / (1024.0 * 1024)) + "MB";
	}

	/**
	 * Encodes the PCM of a wav (mono, 16 bit, 16 kHz, 44-byte header) with the device's AMR-WB
	 * encoder into an AMR file of the same name ending in .amr.
	 */
	public static boolean wav2amr(String wavPath) {
		String amrPath = wavPath.substring(0, wavPath.lastIndexOf('.')) + ".amr";
		MediaCodec codec = null;
		try (FileOutputStream amr = new FileOutputStream(amrPath)) {
			byte[] wav = Files.readAllBytes(new File(wavPath).toPath());
			byte[] pcm = Arrays.copyOfRange(wav, Math.min(44, wav.length), wav.length);
			MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_WB, 16000, 1);
			format.setInteger(MediaFormat.KEY_BIT_RATE, 23850);
			codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_WB);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			amr.write("#!AMR-WB\n".getBytes("US-ASCII"));
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int offset = 0;
			boolean inputDone = false;
			while (true) {
				int in = inputDone ? -1 : codec.dequeueInputBuffer(10000);
				if (in >= 0) {
					ByteBuffer buffer = codec.getInputBuffer(in);
					int n = Math.min(buffer.remaining(), pcm.length - offset);
					buffer.put(pcm, offset, n);
					offset += n;
					inputDone = offset == pcm.length;
					codec.queueInputBuffer(in, 0, n, 0, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
				}
				int out = codec.dequeueOutputBuffer(info, 10000);
				if (out >= 0) {
					byte[] frames = new byte[info.size];
					ByteBuffer buffer = codec.getOutputBuffer(out);
					buffer.position(info.offset);
					buffer.get(frames);
					amr.write(frames);
					codec.releaseOutputBuffer(out, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			VoiceChatLog.e("wav2amr", e);
			return false;
		} finally {
			if (codec != null) {
				codec.release();
			}
		}
	}
}
