package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK server (sdk.example): the version 3 and 4 logins and order creation.
 * Logins get account data derived from what they send; orders are built from their parameters
 * and are unpaid. Every answer carries the X-SDK-Server header.
 */
class SdkServer {
	private static final Set<String> authCodes = ConcurrentHashMap.newKeySet();
	private static final Set<String> openids = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger orders = new AtomicInteger();

	static void register(HttpServer server) {
		server.createContext("/v3/login", exchange -> login3(exchange, WebHosts.params(exchange)));
		server.createContext("/v4/service/v2/login", exchange -> login4(exchange, WebHosts.params(exchange)));
		server.createContext("/v3/order", exchange -> order(exchange, WebHosts.params(exchange), "auth_code", authCodes, "channel"));
		server.createContext("/v4/order", exchange -> order(exchange, WebHosts.params(exchange), "openid", openids, "channel_id"));
	}

	private static boolean missing(Map<String, String> params, String... keys) {
		for (String key : keys) {
			if (params.get(key) == null || params.get(key).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static void refuse(HttpExchange exchange, int status, String detail) throws IOException {
		WebHosts.answer(exchange, status, "{\"code\":1,\"detail\":" + JSONObject.quote(detail) + "}", true);
	}

	private static void login3(HttpExchange exchange, Map<String, String> params) throws IOException {
		if (missing(params, "game_id", "channel", "session_id")) {
			refuse(exchange, 200, "game_id, channel and session_id are needed");
			return;
		}
		String account = params.getOrDefault("account", params.get("session_id"));
		String uid = String.valueOf(Long.parseLong(WebHosts.md5(params.get("game_id") + "/" + account).substring(0, 12), 16));
		String token = WebHosts.md5(params.get("session_id") + "/" + uid);
		String authCode = WebHosts.md5(token + "/" + params.get("channel"));
		authCodes.add(authCode);
		try {
			WebHosts.answer(exchange, 200, new JSONObject().put("code", 0).put("uid", uid).put("token", token)
					.put("account", account).put("auth_code", authCode).put("account_3rd", account).toString(), true);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void login4(HttpExchange exchange, Map<String, String> params) throws IOException {
		if (missing(params, "game_id", "channel_id", "token")) {
			refuse(exchange, 200, "game_id, channel_id and token are needed");
			return;
		}
		String account = params.getOrDefault("account", params.get("token"));
		String openid = String.valueOf(Long.parseLong(WebHosts.md5(params.get("game_id") + "/" + params.get("channel_id") + "/" + account).substring(0, 12), 16));
		openids.add(openid);
		try {
			JSONObject entity = new JSONObject().put("openid", openid).put("token", WebHosts.md5(params.get("token") + "/" + openid))
					.put("account", account).put("channel_id", params.get("channel_id"));
			WebHosts.answer(exchange, 200, new JSONObject().put("code", 0).put("entity", entity)
					.put("sign", WebHosts.md5(entity.toString())).toString(), true);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** An order for a holder of a key that a login issued. */
	private static void order(HttpExchange exchange, Map<String, String> params, String key, Set<String> issued, String channelKey) throws IOException {
		if (missing(params, key, channelKey) || !issued.contains(params.get(key))) {
			refuse(exchange, 400, "no login for this " + key);
			return;
		}
		try {
			JSONObject order = new JSONObject(params).put("code", 0).put("order_id", "ORD" + orders.incrementAndGet()).put("status", "unpaid");
			WebHosts.answer(exchange, 200, order.toString(), true);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
