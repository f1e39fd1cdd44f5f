/*
 * Exposes two methods to JavaScript in a WebView: one closes the query view, the other sends a
 * login request. bind_quadania_js loads a key from the server.pub asset, encrypts a JSON object of
 * account, password and game id with ZTRsa, Base64-encodes the bytes and posts them, with
 * QueryVipResponseHandler handling the reply.
 */
package com.valrovo.queryvip;

import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.quadania.mobileappsdk.http.AsyncHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginJsObject {
	
	@JavascriptInterface
	public void close_view_js() {
		QueryVipView.closeView();
	}

	/**
	 * bind game account or login
	 * 
	 */
	@JavascriptInterface
	public void bind_quadania_js(String account, String pwd) {
		Log.i("Login", "account:" + account);
		String gameIDString = QueryVipView.getGameId();
		Log.i("VIP", "gameId is:" + gameIDString);
		// The key is reloaded on every call; if the asset cannot be opened the method returns
		// without sending anything.
		try {
			InputStream inputStream = QueryVipView.getMainActivity().getAssets().open("server.pub");
			ZTRsa.loadKey(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject json_params = new JSONObject();
		try {
			json_params.put("account", account);
			json_params.put("password", pwd);
			json_params.put("game_id", gameIDString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		byte[] data = ZTRsa.encrypt(json_params.toString());
		HttpEntity httpEntity;
		try {
			// Base64.DEFAULT inserts line breaks in longer output; the text is sent as a UTF-8
			// body with content type application/ssl-json.
			httpEntity = new StringEntity(Base64.encodeToString(data, Base64.DEFAULT), "UTF-8");
			client.post(null, "http://passport.example/api/game/login", httpEntity, "application/ssl-json", new QueryVipResponseHandler());
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}

	}
}
