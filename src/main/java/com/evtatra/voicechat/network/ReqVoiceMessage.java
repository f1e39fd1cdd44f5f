package com.evtatra.voicechat.network;

import com.evtatra.voicechat.contants.VoiceMessageParam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds the client's requests. A message is a 4-byte size head (the size of the whole message)
 * and a body that starts with VOICE_MESSAGE_USERCMD, the eVMP_* request number and the user id
 * (4 bytes); numbers are little-endian. No message is larger than eVMP_Max.
 */
public class ReqVoiceMessage {
	/** The most voice bytes that one upload message holds. */
	static final int PIECE = VoiceMessageParam.eVMP_Max - 14;

	public static byte[] setMsgSizeHead(byte[] body) {
		return ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(4 + body.length).put(body).array();
	}

	/** The body of a request without fields of its own: a login. */
	public static byte[] setVoiceMessageHead(int cmd) {
		return head(cmd, 0).array();
	}

	public static byte[] setReqVersionMsg() {
		return head(VoiceMessageParam.verify_Version, 4).putInt(VoiceMessageParam.VOICE_CHAT_VERSION).array();
	}

	public static byte[] setReqAddressMsg(int gid, int zid) {
		return head(VoiceMessageParam.req_ServerAddress, 8).putInt(gid).putInt(zid).array();
	}

	/** The piece of the voice from offset on, after the voice's size. */
	static byte[] setUploadMsg(byte[] voice, int offset) {
		int n = Math.min(voice.length - offset, PIECE);
		return head(VoiceMessageParam.upload_Voice, 4 + n).putInt(voice.length).put(voice, offset, n).array();
	}

	static byte[] setDownloadMsg(long id) {
		return head(VoiceMessageParam.download_Voice, 8).putLong(id).array();
	}

	/** The command words 900 to 905 are the requests eVMP 1, 3, 5, 7, 9 and 11. */
	private static ByteBuffer head(int cmd, int fields) {
		return ByteBuffer.allocate(6 + fields).order(ByteOrder.LITTLE_ENDIAN).put((byte) VoiceMessageParam.VOICE_MESSAGE_USERCMD)
				.put((byte) ((cmd - VoiceMessageParam.connect_Server) * 2 + 1)).putInt(VoiceMessageParam.UserID);
	}
}
