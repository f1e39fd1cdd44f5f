/*
 * Holds the voice chat client's shared settings as static fields: the login server address, socket
 * timeouts, recording limits, the voice server address learned at run time, and the numeric
 * command codes used in requests and replies. SERVER_IP and SERVER_PORT are overwritten through
 * setServerAddress before each connection attempt. voiceIp and voicePort are filled once a login
 * server returns the voice server's address, so readers see whatever was written last.
 */
package com.evtatra.voicechat.contants;

public class VoiceMessageParam {
	
	 /*登陆部分参数*/
	 public static  String SERVER_IP = "203.0.113.10"; //登陆服务器IP
	 /**
	  * Together with SERVER_IP, this is the address the login connection is made to; it keeps its
	  * default when the fetched server list is empty or unreadable.
	  */
	 public static  int SERVER_PORT = 11660;   //登陆服务器端口
	 
	 /*socket链路参数*/
	 public static final int CONNECT_TIMEOUT= 10000;            //socket连接超时时间
	 /**
	  * Both timeouts are passed to Socket in milliseconds, so 10000 means 10 seconds for
	  * connecting and for each blocking read.
	  */
	 public static int SOCKET_READ_TIMEOUT= 10000;               //socket读取超时
	 
	 public static int GameID ;
	 public static int ZoneID;
	 
	 /*语音参数*/
	 public static final int VOLUME_INTERVAL= 100;             //音量更新时间间隔
	 public static final int SERVER_TYPE_UPLOAD= 1;             //只启动上传音频服务
	 public static final int SERVER_TYPE_DOWNLOAD= 2;           //只启动下载音频服务
	 public static int record_short_time= 2;                   //录音时最短时间2s
	 public static int record_long_time= 60;                   //录音时最大时间60s
	 
	 /**
	  * Written after a login server answers the address request, as a dotted string built from the
	  * reply's numeric IP.
	  */
	 public static String voiceIp;
	 public static int voicePort;
	 public static int UserID;
	 public static final int VOICE_CHAT_VERSION = 20140403;
	 
	 /*命令字连接*/
	 public static final int connect_Server= 900;        //连接语音服务器
	 public static final int req_ServerAddress= 901;     //获取语音服务器IP地址
	 public static final int connect_VoiceServer= 902;   //连接音频服务器
	 public static final int upload_Voice= 903;          //上传语音
	 public static final int download_Voice= 904;        //下载语音
	 public static final int verify_Version= 905;
	 
	 public static final int VOICE_MESSAGE_USERCMD  = 0xFC;

   	 public static final int eVMP_Max					= 8192;
   	 /**
   	  * The eVMP codes come in pairs: each odd value is a request and the next even value is its
   	  * reply, from 1 and 2 up to 11 and 12.
   	  */
   	 public static final int eVMP_ReqLoginVoiceMessageLoadServer = 1;				/// 请求登陆录音服务器
   	 public static final int eVMP_RtnLoginVoiceMessageLoadServer = 2;				/// 返回登陆录音服务器
   																					
   	 public static final int eVMP_ReqVoiceMessageServerAddr     = 3;				/// 请求录音服务器IP地址  
   	 public static final int eVMP_RtnVoiceMessageServerAddr     = 4;				/// 返回录音服务器IP地址
   																					
   	 public static final int eVMP_ReqLoginVoiceMesageServer     = 5;				/// 请求登陆录音服务器
   	 public static final int eVMP_RtnLoginVoiceMesageServer     = 6;				/// 返回请求登陆录音服务器
   	 
   	 public static final int eVMP_ReqUploadVoiceMessage         = 7;				/// 请求上传录音消息
   	 public static final int eVMP_RtnUploadVoiceMessage         = 8;				/// 返回请求上传录音消息
   	 
   	 public static final int eVMP_ReqDownLoadVoiceMessage       = 9;				/// 请求下载录音消息
   	 public static final int eVMP_RtnDownLoadVoiceMessage       = 10;			    /// 返回请求下载录音消息
   	 
   	 public static final int eVmp_ReqUserVerifyVoiceMessage     = 11;				/// 验证用户请求
   	 public static final int eVmp_RtnUserVerifyVoiceMessage     = 12;				/// 验证返回
   	 
   	/**
   	 * Sets both fields together; a connection attempt reads them when it opens its socket, so this
   	 * must be called before that attempt.
   	 */
   	public static void setServerAddress(String serverIp,int serverPort){
		SERVER_IP =serverIp;
		SERVER_PORT=serverPort;
	}
}
