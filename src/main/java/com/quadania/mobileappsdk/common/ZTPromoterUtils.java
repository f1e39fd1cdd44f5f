/*
 * init reads the promoter id once into a static field, and getPromoterId returns that cached
 * value.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The promoter id that the app carries as the manifest's "promoter_id" meta-data; empty when
 * absent.
 */
public class ZTPromoterUtils {
	private static ZTPromoterUtils instance = null;
	private static String promoterId = "";

	public static ZTPromoterUtils getInstance() {
		if (instance == null) {
			instance = new ZTPromoterUtils();
		}
		return instance;
	}

	public void init() {
		// Cleared first, so a missing key or a failed lookup leaves it empty and not holding an
		// older value.
		promoterId = "";
		// This needs IZTLibBase.initZTGame to have run, because the activity is the context.
		Context context = IZTLibBase.getInstance().getActivity();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("promoter_id") != null) {
				// Android can parse meta-data values as numbers, so valueOf turns any type into
				// text.
				promoterId = String.valueOf(info.metaData.get("promoter_id"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String getPromoterId() {
		return promoterId;
	}
}
