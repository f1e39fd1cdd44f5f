package com.iflytek.cloud;

/**
 * Stand-in for the speech library's recognition result (the library is not served): the words
 * in the JSON result form, {"sn":1,"ls":true,"ws":[{"cw":[{"w":"hello"}]},...]}.
 */
public class RecognizerResult {
	private final String json;

	RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
