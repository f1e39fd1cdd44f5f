package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * Told how a login through the SDK server ended.
 */
public interface ZTConvertSimple {
	void onSuccess(ZTSDK sdk, IZTLibBase ztBase);

	/** The server answered with a non-zero code. */
	void onSuccess(int code, IZTLibBase ztBase);

	void onFailure(Throwable error, String content, IZTLibBase ztBase);
}
