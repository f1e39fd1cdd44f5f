/*
 * A versioned login and payment strategy. Each version gives its own URLs, logs in by reporting to
 * a ZTConvertSimple, and adds version-specific fields to payment request params.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTUserInfo;
import com.quadania.mobileappsdk.http.RequestParams;

import java.util.HashMap;

public interface QuadaNiaListener {
	public int getCurrentVersion();
	public String getPayUrl();
	public String getConvertUrl();
	public void convertAccount(Activity mActivity, IZTLibBase ztBase, 
			HashMap<String, Object> extraMap, HashMap<String, Boolean> controlSuccessMap,
			ZTConvertSimple listener);
	public void payQuadaNia(Activity mActivity, RequestParams params, int getPlatform, ZTPayInfo payInfo, 
			ZTUserInfo userInfo, IZTLibBase libBase);
}
