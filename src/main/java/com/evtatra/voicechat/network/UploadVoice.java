package com.evtatra.voicechat.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.util.VoiceChatLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

/**
 * Uploads an amr to the voice server at VoiceMessageParam.voiceIp / voicePort: logs in, sends the
 * file in pieces, keeps it as FileUtils.VOICE_DATA_DIR + id + ".amr" and tells the handler 1 with
 * the new voice id as "id" in the message's Bundle, 0 on a failure, 3 on a read timeout, or 2
 * once cancelUpload was called.
 */
public class UploadVoice implements Runnable {
	public volatile boolean isUploading = false;
	private volatile boolean isCancel = false;
	private final Socket socket = new Socket();
	private final Handler handler;
	private String amrFile;

	public UploadVoice(Handler handler, Context context) {
		this.handler = handler;
	}

	/** Only the amr goes to the server; the wav stays with the caller. */
	public void setUploadFileName(String amr, String wav) {
		amrFile = amr;
	}

	public void cancelUpload() {
		isCancel = true;
		try {
			socket.close();
		} catch (IOException e) {
			VoiceChatLog.e("UploadVoice close", e);
		}
	}

	@Override
	public void run() {
		isUploading = true;
		int what = 0;
		Bundle bundle = new Bundle();
		try (socket) {
			DataInputStream ips = login(socket);
			if (ips != null) {
				byte[] voice = Files.readAllBytes(new File(amrFile).toPath());
				for (int offset = 0; offset < voice.length; offset += ReqVoiceMessage.PIECE) {
					socket.getOutputStream().write(ReqVoiceMessage.setMsgSizeHead(ReqVoiceMessage.setUploadMsg(voice, offset)));
				}
				long id = RtnVoiceMessage.getVoiceId(RtnVoiceMessage.readMessage(ips));
				bundle.putLong("id", id);
				FileUtils.renameFile(amrFile, FileUtils.VOICE_DATA_DIR + id + ".amr");
				what = 1;
			}
		} catch (SocketTimeoutException e) {
			what = 3;
		} catch (Exception e) {
			VoiceChatLog.e("UploadVoice Exception", e);
		}
		isUploading = false;
		Message msg = handler.obtainMessage(isCancel ? 2 : what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/** Connects to the voice server and logs in; gives the answers' stream, or null if refused. */
	static DataInputStream login(Socket socket) throws IOException {
		socket.connect(new InetSocketAddress(VoiceMessageParam.voiceIp, VoiceMessageParam.voicePort), VoiceMessageParam.CONNECT_TIMEOUT);
		socket.setSoTimeout(VoiceMessageParam.SOCKET_READ_TIMEOUT);
		socket.getOutputStream().write(ReqVoiceMessage.setMsgSizeHead(ReqVoiceMessage.setVoiceMessageHead(VoiceMessageParam.connect_VoiceServer)));
		DataInputStream ips = new DataInputStream(socket.getInputStream());
		return RtnVoiceMessage.getLoginSuccess(RtnVoiceMessage.readMessage(ips)) ? ips : null;
	}
}
