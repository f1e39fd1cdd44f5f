package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push server (PushConst.PUSH_URL): answers the messages of
 * stubs/host/push-messages.json for the game and channel asked for whose mid is above the one
 * sent.
 */
class PushServer {
	static void register(HttpServer server) {
		server.createContext("/api/push", exchange -> push(exchange, WebHosts.params(exchange)));
	}

	private static void push(HttpExchange exchange, Map<String, String> params) throws IOException {
		try {
			String game = params.get("game");
			String channel = params.get("channel");
			if (game == null || channel == null) {
				WebHosts.answer(exchange, 200, "{\"code\":1,\"msg\":\"game and channel are needed\"}", false);
				return;
			}
			long mid = Long.parseLong(params.getOrDefault("mid", "0"));
			JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/host/push-messages.json")), "UTF-8"));
			JSONArray data = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject message = all.getJSONObject(i);
				if (game.equals(message.getString("game")) && channel.equals(message.getString("channel"))
						&& message.getLong("mid") > mid) {
					data.put(message);
				}
			}
			WebHosts.answer(exchange, 200, new JSONObject().put("code", 0).put("data", data).toString(), false);
		} catch (JSONException | NumberFormatException e) {
			WebHosts.answer(exchange, 200, "{\"code\":2,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}", false);
		}
	}
}
