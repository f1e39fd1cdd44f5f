/*
 * Static hub for the VIP query screen. newInstance creates the instance that getInstance returns,
 * with no lazy creation. showQueryWindow stores the listener and parent activity in static fields
 * and starts QueryVipView with the game id; replies reach sendMessage, which posts them to a
 * main-looper Handler that calls the listener.
 */
package com.valrovo.queryvip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.RequestParams;

public class ZTQueryVip {
	private static final String TAG = "ZTQueryVip";

	public static final String TAG_GAMEID = "gameid";

	private static final String QUERY_VIP_URL = "";
	private static final String QUERY_VIP_URI = "";

	static ZTQueryVip mInstance = null;

	private static IMZTListener mListener;

	private static Activity mParentActivity;

	/**
	 * Bound to the main looper, so the listener runs on the UI thread whichever thread calls
	 * sendMessage; messages are dropped when no listener is set or obj is not an MZTMessage.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (mListener == null) {
				return;
			}
			if (msg.obj instanceof MZTMessage) {
				MZTMessage data = (MZTMessage) msg.obj;
				String response = data.getResponse();
				mListener.onFinished(msg.what, response);
			}
		}
	};

	private ZTQueryVip() {
	}

	public static void newInstance() {
		mInstance = new ZTQueryVip();
	}

	/**
	 * Returns null until newInstance has been called.
	 */
	public static ZTQueryVip getInstance() {
		return mInstance;

	}

	protected void queryVip(String gameId, String username, String password) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
	}

	/**
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param listener
	 *            回调接口
	 */
	public void showQueryWindow(Activity ctx, String gameId, Boolean isLandscape, IMZTListener listener) {
		// Any exception, e.g. from starting the activity, is only printed, and the listener and
		// activity stay stored.
		try {
			mListener = listener;
			mParentActivity = ctx;
			QueryVipView.isLandscape = isLandscape;
			Intent queryVipIntent = new Intent(ctx, QueryVipView.class);
			queryVipIntent.putExtra(TAG_GAMEID, gameId);
			ctx.startActivity(queryVipIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final public void sendMessage(MZTMessage message) {
		Message msg = new Message();
		msg.what = message.mWhat;
		msg.obj = message;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public static void closeQueryWindow() {
		QueryVipView.closeView();
	}

	public Activity getParentActivity() {

		return mParentActivity;
	}

	/**
	 * Reads mParentActivity, so showQueryWindow must have run first; true only when an active
	 * network reports CONNECTED.
	 */
	public static boolean netIsAvailable() {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) mParentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			NetworkInfo.State sta = info.getState();
			flag = (sta == NetworkInfo.State.CONNECTED);
		}

		return flag;
	}
}
