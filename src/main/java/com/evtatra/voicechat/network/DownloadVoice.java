package com.evtatra.voicechat.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.util.VoiceChatLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Downloads a voice by its id from the voice server into FileUtils.VOICE_DATA_DIR + id + ".amr"
 * and tells the handler 1, or 0 when the size is wrong or the id unknown, 3 on a read timeout,
 * 2 once cancelDownload was called; each with the id as "id" in the message's Bundle.
 */
public class DownloadVoice implements Runnable {
	public volatile boolean isDownloading = false;
	private volatile boolean isCancel = false;
	private final Socket socket = new Socket();
	private final Handler handler;
	private final long id;

	public DownloadVoice(Handler handler, long id) {
		this.handler = handler;
		this.id = id;
	}

	public void cancelDownload() {
		isCancel = true;
		try {
			socket.close();
		} catch (IOException e) {
			VoiceChatLog.e("DownloadVoice close", e);
		}
	}

	@Override
	public void run() {
		isDownloading = true;
		int what = 0;
		try (socket) {
			DataInputStream ips = UploadVoice.login(socket);
			if (ips != null) {
				socket.getOutputStream().write(ReqVoiceMessage.setMsgSizeHead(ReqVoiceMessage.setDownloadMsg(id)));
				ByteArrayOutputStream voice = new ByteArrayOutputStream();
				int size;
				do {
					byte[] rtn = RtnVoiceMessage.readMessage(ips);
					size = RtnVoiceMessage.getVoiceSize(rtn);
					voice.write(rtn, RtnVoiceMessage.VOICE_DATA, rtn.length - RtnVoiceMessage.VOICE_DATA);
				} while (voice.size() < size);
				if (size > 0 && voice.size() == size) {
					try (FileOutputStream out = new FileOutputStream(FileUtils.VOICE_DATA_DIR + id + ".amr")) {
						voice.writeTo(out);
					}
					what = 1;
				}
			}
		} catch (SocketTimeoutException e) {
			what = 3;
		} catch (Exception e) {
			VoiceChatLog.e("DownloadVoice Exception", e);
		}
		isDownloading = false;
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		Message msg = handler.obtainMessage(isCancel ? 2 : what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
