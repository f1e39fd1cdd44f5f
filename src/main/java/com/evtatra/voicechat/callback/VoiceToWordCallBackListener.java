package com.evtatra.voicechat.callback;

import android.os.Bundle;

/**
 * Told the words of a voice ("id", "words"), or why there are none ("id", "error").
 */
public interface VoiceToWordCallBackListener {
	void onSuccess(Bundle bundle);

	void onError(Bundle bundle);
}
