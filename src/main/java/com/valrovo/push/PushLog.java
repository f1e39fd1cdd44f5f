/*
 * Debug-gated logging: i() writes at debug level only after setDebugMode(true), using the MsgPush
 * tag when the given tag is null or empty.
 */
package com.valrovo.push;

import android.text.TextUtils;
import android.util.Log;

public class PushLog {
	
	private static final String TAG = "MsgPush";
	
	private static boolean mIsDebug = false;
	
	public static void setDebugMode(boolean isDebug){
		mIsDebug = isDebug;
	}
	
	public static void i(String tag,String info){
		if(mIsDebug){
			if (TextUtils.isEmpty(tag)) {
				Log.d(TAG, info);
			}
			else{
				Log.d(tag, info);
			}
		}
	}
}
