/*
 * Reads optional fields from an org.json object: each getter checks has(Name) first and returns
 * the caller's default (null for arrays) when the key is absent, but a present value of the wrong
 * type still throws JSONException to the caller.
 */
package com.valrovo.push;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static String getStringValue(JSONObject json, String Name, String defaultValue) throws JSONException{
		String value = defaultValue;
		if( json.has(Name) ){
			value = json.getString(Name);
		}
		return value;		
	}
	
	public static int getIntValue(JSONObject json, String Name, int defaultValue) throws JSONException{
		int value = defaultValue;
		if( json.has(Name) ){
			value = json.getInt(Name);
		}
		return value;		
	}
	
	
	public static JSONArray getJSONArray(JSONObject json, String Name) throws JSONException{
		JSONArray value = null;
		if( json.has(Name) ){
			value = json.getJSONArray(Name);
		}
		return value;		
	}
}
