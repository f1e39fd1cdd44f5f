/*
 * Shows an Android progress dialog over the activity and returns it for the caller to dismiss.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.ProgressDialog;

public class ZTProgressUtil {
	public static ProgressDialog show(Activity activity, String title, String message) {
		return ProgressDialog.show(activity, title, message);
	}
}
