package com.evtatra.voicechat.callback;

/**
 * Told what the player does.
 */
public interface PlayCallBackListener {
	void onStart();

	void onPause();

	void onResume();

	void onStop();

	void onCompleted();

	void onError(int what, int extra);
}
