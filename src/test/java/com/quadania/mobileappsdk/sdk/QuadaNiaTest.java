/*
 * Logs in through QuadaNia3 and QuadaNia4 and places orders with them, recording results in three
 * lists. heard holds ZTConvertSimple callbacks, messages holds type-1 messages sent to the game,
 * and answers holds parsed order answers. The tests check where the account data lands: user info,
 * shared preferences, the message to the game, or the ZTSDK itself.
 */
package com.quadania.mobileappsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.metek.mobilezt.Game;
import com.metek.mobilezt.S2Pro;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.ZTNewAsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuadaNiaTest {
	private S2Pro game;
	private IZTLibBase base;
	private final List<Object> heard = new ArrayList<>();
	private final List<ZTMessage> messages = new ArrayList<>();
	private final List<JSONObject> answers = new ArrayList<>();

	private final ZTConvertSimple listener = new ZTConvertSimple() {
		public void onSuccess(ZTSDK sdk, IZTLibBase ztBase) { heard.add(sdk); }
		public void onSuccess(int code, IZTLibBase ztBase) { heard.add(code); }
		public void onFailure(Throwable error, String content, IZTLibBase ztBase) { heard.add(error); }
	};

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		base = IZTLibBase.getInstance();
		// Only messages with what 1 are kept, so other message types never reach the assertions.
		base.initZTGame(game, "1001", 7, "", (what, message) -> {
			if (what == 1) messages.add(message);
		});
	}

	/**
	 * Pairs alternate key and value, so map("token", "t", "account", "c") gives {token=t,
	 * account=c}. The unchecked cast lets one map hold both Strings and Booleans, and an odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static <T> HashMap<String, T> map(Object... pairs) {
		HashMap<String, T> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], (T) pairs[i + 1]);
		return map;
	}

	private void order(QuadaNiaListener version, RequestParams params) throws Exception {
		// payQuadaNia is given params before the GET sends them, and the answers later carry
		// fields the test never put itself; the 7 matches the number passed to initZTGame.
		version.payQuadaNia(game, params, 7, new ZTPayInfo(), IZTLibBase.getUserInfo(), base);
		new AsyncHttpClient().get(version.getPayUrl(), params, new ZTNewAsyncHttpResponseHandler(game) {
			public void handleHttpResponse(JSONObject data) { answers.add(data); }
		});
	}

	@Test
	public void version3LoginStoresAccountAndTellsTheGame() throws Exception {
		new QuadaNia3().convertAccount(game, base, map("token", "sess-1", "openid", "alice"), new HashMap<>(), listener);
		// Waiting on messages and then reading heard expects the listener to have been called by
		// the time the game's message arrives.
		Game.waitFor(() -> messages.size() == 1);
		ZTSDK sdk = (ZTSDK) heard.get(0);
		assertEquals("alice", sdk.account);
		assertEquals(sdk.uid, IZTLibBase.getUserInfo().get("accid"));
		assertEquals("alice", ZTSharedPrefs.getString(game, "account"));
		assertEquals(sdk.auth_code, ZTSharedPrefs.getString(game, "auth_code"));
		assertEquals(sdk.uid, messages.get(0).get("accid"));
		assertEquals(sdk.token, messages.get(0).get("token"));
	}

	@Test
	public void version3ParamsSelfWithSendMessageRidesOnTheSdk() throws Exception {
		new QuadaNia3().convertAccount(game, base, map("params_self", true, "session_id", "s-2", "account", "bob"),
				map("send_message", true), listener);
		Game.waitFor(() -> heard.size() == 1);
		ZTSDK sdk = (ZTSDK) heard.get(0);
		assertEquals("bob", sdk.account);
		// With params_self and send_message, the login message is expected inside ZTSDK.message,
		// and none is delivered as message 1.
		assertEquals(sdk.uid, sdk.message.get("accid"));
		assertTrue(messages.isEmpty());
	}

	@Test
	public void refusedAndUnreachableLogins() throws Exception {
		new QuadaNia3().convertAccount(game, base, map("openid", "nobody"), new HashMap<>(), listener);
		Game.waitFor(() -> heard.size() == 1);
		// An unknown openid is expected to end in the integer callback with code 1.
		assertEquals(1, heard.get(0));

		// The socket is closed on leaving the try, so the proxy port refuses connections and the
		// version 4 login is expected to reach onFailure.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		new QuadaNia4().convertAccount(game, base, map("token", "t"), new HashMap<>(), listener);
		Game.waitFor(() -> heard.size() == 2);
		assertTrue(heard.get(1) instanceof Throwable);
	}

	@Test
	public void version4LoginForwardsEntityAndSign() throws Exception {
		new QuadaNia4().convertAccount(game, base, map("token", "t-9", "account", "carol"), new HashMap<>(), listener);
		Game.waitFor(() -> messages.size() == 1);
		ZTSDK sdk = (ZTSDK) heard.get(0);
		assertEquals(sdk.openid, IZTLibBase.getUserInfo().get("accid"));
		assertEquals(sdk.token, IZTLibBase.getUserInfo().get("token"));
		JSONObject entity = (JSONObject) messages.get(0).get("entity");
		assertEquals("carol", entity.getString("account"));
		// Only the length of the sign is checked, not its value.
		assertEquals(32, ((String) messages.get(0).get("sign")).length());
	}

	@Test
	public void loginsWithoutAControlMap() throws Exception {
		// A null control map is accepted by both versions; each login still sends one message and
		// calls the listener once.
		new QuadaNia3().convertAccount(game, base, map("token", "s-4", "openid", "erin"), null, listener);
		Game.waitFor(() -> messages.size() == 1);
		new QuadaNia4().convertAccount(game, base, map("token", "t-4"), null, listener);
		Game.waitFor(() -> messages.size() == 2);
		assertEquals(2, heard.size());
	}

	@Test
	public void ordersAreBuiltFromThePayParameters() throws Exception {
		new QuadaNia3().convertAccount(game, base, map("token", "sess-3", "openid", "dave"), new HashMap<>(), listener);
		new QuadaNia4().convertAccount(game, base, map("token", "t-3"), new HashMap<>(), listener);
		Game.waitFor(() -> messages.size() == 2);
		RequestParams params = new RequestParams();
		params.put("amount", "600");
		order(new QuadaNia3(), params);
		Game.waitFor(() -> answers.size() == 1);
		// accid is set to the version 4 openid so the second order is placed for that account,
		// whichever login wrote accid last.
		IZTLibBase.getUserInfo().set("accid", ((ZTSDK) heard.get(1)).openid);
		order(new QuadaNia4(), params);
		Game.waitFor(() -> answers.size() == 2);

		// The version 3 answer echoes the stored auth_code, channel 7 and status "unpaid"; the
		// version 4 answer echoes the amount and channel_id.
		assertEquals(ZTSharedPrefs.getString(game, "auth_code"), answers.get(0).getString("auth_code"));
		assertEquals("7", answers.get(0).getString("channel"));
		assertEquals("unpaid", answers.get(0).getString("status"));
		assertEquals("600", answers.get(1).getString("amount"));
		assertEquals("7", answers.get(1).getString("channel_id"));
	}

	@Test
	public void orderErrorsShowTheirDetail() throws Exception {
		// With no login first, the version 3 order is expected to show the server's error detail
		// as a toast.
		order(new QuadaNia3(), new RequestParams());
		Game.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("no login for this auth_code", ShadowToast.getTextOfLatestToast());

		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", exchange -> {
			// A 200 answer of exactly the two bytes "{}", matching the declared length.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		plain.start();
		System.setProperty("http.proxyPort", String.valueOf(plain.getAddress().getPort()));
		IZTLibBase.getUserInfo().set("accid", "1");
		order(new QuadaNia4(), new RequestParams());
		Game.waitFor(() -> "{}".equals(ShadowToast.getTextOfLatestToast()));
		plain.stop(0);
		// The empty object is shown as a toast and is never handed to handleHttpResponse.
		assertTrue(answers.isEmpty());
	}
}
