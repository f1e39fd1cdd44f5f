/*
 * get and post build an Apache HttpClient request and pass it to sendRequest. sendRequest runs it
 * on a shared cached pool and gives the response, or the IOException, to the caller's handler. One
 * pooled client per instance keeps connections for reuse. Only the "http" scheme is registered, so
 * any https URL fails when it is executed.
 */
package com.quadania.mobileappsdk.http;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Sends HTTP requests on background threads and hands each answer to its handler. The JVM's
 * proxy settings apply.
 */
public class AsyncHttpClient {
	/**
	 * This is static, so every client instance shares one pool of worker threads.
	 */
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Plain HTTP only: Android's own older org.apache.http.conn.ssl classes stand before
	 * httpclient's, which its TLS socket factory needs.
	 */
	private final CloseableHttpClient httpClient = HttpClients.custom().useSystemProperties()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.build();

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// A null params adds nothing, and so does params whose text is empty.
		String query = params == null ? "" : params.toString();
		sendRequest(new HttpGet(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query), responseHandler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		// A null content type sets no header of this name.
		if (contentType != null) {
			post.setHeader("Content-Type", contentType);
		}
		sendRequest(post, responseHandler);
	}

	private void sendRequest(final HttpUriRequest request, final AsyncHttpResponseHandler responseHandler) {
		threadPool.submit(new Runnable() {
			public void run() {
				try {
					// Every response that arrives goes to sendResponseMessage, whatever its
					// status. Only an IOException reaches the failure path.
					responseHandler.sendResponseMessage(httpClient.execute(request));
				} catch (IOException e) {
					// no answer: the content says why
					responseHandler.sendFailureMessage(e, e.getMessage());
				}
			}
		});
	}
}
