package com.evtatra.voicechat.callback;

/**
 * Told when a recording nears its time limit and when it reaches it.
 */
public interface TimeOutCallBackListsener {
	void onTimeRemain(int seconds);

	void onTimeUp(int code);
}
