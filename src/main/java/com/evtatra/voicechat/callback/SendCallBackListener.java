package com.evtatra.voicechat.callback;

import android.os.Bundle;

/**
 * Told how sending a recording ended: 401 with its "id", 406 failed, 407 cancelled.
 */
public interface SendCallBackListener {
	void onSend(int code, Bundle bundle);
}
