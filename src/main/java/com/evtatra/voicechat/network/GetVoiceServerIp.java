/*
 * Finds a voice server address in the background. It downloads a JSON server list over HTTP, picks
 * one entry at random as the login server, and runs a socket handshake against it that ends with
 * the voice server's IP and port stored in VoiceMessageParam. If that login server fails, run
 * tries the other entries in list order until one handshake succeeds, the list runs out, or
 * disconnect has been called. Every attempt goes through the shared SERVER_IP and SERVER_PORT
 * fields, which run sets just before calling tryConnectServer.
 */
package com.evtatra.voicechat.network;

import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.model.SocketBean;
import com.evtatra.voicechat.util.ByteUtils;
import com.evtatra.voicechat.util.IpUtils;
import com.evtatra.voicechat.util.VoiceChatLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVoiceServerIp implements Runnable{

	private Socket socket = null;
	byte[] loginReceive = null;
	byte[] versionReceive = null;
	byte[] receive = null;
	JSONArray serverJsonArray;
	int Gid,Zid;
	/**
	 * Index of the randomly chosen first server, or -1 when the list is empty or could not be
	 * parsed; the retry loop steps over it.
	 */
	int curServerIndex = -1;
	/**
	 * Volatile so a disconnect call from another thread is seen by run; it is checked only after
	 * each retry, so the attempt in progress still finishes.
	 */
	volatile boolean isForceDisconnect = false;
	String appName;
	String appVer;

	public GetVoiceServerIp(int Gid, int Zid, String clientName, String clientVer) {
		// Each reply buffer is sized for one step of the handshake and filled by a single read: 16
		// bytes for the version check, 11 for login and 17 for the address reply.
		versionReceive = new byte[16];
		loginReceive = new byte[11];
		receive = new byte[17];
		this.Gid = Gid;
		this.Zid = Zid;
		appName = clientName;
		appVer = clientVer;
	}

	public void disconnect() {
		VoiceChatLog.d("---------------------强制关闭之前的连接---------------------");
		isForceDisconnect = true;
	}

	@Override
	public void run() {
		VoiceChatLog.d("---------------------获取服务器地址---------------------");
		String JSONResultStr = "";
		InputStream is = null;
		try {   
	        // The current time is appended as id so each request URL differs.
	        String url = "http://203.0.113.20/voiceWeb/getconf.php?clientSys=" + appName
	        		+ "&clientResVer=" + appVer + "&id=" + System.currentTimeMillis();   
	        VoiceChatLog.d(url);
	        is = new URL(url).openStream();    
	        BufferedReader br = new BufferedReader(new InputStreamReader(is));    
	        String result = "";
	        String line = null;
	        while((line = br.readLine())!=null){    
	            result += line;    
	        } 
	        JSONResultStr = result;
	        VoiceChatLog.d("服务器配置："+JSONResultStr);
	        VoiceChatLog.d("---------------------获取服务器地址成功，开始解析---------------------");
		} catch (Exception e) {
			e.printStackTrace();
			VoiceChatLog.e("---------------------获取服务器地址异常,将使用备份服务器---------------------");
		} finally {
			if (is != null) {
				try {    
	                is.close();    
				} catch (Exception e) {    
					VoiceChatLog.e("---------------------配置服务器据数流关闭异常---------------------");   
				}   
			}
		}
		
		try {
			// If the download failed, JSONResultStr is still empty, the parse throws, and the
			// catch below leaves only the current address to try.
			JSONObject serverJson = new JSONObject(JSONResultStr);
			serverJsonArray = serverJson.getJSONArray("servers");
			Random rand = new Random(System.currentTimeMillis());
			// an empty server list keeps the default address
			curServerIndex = serverJsonArray.length() > 0 ? rand.nextInt(1000) % serverJsonArray.length() : -1;
			VoiceChatLog.d("serverJsonArray length:" + serverJsonArray.length());
			if (serverJsonArray.length() > 0) {
				JSONObject serverObj = serverJsonArray.getJSONObject(curServerIndex);
				String ip = serverObj.getString("ip");
				int port = serverObj.getInt("port");
				VoiceMessageParam.setServerAddress(ip, port);
				VoiceChatLog.d("---------------------服务器地址解析成功:ip=" + ip + " port=" + port + "---------------------");
			}else{
				VoiceChatLog.d("---------------------服务器地址解析失败,没有获取到任何服务器地址---------------------");
			}
		} catch (JSONException e) {
			VoiceChatLog.d("---------------------服务器地址解析失败,请检查服务器配置文件---------------------");
			e.printStackTrace();
			// no usable config: only the default server is tried
			serverJsonArray = new JSONArray();
		}
		VoiceChatLog.d("---------------------连接服务器1---------------------");
		// The first attempt uses whatever address VoiceMessageParam holds: the random entry, or
		// the default when none was chosen.
		boolean isConnected = tryConnectServer();
		int n = 0;
		// Retries start at index 0 and step over curServerIndex, which was already tried; with 3
		// servers and curServerIndex 1, the order is 1, then 0, then 2.
		if (n == curServerIndex)
			n++;
		while (!isConnected && n < serverJsonArray.length()) {
			VoiceChatLog.d("---------------------连接服务器失败，试图连接其他服务器中---------------------");
			try {
				JSONObject serverObj = serverJsonArray.getJSONObject(n);
				String ip = serverObj.getString("ip");
				int port = serverObj.getInt("port");
				VoiceMessageParam.setServerAddress(ip, port);
				VoiceChatLog.d("---------------------服务器地址解析成功:ip=" + ip + " port=" + port + "---------------------");
				// Each retry rewrites the shared address before connecting, so after a success
				// SERVER_IP holds the server that answered.
				isConnected = tryConnectServer();
				n++;
				if (n == curServerIndex)
					n++;
			} catch (JSONException e) {
				VoiceChatLog.d("---------------------服务器地址解析失败,请检查服务器配置文件1---------------------");
				e.printStackTrace();
				// skip the malformed entry
				n++;
				if (n == curServerIndex)
					n++;
			}
			if (isForceDisconnect) {
				VoiceChatLog.d("---------------------该次连接被强制关闭---------------------");
				break;
			}
		}
	}

	/**
	 * Runs a three-step exchange on a new socket: a version check, a login with the connect_Server
	 * command, then an address request carrying the game and zone ids. Each request is wrapped by
	 * ReqVoiceMessage.setMsgSizeHead before it is sent. The size checks only log; whether the next
	 * step runs depends on getLoginSuccess for the version and login replies. Returns true only
	 * when the address reply was read and stored in voiceIp and voicePort, and the socket is
	 * closed on every path.
	 */
	private boolean tryConnectServer() {
		boolean isOK = false;
		OutputStream ops = null;
		InputStream ips = null;
		try {
			socket = new Socket();
			// Connecting is bounded by CONNECT_TIMEOUT and every later read by
			// SOCKET_READ_TIMEOUT, so an unresponsive server ends this attempt after about 10
			// seconds instead of blocking the loop.
			socket.connect(new InetSocketAddress(VoiceMessageParam.SERVER_IP, VoiceMessageParam.SERVER_PORT), VoiceMessageParam.CONNECT_TIMEOUT);
			socket.setSoTimeout(VoiceMessageParam.SOCKET_READ_TIMEOUT);
			ips = socket.getInputStream();
			ops = socket.getOutputStream();
			byte[] reqVersionData = ReqVoiceMessage.setReqVersionMsg();
			ops.write(ReqVoiceMessage.setMsgSizeHead(reqVersionData));
			ops.flush();
			ips.read(versionReceive);
			ByteUtils.dumpMemory("验证版本接收的数据", versionReceive);
			if (RtnVoiceMessage.checkRecieveDataSize(versionReceive)) {
				VoiceChatLog.d("验证版本返回数据正确");
			}else{
				VoiceChatLog.d("验证版本返回数据错误");
			}
			if (RtnVoiceMessage.getLoginSuccess(versionReceive)) {
				byte[] reqLoginData = ReqVoiceMessage.setVoiceMessageHead(VoiceMessageParam.connect_Server);
				ops.write(ReqVoiceMessage.setMsgSizeHead(reqLoginData));
				ops.flush();
				ips.read(loginReceive);
				ByteUtils.dumpMemory("登陆中转服务器接收的数据：", loginReceive);
				if (RtnVoiceMessage.checkRecieveDataSize(loginReceive)) {
					VoiceChatLog.d("验证返回数据正确");
				}else{
					VoiceChatLog.d("验证返回数据错误");
				}
				if (RtnVoiceMessage.getLoginSuccess(loginReceive)) {

					VoiceChatLog.d("---------------------服务器1连接成功---------------------");
					VoiceChatLog.d("---------------------请求IP地址---------------------");

					byte[] reqGetIpData = ReqVoiceMessage.setReqAddressMsg(Gid, Zid);
					ops.write(ReqVoiceMessage.setMsgSizeHead(reqGetIpData));
					ops.flush();

					if (socket.isConnected()) {
						if (!socket.isInputShutdown()) {
							ips.read(receive);
							ByteUtils.dumpMemory("请求录音服务器IP接收的数据：", receive);
							if (RtnVoiceMessage.checkRecieveDataSize(receive)) {
								VoiceChatLog.d("验证返回数据正确");
							}else{
								VoiceChatLog.d("验证返回数据错误");
							}
							SocketBean socketBean = RtnVoiceMessage.getVoiceServerAddress(receive);
						    VoiceChatLog.d("录音服务器IP---："+socketBean.getIp());
						    VoiceChatLog.d("录音服务器IP---："+IpUtils.long2StringIp(socketBean.getIp()));
						    VoiceChatLog.d("录音服务器端口---："+socketBean.getPort());
						    // The reply carries the IP as a number, which long2StringIp turns into
						    // dotted form before it is stored.
						    VoiceMessageParam.voiceIp = IpUtils.long2StringIp(socketBean.getIp());
						    VoiceMessageParam.voicePort = socketBean.getPort();
						    VoiceChatLog.d("----------服务器1获取IP地址成功------------");
						    isOK = true;
						}
					}else{
						VoiceChatLog.e("-------服务器1验证版本失败--------------");
					}
				} else {
					VoiceChatLog.e("----------服务器1登陆失败--------------");
				}
			} else {
				VoiceChatLog.e("----------服务器1验证版本失败-------------");
			}
		} catch (Exception e) {
			// Any socket, timeout or parsing failure ends the attempt with isOK false, which makes
			// run try the next server.
			VoiceChatLog.e("GetVoiceServerIp Exception", e);
			e.printStackTrace();
		} finally {
			// The socket field is cleared even if close throws, so the next attempt starts with a
			// fresh socket.
			try {
				if (socket != null) {
					socket.close();
					socket = null;
					VoiceChatLog.d("socket 关闭");
				}
			} catch (Exception e) {
				VoiceChatLog.e("socket 关闭异常");
				socket = null;
			}
		}
		return isOK;
	}
}
