package com.evtatra.voicechat.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * The words of a recognizer result, {"ws":[{"cw":[{"w":"hello"}]},...]}: the first candidate
	 * of each word, in order. The recognizer here is English, so the words are joined by spaces.
	 */
	public static String parseIatResult(String json) {
		StringBuilder words = new StringBuilder();
		try {
			JSONArray ws = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < ws.length(); i++) {
				words.append(i > 0 ? " " : "").append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			VoiceChatLog.e("recognizer result unreadable: " + json, e);
		}
		return words.toString();
	}
}
