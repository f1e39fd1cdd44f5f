package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the speech library's entry point (the library is not served): its recognizer
 * runs on this machine and needs no app id, so there is nothing to set up.
 */
public class SpeechUtility {
	public static void createUtility(Context context, String params) {
	}
}
