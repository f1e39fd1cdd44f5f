/*
 * Wraps a server reply as a what code plus raw text, and can flatten a JSON object's top-level
 * keys into a string map read through getString; QueryVipResponseHandler builds one, calls
 * parseJson, then reads code and error.
 */
package com.valrovo.queryvip;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class MZTMessage {
	public int mWhat;

	private String mResponseString;

	private JSONObject json_Object;

	/**
	 * Values are kept as strings, so a numeric code 0 is stored as "0".
	 */
	private HashMap<String, String> mMapInfomationHashMap = new HashMap<String, String>();

	public MZTMessage() {
		mWhat = -1;
		mResponseString = "";
	}

	/**
	 * 构造函数
	 * 
	 * @param what
	 *            消息号
	 * @param response
	 *            消息内容
	 */
	public MZTMessage(int what, String response) {
		mWhat = what;
		mResponseString = response;
	}

	/**
	 * get string value by key
	 * 
	 * @param key
	 * @return value
	 */
	public String getString(String key) {
		// Returns null for any key absent from the last parse, including after a failed one.
		if (mMapInfomationHashMap.containsKey(key)) {
			return mMapInfomationHashMap.get(key);
		} else {
			return null;
		}
	}

	public void setResponse(String response) {
		mResponseString = response;
	}

	/**
	 * 获得响应信息
	 * 
	 * @return 返回已保存的响应信息
	 */
	public String getResponse() {
		return mResponseString;
	}

	/**
	 * 解析已保存的响应信息，存入键值表
	 */
	public void parseJson() {
		// Cleared first, so keys from an earlier parse do not survive; on a JSONException only
		// keys read before the failure remain, and json_Object keeps its previous value if the
		// text does not parse.
		if (mMapInfomationHashMap.size() != 0) {
			mMapInfomationHashMap.clear();
		}
		try {
			json_Object = new JSONObject(mResponseString);
			Iterator<?> iter = json_Object.keys();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				String value = json_Object.getString(key);
				mMapInfomationHashMap.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析给定的json string，存入键值表
	 * 
	 * @param json_string
	 *            待解析的json string
	 */
	public void parseJson(String json_string) {
		// Parses the given text instead of the stored response, which is left unchanged.
		mMapInfomationHashMap.clear();
		try {
			json_Object = new JSONObject(json_string);
			Iterator<?> iter = json_Object.keys();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				String value = json_Object.getString(key);
				mMapInfomationHashMap.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return JsonObject类型
	 */
	public JSONObject getJsonObj() {
		return json_Object;

	}

	/**
	 * 
	 * @param json_string
	 *            待解析的json string
	 */
	public void parseJsonObject(String json_string) {
		// Replaces only json_Object; the string map is left as it was.
		try {
			json_Object = new JSONObject(json_string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
