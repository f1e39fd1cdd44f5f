package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's singleton, which the game sets up once with initZTGame.
 */
public class IZTLibBase {
	private static IZTLibBase instance = null;
	private static final ZTUserInfo userInfo = new ZTUserInfo();

	private Activity mActivity;
	private int mPlatform;
	private String mAdapter;
	private IZTListener mListener;

	public static IZTLibBase getInstance() {
		if (instance == null) {
			instance = new IZTLibBase();
		}
		return instance;
	}

	public static ZTUserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * @param platform the channel number
	 * @param adapter  the adapter name, sent with the login when not empty
	 * @param listener receives the SDK's messages on the main thread
	 */
	public void initZTGame(Activity activity, String gameId, int platform, String adapter, IZTListener listener) {
		mActivity = activity;
		mPlatform = platform;
		mAdapter = adapter;
		mListener = listener;
		userInfo.set("game_id", gameId);
		ZTSharedPrefs.putPair(activity, "game_id", gameId);
		ZTSharedPrefs.putPair(activity, "channel_id", String.valueOf(platform));
	}

	public Activity getActivity() {
		return mActivity;
	}

	public String getAdapter() {
		return mAdapter;
	}

	public int getPlatform() {
		return mPlatform;
	}

	public void sendMessage(final int what, final ZTMessage msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onFinished(what, msg);
				}
			}
		});
	}
}
