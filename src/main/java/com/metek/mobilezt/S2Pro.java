package com.metek.mobilezt;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity: it loads the engine and is the context that the engine bridge uses.
 */
public class S2Pro extends Activity {
	private static S2Pro instance;

	static {
		System.loadLibrary("mobilezt");
	}

	public static S2Pro getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
}
