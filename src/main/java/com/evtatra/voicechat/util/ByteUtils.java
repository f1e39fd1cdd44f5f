package com.evtatra.voicechat.util;

public class ByteUtils {
	/** Logs the bytes in hex after a title. */
	public static void dumpMemory(String title, byte[] data) {
		StringBuilder hex = new StringBuilder(title);
		for (byte b : data) {
			hex.append(String.format(" %02x", b));
		}
		VoiceChatLog.d(hex.toString());
	}
}
