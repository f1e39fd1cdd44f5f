/*
 * Thin static wrappers around Android's Log, with a tag from the caller, and Toast, shown at once
 * for the long duration.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class ZTGiantCommonUtils {
	public static class ZTLog {
		public static void d(String tag, String msg) {
			Log.d(tag, msg);
		}

		public static void e(String tag, String msg) {
			Log.e(tag, msg);
		}
	}

	public static class ZTToast {
		public static void showLong(Activity activity, String text) {
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
		}
	}
}
