/*
 * Receives a message code and raw response text from ZTQueryVip on the main thread.
 */
package com.valrovo.queryvip;

public interface IMZTListener {
	void onFinished(int what, String response);
	
}
