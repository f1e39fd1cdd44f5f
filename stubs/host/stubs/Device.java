package stubs;

import android.media.AudioRecord;
import android.media.MediaFormat;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device's audio parts under Robolectric: a microphone that hears a sound file
 * (mono 16-bit 16 kHz PCM after a 44-byte header) in real time from each recording's start, and
 * then silence; an AMR-WB encoder that turns each 20 ms of PCM into one 23.85 kbit/s frame
 * derived from its samples; and the player's knowledge of an AMR-WB file's length, counted from
 * its frames.
 */
public class Device {
	/** The bytes of an AMR-WB frame after its header byte, by frame type. */
	private static final int[] FRAME_BYTES = { 17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0 };

	public static void install(Path sound) throws IOException {
		byte[] wav = Files.readAllBytes(sound);
		byte[] pcm = Arrays.copyOfRange(wav, 44, wav.length);
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> microphones = new WeakHashMap<>();
		ShadowAudioRecord.setSourceProvider(record -> microphones.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
			private int heard = 0;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++, heard++) {
					data[offset + i] = heard < pcm.length ? pcm[heard] : 0;
				}
				try {
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		}));
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_WB, new ShadowMediaCodec.CodecConfig(640, 61, Device::encode));
		DataSource.setFileDescriptorTransform(Device::length);
	}

	private static void encode(ByteBuffer in, ByteBuffer out) {
		int n = in.remaining();
		if (n > 0) {
			out.put((byte) 0x44);
			for (int i = 0; i < 60; i++) {
				out.put(in.get(in.position() + i * n / 60));
			}
		}
	}

	/** Names an AMR-WB file by its length in frames and tells the player that length. */
	private static String length(FileDescriptor fd, long offset) {
		try {
			byte[] amr = new FileInputStream(fd).readAllBytes();
			byte[] magic = "#!AMR-WB\n".getBytes("US-ASCII");
			if (!Arrays.equals(Arrays.copyOf(amr, magic.length), magic)) {
				return "not AMR-WB";
			}
			int frames = 0;
			for (int i = magic.length; i < amr.length; i += 1 + FRAME_BYTES[amr[i] >> 3 & 15]) {
				frames++;
			}
			String name = "AMR-WB of " + frames + " frames";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), new ShadowMediaPlayer.MediaInfo(frames * 20, 0));
			return name;
		} catch (IOException e) {
			return "unreadable";
		}
	}
}
