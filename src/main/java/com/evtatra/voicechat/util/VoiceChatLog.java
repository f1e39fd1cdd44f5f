package com.evtatra.voicechat.util;

import android.util.Log;

/**
 * The voice chat's log; debug lines only while debug output is on.
 */
public class VoiceChatLog {
	private static final String TAG = "VoiceChat";
	private static boolean debug = true;

	public static void setDebug(boolean flag) {
		debug = flag;
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
