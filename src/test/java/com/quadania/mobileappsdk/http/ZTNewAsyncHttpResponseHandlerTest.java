/*
 * Feeds the handler a 200 response whose body stream fails on its first read. It checks that only
 * onFailure runs, with null content, and that neither handleHttpResponse nor onSuccess is called.
 */
package com.quadania.mobileappsdk.http;

import static org.junit.Assert.assertEquals;

import com.metek.mobilezt.Game;
import com.metek.mobilezt.S2Pro;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZTNewAsyncHttpResponseHandlerTest {
	@Test
	public void readErrorIsOnlyAFailure() throws Exception {
		S2Pro game = Game.start();
		List<String> calls = new ArrayList<>();
		ZTNewAsyncHttpResponseHandler handler = new ZTNewAsyncHttpResponseHandler(game) {
			public void handleHttpResponse(JSONObject data) { calls.add("handled"); }
			public void onSuccess(int statusCode, String content) { calls.add("success"); }
			public void onFailure(Throwable error, String content) { calls.add("failure " + content); }
		};
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setHeader("X-SDK-Server", "sdk");
		// The stream throws on every read, so reading the body fails even though the status line
		// says 200.
		response.setEntity(new InputStreamEntity(new InputStream() {
			public int read() throws IOException { throw new IOException("connection reset"); }
		}));
		handler.sendResponseMessage(response);
		// waitFor keeps idling the main looper until a callback has been recorded, and the list
		// must then hold that single failure.
		Game.waitFor(() -> !calls.isEmpty());
		assertEquals("[failure null]", calls.toString());
	}
}
