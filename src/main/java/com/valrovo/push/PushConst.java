/*
 * Push service settings: polling endpoint, hourly period (1000*60*60 = 3,600,000 ms) and the
 * preferences key for the last message mid.
 */
package com.valrovo.push;

public class PushConst {
	//后台请求接口
	public static final String PUSH_URL = "http://push.example/api/push";
	
	//定时刷新时间间隔 60分钟
	public static final int PUSH_PERIOD_TIME = 1000*60*60;
	
	public static final String PUSH_MID = "push_mid";
}
