/*
 * Entry point for host code: a lazily created singleton that forwards the debug switch to PushLog
 * and starts ZTGaintPushService from a given activity.
 */
package com.valrovo.push;

import android.app.Activity;
import android.content.Intent;

public class ZTGaintMsgPush {
	private static ZTGaintMsgPush instance = null;
	
	public static ZTGaintMsgPush getInstance(){
		if( instance == null ){
			instance = new ZTGaintMsgPush();
		}

		return instance;
	}

	public void setDebugMode(boolean flag){
		PushLog.setDebugMode(flag);
	}
	
	public void usePushService(Activity activity)
	{
		activity.startService(new Intent(activity, ZTGaintPushService.class));
		
	}
}
