/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled and the LoginJsObject bridge
 * attached. The live activity and the game id from its intent are kept in static fields so code
 * outside the activity can reach them.
 */
package com.valrovo.queryvip;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The VIP query window: the page query_vip.html, whose buttons call LoginJsObject.
 */
public class QueryVipView extends Activity {
	public static Boolean isLandscape = false;

	private static QueryVipView instance;
	private static String gameId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		gameId = getIntent().getStringExtra(ZTQueryVip.TAG_GAMEID);
		// isLandscape must be set before the activity starts; a null value also falls through to
		// portrait.
		setRequestedOrientation(Boolean.TRUE.equals(isLandscape) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new LoginJsObject(), "LoginJsObject");
		setContentView(webView);
		webView.loadUrl("file:///android_asset/query_vip.html");
	}

	/**
	 * finish is posted to the UI thread so this may be called from any thread; before the first
	 * onCreate it does nothing.
	 */
	public static void closeView() {
		final QueryVipView view = instance;
		if (view != null) {
			view.runOnUiThread(new Runnable() {
				public void run() {
					view.finish();
				}
			});
		}
	}

	public static String getGameId() {
		return gameId;
	}

	public static Activity getMainActivity() {
		return instance;
	}
}
