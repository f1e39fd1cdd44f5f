package com.quadania.mobileappsdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Receives the answer of an AsyncHttpClient request; the callbacks run on the main thread.
 */
public class AsyncHttpResponseHandler {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void onSuccess(String content) {
	}

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onFailure(Throwable error, String content) {
	}

	/**
	 * A status of 300 or more is a failure carrying the body; a read error is a failure with no
	 * content.
	 */
	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				responseBody = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			sendFailureMessage(e, null);
			return;
		}
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
		} else {
			sendSuccessMessage(status.getStatusCode(), responseBody);
		}
	}

	protected void sendSuccessMessage(final int statusCode, final String content) {
		mainHandler.post(new Runnable() {
			public void run() {
				onSuccess(statusCode, content);
			}
		});
	}

	protected void sendFailureMessage(final Throwable error, final String content) {
		mainHandler.post(new Runnable() {
			public void run() {
				onFailure(error, content);
			}
		});
	}
}
