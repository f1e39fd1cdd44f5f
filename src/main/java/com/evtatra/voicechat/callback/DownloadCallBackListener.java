package com.evtatra.voicechat.callback;

import android.os.Bundle;

/**
 * Told how downloading a voice ended; the bundle holds its "id".
 */
public interface DownloadCallBackListener {
	void onSuccess(Bundle bundle);

	void onFailed(int code, Bundle bundle);
}
