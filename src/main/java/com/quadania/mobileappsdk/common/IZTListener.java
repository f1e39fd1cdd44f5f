package com.quadania.mobileappsdk.common;

/**
 * The game's listener for the SDK's messages (1: login).
 */
public interface IZTListener {
	void onFinished(int what, ZTMessage message);
}
