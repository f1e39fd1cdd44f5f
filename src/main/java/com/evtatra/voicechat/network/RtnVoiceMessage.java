package com.evtatra.voicechat.network;

import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.model.SocketBean;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads the servers' answers. Each starts as a request does: size head, VOICE_MESSAGE_USERCMD,
 * the eVMP_* return number (the request's plus one) and the user id, 10 bytes. Then:
 * version: result byte (1: taken), the server's version, a reserved byte (16 bytes in all);
 * login: result byte (11); address: result byte, IPv4 address, port (2 bytes) (17);
 * upload: the voice id (8 bytes); download: the voice's size (0: no such id), a piece of it.
 */
public class RtnVoiceMessage {
	/** Where a download answer's piece of the voice starts. */
	static final int VOICE_DATA = 14;

	public static boolean checkRecieveDataSize(byte[] data) {
		int size = wrap(data).getInt(0);
		switch (data[5]) {
		case VoiceMessageParam.eVmp_RtnUserVerifyVoiceMessage:
			return size == 16;
		case VoiceMessageParam.eVMP_RtnLoginVoiceMessageLoadServer:
			return size == 11;
		case VoiceMessageParam.eVMP_RtnVoiceMessageServerAddr:
			return size == 17;
		}
		return false;
	}

	/** The result of a version or login answer. */
	public static boolean getLoginSuccess(byte[] data) {
		return data[10] == 1;
	}

	public static SocketBean getVoiceServerAddress(byte[] data) {
		ByteBuffer buffer = wrap(data);
		return new SocketBean(buffer.getInt(11) & 0xFFFFFFFFL, buffer.getShort(15) & 0xFFFF);
	}

	static long getVoiceId(byte[] data) {
		return wrap(data).getLong(10);
	}

	static int getVoiceSize(byte[] data) {
		return wrap(data).getInt(10);
	}

	/** One whole message, as its size head tells. */
	static byte[] readMessage(DataInputStream ips) throws IOException {
		byte[] head = new byte[4];
		ips.readFully(head);
		byte[] data = Arrays.copyOf(head, wrap(head).getInt(0));
		ips.readFully(data, 4, data.length - 4);
		return data;
	}

	private static ByteBuffer wrap(byte[] data) {
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}
}
