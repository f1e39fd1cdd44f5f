/*
 * This is a plain HashMap wrapper. get returns null for an unset key, and set replaces any earlier
 * value.
 */
package com.quadania.mobileappsdk.common;

import java.util.HashMap;

/**
 * The player's data, by key.
 */
public class ZTUserInfo {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public String get(String key) {
		return values.get(key);
	}

	public void set(String key, String value) {
		values.put(key, value);
	}
}
