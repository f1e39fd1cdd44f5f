package com.iflytek.cloud;

/**
 * Stand-in for the speech library's recognition listener (the library is not served): the
 * result, or why there is none. It is called on the recognizer's own thread.
 */
public interface RecognizerListener {
	void onResult(RecognizerResult results);

	void onError(String error);
}
