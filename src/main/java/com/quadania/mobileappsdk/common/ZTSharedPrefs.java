/*
 * Every key and value is a string, stored in the app-private file PREFS_NAME.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;

/**
 * The SDK's stored values, in one SharedPreferences file.
 */
public class ZTSharedPrefs {
	private static final String PREFS_NAME = "ztgame_sdk";

	public static void putPair(Context context, String key, String value) {
		// commit writes to disk synchronously, so the caller waits until the value is stored.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// This returns null for a key that was never stored.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}
}
