package com.quadania.mobileappsdk.common;

import java.util.HashMap;

/**
 * A message from the SDK to the game: an error code and its values by key.
 */
public class ZTMessage extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public int errcode;
}
