package com.valrovo.queryvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.metek.mobilezt.Game;
import com.metek.mobilezt.S2Pro;
import com.quadania.mobileappsdk.http.AsyncHttpClient;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZTQueryVipTest {
	private S2Pro game;
	/**
	 * A JUnit test object is made fresh for each test, so the list starts empty every time.
	 */
	private final List<String> finished = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		ZTQueryVip.newInstance();
	}

	private QueryVipView open(boolean landscape) {
		ZTQueryVip.getInstance().showQueryWindow(game, "1001", landscape, (what, response) -> finished.add(what + " " + response));
		// Robolectric does not start activities, so the next started intent is turned into a
		// created, started and resumed activity here.
		return Robolectric.buildActivity(QueryVipView.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private WebView web(QueryVipView view) {
		// The web view is the first child of the content frame.
		return (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
	}

	private LoginJsObject page(QueryVipView view) {
		return (LoginJsObject) shadowOf(web(view)).getJavascriptInterface("LoginJsObject");
	}

	@Test
	public void windowShowsThePageInTheOrientationAsked() throws Exception {
		QueryVipView view = open(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, view.getRequestedOrientation());
		assertEquals("1001", QueryVipView.getGameId());
		assertEquals("file:///android_asset/query_vip.html", shadowOf(web(view)).getLastLoadedUrl());
		String html = new String(view.getAssets().open("query_vip.html").readAllBytes(), "UTF-8");
		// The page script calls both interface methods by this name, which is the one page() looks
		// up.
		assertTrue(html.contains("LoginJsObject.bind_quadania_js(") && html.contains("LoginJsObject.close_view_js()"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open(false).getRequestedOrientation());
	}

	@Test
	public void encryptedLoginReachesTheGameAndCloses() throws Exception {
		QueryVipView view = open(false);
		page(view).bind_quadania_js("alice", "secret".repeat(20));
		Game.waitFor(() -> !finished.isEmpty());
		assertEquals("0 {\"code\":0,\"blocks\":2}", finished.get(0));
		assertTrue(view.isFinishing());
	}

	@Test
	public void refusedAndUnreachableLogins() throws Exception {
		open(false);
		// Posting a body that is not RSA straight to the login address shows that the response
		// handler puts the server's refusal text into a toast.
		new AsyncHttpClient().post(null, "http://passport.example/api/game/login", new StringEntity("not rsa"),
				"application/ssl-json", new QueryVipResponseHandler());
		Game.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("the login is not whole RSA blocks", ShadowToast.getTextOfLatestToast());

		try (ServerSocket closed = new ServerSocket(0)) {
			// The socket is closed as soon as it has a free port, so the proxy now points at a
			// port that refuses connections and the login fails to connect.
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		page(open(false)).bind_quadania_js("alice", "secret");
		Game.waitFor(() -> !finished.isEmpty());
		assertTrue(finished.get(0).startsWith("-1 Connect to"));
		// substring(3) drops the "-1 " prefix, three characters, so the toast shows the same
		// failure message that the callback got.
		assertEquals(finished.get(0).substring(3), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageAndGameCloseTheWindow() throws Exception {
		QueryVipView view = open(false);
		page(view).close_view_js();
		assertTrue(view.isFinishing());
		view = open(false);
		ZTQueryVip.closeQueryWindow();
		assertTrue(view.isFinishing());
	}

	@Test
	public void fingerprintAndNetwork() throws Exception {
		PackageInfo info = game.getPackageManager().getPackageInfo(game.getPackageName(), 0);
		info.signatures = new Signature[] { new Signature("test".getBytes()) };
		shadowOf(game.getPackageManager()).installPackage(info);
		// The expected text is 16 lower-case hex pairs joined by colons, one pair per byte of an
		// MD5 digest of the installed signature.
		assertEquals("09:8f:6b:cd:46:21:d3:73:ca:de:4e:83:26:27:b4:f6", MZTCommonUtils.queryMD5FingerPrint(game));

		open(false);
		assertTrue(ZTQueryVip.netIsAvailable());
		// Robolectric reports an active network by default; with no active network, netIsAvailable
		// is false.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(ZTQueryVip.netIsAvailable());
	}
}
