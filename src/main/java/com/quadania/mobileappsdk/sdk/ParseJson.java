/*
 * Builds a ZTSDK from a login answer's JSON. The version 3 reader takes its fields from the top
 * level, and the version 4 reader takes them from the nested "entity" object.
 */
package com.quadania.mobileappsdk.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the account data of the login answers.
 */
public class ParseJson {
	public static ZTSDK parseJson3(JSONObject json) {
		ZTSDK sdk = new ZTSDK();
		sdk.uid = json.optString("uid");
		sdk.token = json.optString("token");
		sdk.account = json.optString("account");
		sdk.auth_code = json.optString("auth_code");
		sdk.account_3rd = json.optString("account_3rd");
		return sdk;
	}

	/**
	 * Version 4 keeps the account data in "entity".
	 */
	public static ZTSDK parseJson4(JSONObject json) throws JSONException {
		// getJSONObject throws JSONException when "entity" is absent or is not an object, while
		// optString gives an empty string for an absent key.
		JSONObject entity = json.getJSONObject("entity");
		ZTSDK sdk = new ZTSDK();
		sdk.openid = entity.optString("openid");
		sdk.token = entity.optString("token");
		sdk.account = entity.optString("account");
		return sdk;
	}
}
