package com.evtatra.voicechat.callback;

/**
 * Told the length of a stopped recording, in seconds.
 */
public interface StopCallBackListener {
	void totalTime(int seconds);
}
