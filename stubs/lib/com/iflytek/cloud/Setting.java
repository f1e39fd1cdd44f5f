package com.iflytek.cloud;

/**
 * Stand-in for the speech library's settings (the library is not served): whether the
 * recognizer's log (pocketsphinx's) is shown.
 */
public class Setting {
	static boolean showLog;

	public static void setShowLog(boolean show) {
		showLog = show;
	}
}
