package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the web hosts that the SDKs call: one local HTTP server, which the JVM's proxy
 * setting (http.proxyHost / http.proxyPort) makes the way to every host; it answers by path.
 */
public class WebHosts {
	private static HttpServer server;

	/** Starts the server once and points the proxy setting at it; gives its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			SdkServer.register(server);
			PushServer.register(server);
			PassportServer.register(server);
			VoiceServers.register(server);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** The values of the query string and of a form body. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new LinkedHashMap<>();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String all = (query == null ? "" : query)
				+ (contentType != null && contentType.startsWith("application/x-www-form-urlencoded") ? "&" + body : "");
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static void answer(HttpExchange exchange, int status, String body, boolean sdkHeader) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (sdkHeader) {
			exchange.getResponseHeaders().set("X-SDK-Server", "stand-in");
		}
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
